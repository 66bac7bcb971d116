package com.galdeto.xuesheng.xygg;

import android.os.Bundle;

import com.galdeto.xuesheng.js.JSNextActivity;

/** Shows one notice row from XYGGMainActivity's "data" extra: title, date and content. */
public class XYGGNextActivity extends JSNextActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("公告详情");
	}
}
