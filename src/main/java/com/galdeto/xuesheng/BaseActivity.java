/*
 * Base class for pages that show a title bar. setContentView places the page's own layout inside a
 * shared title-bar layout. The bar's text follows setTitle, and its back button finishes the page.
 * Each instance registers with MyApplication in onCreate and unregisters in onDestroy, so
 * MyApplication.exit can close it.
 */
package com.galdeto.xuesheng;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import tech.fentalix.student.R;

/**
 * 带标题栏的页面基类：标题、返回按钮和右侧的 btnSubmit（默认隐藏，由页面显示）。
 */
public class BaseActivity extends Activity implements View.OnClickListener {
	private TextView tvBarTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before any content is set, and subclasses call setContentView only after
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The bar layout becomes the window content, and the page layout is inflated into its
		// flContent container.
		super.setContentView(R.layout.base_title);
		getLayoutInflater().inflate(layoutResID, (ViewGroup) findViewById(R.id.flContent));
		tvBarTitle = (TextView) findViewById(R.id.tvBarTitle);
		tvBarTitle.setText(getTitle());
		findViewById(R.id.btnBack).setOnClickListener(this);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		// If setTitle runs before setContentView, it only stores the title, and setContentView
		// copies it to the bar later.
		if (tvBarTitle != null) {
			tvBarTitle.setText(title);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}
}
