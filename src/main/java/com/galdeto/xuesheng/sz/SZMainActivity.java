/*
 * Settings page under the shared title bar. Each of its three rows opens its own page: password
 * change, the description page, or a pager of help screens.
 */
package com.galdeto.xuesheng.sz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galdeto.xuesheng.BaseActivity;

import tech.fentalix.student.R;

/** Settings: change password, about us, and the help pages. */
public class SZMainActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sz_main);
		setTitle("设置");
		// These rows send their clicks to this class's onClick override.
		findViewById(R.id.tvPwd).setOnClickListener(this);
		findViewById(R.id.tvAbout).setOnClickListener(this);
		findViewById(R.id.tvHelp).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity handles the back button first; its id falls through to the empty default
		// case.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvPwd:
			startActivity(new Intent(this, PWDChangeActivity.class));
			break;
		case R.id.tvAbout:
			startActivity(new Intent(this, DesprictionActivity.class));
			break;
		case R.id.tvHelp:
			startActivity(new Intent(this, ViewPagerActivity.class));
			break;
		default:
			break;
		}
	}
}
