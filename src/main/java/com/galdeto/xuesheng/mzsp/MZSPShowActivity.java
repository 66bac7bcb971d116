/*
 * Loads and lists the menu for one day. onCreate builds the request URL from the stored student id
 * and the day number in the "flag" extra, then shows the progress bar and fetches the response on
 * a background thread. The handler receives the result on the main thread. It groups the dishes
 * into five meal rows, can add a nutrient row and memo rows, and binds all rows to
 * MZSPShowAdapter. The progress bar is hidden after the handler runs, whether the fetch returned
 * data or not.
 */
package com.galdeto.xuesheng.mzsp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class MZSPShowActivity extends BaseActivity {
	private ListView mListView;
	private MZSPShowAdapter mAdapter;
	private ProgressBar progress;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mzsp_next_main);
		// The title is the weekday title that MZSPMainActivity puts in the extras.
		this.setTitle(getIntent().getStringExtra("title"));
		setView();
		mAdapter = new MZSPShowAdapter(this);
		// The student id comes from the private "info" preferences and is an empty string if it
		// was never stored; a missing flag extra gives day 0.
		this.url = URLTool
				.parse("stu_6.aspx",
						new String[] {
								"xsid",
								this.getSharedPreferences("info",
										Activity.MODE_PRIVATE).getString(
										"xsid", "") },
						new String[] { "jkflag", "1" }, new String[] {
								"dateflag",
								getIntent().getIntExtra("flag", 0) + "" });

		progress.setVisibility(View.VISIBLE);
		// The network call runs off the main thread, and all view updates are left to the handler,
		// because views may only be changed on the main thread.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				// A null jsonString is passed on as a null bundle entry, and the handler treats
				// that as a failed request.
				handler.sendMessage(msg);
			};
		}.start();
	}

	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	/**
	 * This handler is created during field initialization on the main thread, so the no-argument
	 * Handler delivers its messages on the main looper.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Bundle bundle = msg.getData();
			String jsonStr = bundle.getString("jsonStr");

			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				Map<String, Object> map = CommonJSONParser.parse(jsonStr);
				Map<String, Map<String, String>> list = (Map<String, Map<String, String>>) map
						.get("List");

				// All five meal slots get a row in this fixed order, whether they have dishes or
				// not. Each row has viewType 0, so the adapter uses the dish-list layout for it.
				Map<String, String> ip1 = new HashMap<String, String>();
				Map<String, String> ip2 = new HashMap<String, String>();
				Map<String, String> ip3 = new HashMap<String, String>();
				Map<String, String> ip4 = new HashMap<String, String>();
				Map<String, String> ip5 = new HashMap<String, String>();

				ip1.put("type", "早餐");
				ip1.put("viewType", "0");
				ip2.put("type", "午餐");
				ip2.put("viewType", "0");
				ip3.put("type", "晚餐");
				ip3.put("viewType", "0");
				ip4.put("type", "加餐1");
				ip4.put("viewType", "0");
				ip5.put("type", "加餐2");
				ip5.put("viewType", "0");

				// The per-slot counters start at 1, so dishes are stored as t1/img1, t2/img2 and
				// so on, in the order list.values() returns them. For example, two breakfast
				// dishes give t1, img1, t2 and img2 in the first row. Entries whose type matches
				// no slot are dropped.
				int bf = 1;
				int lc = 1;
				int dn = 1;
				int s1 = 1;
				int s2 = 1;

				for (Map<String, String> m : list.values()) {
					if (m.get("type").equals("早餐")) {
						ip1.put("t" + (bf), m.get("name"));
						ip1.put("img" + (bf), m.get("img"));
						bf++;
					} else if (m.get("type").equals("午餐")) {
						ip2.put("t" + (lc), m.get("name"));
						ip2.put("img" + (lc), m.get("img"));
						lc++;
					} else if (m.get("type").equals("晚餐")) {
						ip3.put("t" + (dn), m.get("name"));
						ip3.put("img" + (dn), m.get("img"));
						dn++;
					} else if (m.get("type").equals("加餐1")) {
						ip4.put("t" + (s1), m.get("name"));
						ip4.put("img" + (s1), m.get("img"));
						s1++;
					} else if (m.get("type").equals("加餐2")) {
						ip5.put("t" + (s2), m.get("name"));
						ip5.put("img" + (s2), m.get("img"));
						s2++;
					}
				}
				List<Map<String, String>> listMax = new ArrayList<Map<String, String>>();
				listMax.add(ip1);
				listMax.add(ip2);
				listMax.add(ip3);
				listMax.add(ip4);
				listMax.add(ip5);
				for (Map<String, String> m : listMax) {
					System.out.println(m.toString());
				}
				// The nutrient row and the memo rows are added after the meal rows only when the
				// response flag is "1". Their viewTypes 1 and 2 select the adapter's other two
				// layouts.
				if (map.get("flag").equals("1")) {
					Map<String, Object> info = (Map<String, Object>) map
							.get("Info");
					Map<String, String> ibp = new HashMap<String, String>();
					ibp.put("dbz", (String) info.get("dbz"));
					ibp.put("zf", (String) info.get("zf"));
					ibp.put("tshhw", (String) info.get("tshhw"));
					ibp.put("nl", (String) info.get("nl"));
					ibp.put("gai", (String) info.get("gai"));
					ibp.put("tie", (String) info.get("tie"));
					ibp.put("xin", (String) info.get("xin"));
					ibp.put("xi", (String) info.get("xi"));
					ibp.put("vita", (String) info.get("vita"));
					ibp.put("vitc", (String) info.get("vitc"));
					ibp.put("las", (String) info.get("las"));
					ibp.put("hhs", (String) info.get("hhs"));
					ibp.put("vite", (String) info.get("vite"));
					ibp.put("nks", (String) info.get("nks"));
					ibp.put("viewType", "1");
					listMax.add(ibp);

					// Each memo map is tagged viewType 2 and added as a row of its own; the
					// adapter shows only its content entry.
					List<Map<String, String>> m1 = (List<Map<String, String>>) info
							.remove("memo");
					for (Map<String, String> m : m1) {
						m.put("viewType", "2");
						listMax.add(m);
					}
				}

				mAdapter.bindData(listMax);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		};
	};
}
