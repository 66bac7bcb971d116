/*
 * Shows one image button per weekday and opens the menu screen for the tapped day. onCreate
 * inflates the layout, sets the title and calls setView, which finds the seven buttons and makes
 * this activity their click listener. onClick maps the tapped button to a day number and a day
 * title and passes both to MZSPShowActivity as extras.
 */
package com.galdeto.xuesheng.mzsp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galdeto.xuesheng.BaseActivity;

import tech.fentalix.student.R;

public class MZSPMainActivity extends BaseActivity {
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private ImageView iv5;
	private ImageView iv6;
	private ImageView iv7;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzsp_main);
		this.setTitle("每周食谱");
		setView();
	}

	private void setView() {
		iv1 = (ImageView) findViewById(R.id.monBtn);
		iv2 = (ImageView) findViewById(R.id.tueBtn);
		iv3 = (ImageView) findViewById(R.id.wedBtn);
		iv4 = (ImageView) findViewById(R.id.thuBtn);
		iv5 = (ImageView) findViewById(R.id.friBtn);
		iv6 = (ImageView) findViewById(R.id.satBtn);
		iv7 = (ImageView) findViewById(R.id.sunBtn);
		iv1.setOnClickListener(this);
		iv2.setOnClickListener(this);
		iv3.setOnClickListener(this);
		iv4.setOnClickListener(this);
		iv5.setOnClickListener(this);
		iv6.setOnClickListener(this);
		iv7.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// -1 marks a view that is not one of the seven day buttons, and then no screen opens.
		// Monday is 1 and Sunday is 7; for example, tapping satBtn sends flag 6, which
		// MZSPShowActivity sends to the server as dateflag.
		int flag = -1;
		String title = "";
		switch (v.getId()) {
		case R.id.friBtn:
			flag = 5;
			title = "星期五";
			break;
		case R.id.monBtn:
			flag = 1;
			title = "星期一";
			break;
		case R.id.satBtn:
			flag = 6;
			title = "星期六";
			break;
		case R.id.sunBtn:
			flag = 7;
			title = "星期日";
			break;
		case R.id.thuBtn:
			flag = 4;
			title = "星期四";
			break;
		case R.id.tueBtn:
			flag = 2;
			title = "星期二";
			break;
		case R.id.wedBtn:
			flag = 3;
			title = "星期三";
			break;
		default:
			break;
		}
		if (flag != -1) {
			startActivity(new Intent(this, MZSPShowActivity.class).putExtra(
					"flag", flag).putExtra("title", title));
		}
	}
}
