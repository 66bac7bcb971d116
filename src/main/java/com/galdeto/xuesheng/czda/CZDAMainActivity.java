/*
 * Shows four category entries, each with a red count badge, and opens the matching list screen on
 * tap. The badge counts come from one JSON request made on a background thread in every onResume,
 * so they refresh whenever the screen returns to the front. The handler maps four keys of the List
 * object to the four badges. A tap sets a flag and title that the next screen uses to build its
 * own request.
 */
package com.galdeto.xuesheng.czda;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.Map;

import tech.fentalix.student.R;

public class CZDAMainActivity extends BaseActivity implements View.OnClickListener {

	private ProgressBar progress;
	private RelativeLayout rel_00, rel_01, rel_02, rel_03;
	private RelativeLayout relnum_00, relnum_01, relnum_02, relnum_03;
	private TextView tv1, tv2, tv3, tv4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czda_list_main);
		setTitle("成长档案");
		setView();

		// Unlike the other screens, a missing student id falls back to an empty string here, and
		// the id is sent under xjid.
		url = URLTool.parse("rednum_1.aspx", new String[] { "flag", "1" }, new String[] { "jkflag", "1" }, new String[] { "xjflag", "1" }, new String[] { "xjid",
				getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") });
	}

	private void setView() {
		rel_00 = (RelativeLayout) findViewById(R.id.rel_00);
		rel_01 = (RelativeLayout) findViewById(R.id.rel_01);
		rel_02 = (RelativeLayout) findViewById(R.id.rel_02);
		rel_03 = (RelativeLayout) findViewById(R.id.rel_03);
		relnum_00 = (RelativeLayout) findViewById(R.id.redRl);
		relnum_01 = (RelativeLayout) findViewById(R.id.redRl1);
		relnum_02 = (RelativeLayout) findViewById(R.id.redRl2);
		relnum_03 = (RelativeLayout) findViewById(R.id.redRl3);
		tv1 = (TextView) findViewById(R.id.redTv);
		tv2 = (TextView) findViewById(R.id.redTv1);
		tv3 = (TextView) findViewById(R.id.redTv2);
		tv4 = (TextView) findViewById(R.id.redTv3);
		rel_00.setOnClickListener(this);
		rel_01.setOnClickListener(this);
		rel_02.setOnClickListener(this);
		rel_03.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private String url;

	@Override
	protected void onResume() {
		super.onResume();
		// Shown before every fetch, because onResume runs on each return to this screen.
		progress.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// When the fetch fails nothing changes, and the badges keep their previous state.
			if (jsonStr != null) {
				CommonJSONParser parser;
				parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");

				// Each key feeds a fixed badge: info02 to rel_00, info05 to rel_01, info00 to
				// rel_02 and info03 to rel_03. A value of "0" hides the badge, and any other text
				// is shown as it is, so "3" gives a badge reading 3.
				if (!data.get("info02").get("rednum").equals("0")) {
					relnum_00.setVisibility(View.VISIBLE);
					tv1.setText(data.get("info02").get("rednum"));
				} else {
					relnum_00.setVisibility(View.GONE);
				}

				if (!data.get("info05").get("rednum").equals("0")) {
					relnum_01.setVisibility(View.VISIBLE);
					tv2.setText(data.get("info05").get("rednum"));
				} else {
					relnum_01.setVisibility(View.GONE);
				}

				if (!data.get("info00").get("rednum").equals("0")) {
					relnum_02.setVisibility(View.VISIBLE);
					tv3.setText(data.get("info00").get("rednum"));
				} else {
					relnum_02.setVisibility(View.GONE);
				}

				if (!data.get("info03").get("rednum").equals("0")) {
					relnum_03.setVisibility(View.VISIBLE);
					tv4.setText(data.get("info03").get("rednum"));
				} else {
					relnum_03.setVisibility(View.GONE);
				}
			}
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	public void onClick(View v) {
		// The base class handling runs first for every click.
		super.onClick(v);
		// -1 marks that no known row was tapped, so the default case starts nothing.
		int flag = -1;
		String title = "title";
		Intent intent = new Intent(this, CZDAListActivity.class);
		switch (v.getId()) {
		case R.id.rel_00:
			flag = 3;
			title = "精彩的瞬间";
			break;
		case R.id.rel_01:
			flag = 7;
			title = "得意的作品";
			break;
		case R.id.rel_02:
			flag = 1;
			title = "我们的一家";
			break;
		case R.id.rel_03:
			flag = 4;
			title = "童言无忌";
			// rel_03 swaps the target for the text list screen, while the other three rows use
			// CZDAListActivity.
			intent = new Intent(this, CZDATextListActivity.class);
			break;
		default:
			break;
		}
		if (flag != -1) {
			// flag selects the category on the next screen, which passes it on to its own request
			// and to the grid.
			startActivity(intent.putExtra("flag", flag).putExtra("title", title));
		}
	}
}
