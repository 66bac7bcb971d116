/*
 * Menu screen with four rows, each opening a child screen. rel_00 opens JSMainActivity, rel_01
 * opens JSVideoActivity, and rel_02 and rel_03 both open JSWebActivity with different title and
 * url extras.
 */
package com.galdeto.xuesheng.js;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.galdeto.xuesheng.BaseActivity;

import tech.fentalix.student.R;

public class JSEntranceActivity extends BaseActivity {

	private RelativeLayout rel_00, rel_01, rel_02, rel_03;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_list_new_main);
		setTitle("育儿在线");
		setView();
	}

	public void setView() {
		rel_00 = (RelativeLayout) findViewById(R.id.rel_00);
		rel_01 = (RelativeLayout) findViewById(R.id.rel_01);
		rel_02 = (RelativeLayout) findViewById(R.id.rel_02);
		rel_03 = (RelativeLayout) findViewById(R.id.rel_03);
		// Passing this compiles only because BaseActivity is itself a View.OnClickListener, and
		// the clicks come back to onClick below.
		rel_00.setOnClickListener(this);
		rel_01.setOnClickListener(this);
		rel_02.setOnClickListener(this);
		rel_03.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.rel_00:
			Intent intent = new Intent(this, JSMainActivity.class);
			startActivity(intent);
			break;
		case R.id.rel_01:
			Intent intent1 = new Intent(this, JSVideoActivity.class);
			startActivity(intent1);
			break;
		case R.id.rel_02:
			// The "url" extra carries the code "1" here and "2" for the next row, not an address.
			// The two rows differ only in these extras.
			Intent intent2 = new Intent(this, JSWebActivity.class).putExtra(
					"title", "育儿百科").putExtra("url", "1");
			startActivity(intent2);
			break;
		case R.id.rel_03:
			
			Intent intent3 = new Intent(this, JSWebActivity.class).putExtra(
					"title", "睡前故事").putExtra("url", "2");
			startActivity(intent3);
			break;

		default:
			break;
		}
	}
}
