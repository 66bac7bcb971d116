package com.galdeto.xuesheng.xygg;

import android.os.Bundle;
import android.widget.TextView;

import com.galdeto.xuesheng.BaseActivity;

import java.util.Map;

import tech.fentalix.student.R;

/** Shows one notice row from XYGGMainActivity's "data" extra: title, date and content. */
public class XYGGNextActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xygg_next_main);
		setTitle("公告详情");
		Map<String, String> data = (Map<String, String>) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.tvTitle)).setText(data.get("title"));
		((TextView) findViewById(R.id.tvDate)).setText(data.get("date"));
		((TextView) findViewById(R.id.tvContent)).setText(data.get("content"));
	}
}
