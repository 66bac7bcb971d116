/*
 * Loads the viewing terms and up to four device addresses from the server and shows them. A tap on
 * a device row asks the server whether watching is allowed, and if so opens RTMPVideoActivity with
 * that row's address. Both requests run on worker threads and post their replies to one handler,
 * which tells them apart by msg.what: 4 for the check and 0 for the initial load. The flag and
 * target fields are filled by those steps and carried into the video screen.
 */
package com.galdeto.xuesheng.zyjk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.Map;

import tech.fentalix.student.R;

public class ZYJKMainActivity extends BaseActivity {

	private TextView tvF, tvH, tv1, tv2, tv3, tv4;
	private RelativeLayout rl1, rl2, rl3, rl4;
	private ProgressBar progress;
	private String url;
	/**
	 * Set by the initial load: "1" when the reply's flag is "1", otherwise "2". It is passed on as
	 * the "flag" extra.
	 */
	private String flag;
	/**
	 * Holds the spnum tag of the chosen device, and empty means none has been chosen. Each tap
	 * chooses anew, so a tap on a row showing "无" chooses none.
	 */
	private String target = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zyjk_main);
		setTitle("在园监控");
		setView();

		// Unlike the check in onClick, this address carries no min parameter.
		url = URLTool.parse("stu_8.aspx",
				new String[] { "xsid", getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") }, new String[] {
						"jkflag", "1" });

		// The progress bar stays visible until a reply arrives. It is hidden at the end of
		// handleMessage on every path.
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

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				// A failed permission check lets the devices be tapped again.
				addOnClickListener();
			} else {

				// A what of 4 comes only from the check thread in onClick. The initial load leaves
				// what at 0.
				if (msg.what == 4) {

					CommonJSONParser jsonParser = new CommonJSONParser();
					Map<String, Object> urlResult = jsonParser.parse(jsonStr);

					// Only "0" refuses. Any other Result opens the player with the chosen address,
					// and this screen finishes, so Back from the player does not return here.
					if (((String) urlResult.get("Result")).equals("0")) {
						Toast.makeText(getApplicationContext(), "不在观看时间段或余额不足", Toast.LENGTH_SHORT).show();
						addOnClickListener();
					} else {
						startActivity(new Intent(ZYJKMainActivity.this, RTMPVideoActivity.class)
						.putExtra("url", target).putExtra("flag", flag));
						finish();
					}
				} else {
					CommonJSONParser jsonParser = new CommonJSONParser();
					Map<String, Object> jsonObj = jsonParser.parse(jsonStr);
					Map<String, String> data = (Map<String, String>) jsonObj.get("item");
					// Flag "1" shows the start and end of the viewing window from xs1 and xs2. Any
					// other flag shows the balance xs3 and the hourly charge xs4.
					if (data.get("flag").equals("1")) {
						flag = "1";
						tvF.setText(Html.fromHtml("<font color=black><b>开始时段：</b></font>" + data.get("xs1")));
						tvH.setText(Html.fromHtml("<font color=black><b>结束时段：</b></font>" + data.get("xs2")));
					} else {
						flag = "2";
						tvF.setText(Html.fromHtml("<font color=black><b>当前余额：</b></font>" + data.get("xs3")));
						tvH.setText(Html.fromHtml("<font color=black><b>每小时金额：</b></font>" + data.get("xs4")));
					}
					// A non-empty spnumN labels row N and stores its address as the tag that
					// onClick reads. An empty one leaves the row's text as the layout set it.
					if (!data.get("spnum1").equals("")) {
						tv1.setText("设备1");
						tv1.setTag(data.get("spnum1"));
					}
					if (!data.get("spnum2").equals("")) {
						tv2.setText("设备2");
						tv2.setTag(data.get("spnum2"));
					}
					if (!data.get("spnum3").equals("")) {
						tv3.setText("设备3");
						tv3.setTag(data.get("spnum3"));
					}
					if (!data.get("spnum4").equals("")) {
						tv4.setText("设备4");
						tv4.setTag(data.get("spnum4"));
					}

				}

			}
			progress.setVisibility(View.GONE);
		}
	};

	private void setView() {
		tvF = (TextView) findViewById(R.id.tv1);
		tvH = (TextView) findViewById(R.id.tv2);
		tv1 = (TextView) findViewById(R.id.t1);
		tv2 = (TextView) findViewById(R.id.t2);
		tv3 = (TextView) findViewById(R.id.t3);
		tv4 = (TextView) findViewById(R.id.t4);
		rl1 = (RelativeLayout) findViewById(R.id.rl1);
		rl2 = (RelativeLayout) findViewById(R.id.rl2);
		rl3 = (RelativeLayout) findViewById(R.id.rl3);
		rl4 = (RelativeLayout) findViewById(R.id.rl4);
		// The activity itself handles row clicks. removeOnClickListener and addOnClickListener
		// toggle these same four registrations.
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The listeners are removed at once so repeated taps cannot start several checks. They are
		// restored when no target exists, or the check fails or the server rejects.
		removeOnClickListener();
		target = "";
		// For example, a tap on rl2 after spnum2 held an address puts that address in target, and
		// the check below starts.
		switch (v.getId()) {
		case R.id.rl1:
			if (!tv1.getText().toString().equals("无")) {

				target = (String) tv1.getTag();
			}
			break;
		case R.id.rl2:
			if (!tv2.getText().toString().equals("无")) {

				target = (String) tv2.getTag();
			}
			break;
		case R.id.rl3:
			if (!tv3.getText().toString().equals("无")) {

				target = (String) tv3.getTag();
			}
			break;
		case R.id.rl4:
			if (!tv4.getText().toString().equals("无")) {

				target = (String) tv4.getTag();
			}

			break;
		default:
			break;

		}
		if (!target.equals("")) {
			// The check uses the video screen's endpoint with min set to "0".
			final String url = URLTool.parse("stu_8_1.aspx",
					new String[] { "xsid", getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") }, new String[] {
							"jkflag", "1" }, new String[] { "min", "0" });
			new Thread() {
				public void run() {

					String urlResult = NetworkDataLoader.getStringResFromUrl(url);
					Message msg = new Message();
					Bundle data = new Bundle();
					data.putString("jsonStr", urlResult);
					msg.what = 4;
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}.start();
		} else {
			// 没有可观看的设备时恢复点击
			addOnClickListener();
		}
	}

	/**
	 * With the listeners cleared, taps on the rows do nothing until addOnClickListener runs again.
	 */
	private void removeOnClickListener() {
		rl1.setOnClickListener(null);
		rl2.setOnClickListener(null);
		rl3.setOnClickListener(null);
		rl4.setOnClickListener(null);
	}

	private void addOnClickListener() {
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);
		rl4.setOnClickListener(this);
	}
}
