/*
 * Shows a two-tab screen. Tapping a tab header starts two background fetches: that tab's JSON list
 * and the unread badge counts. Each worker thread posts its raw reply to one Handler, tagged by
 * what. The handler runs on the main thread. It flattens the reply's List map into rows in sorted
 * key order and binds them to the adapter of the tab that rFlag marks as current. rFlag also
 * guards the headers, so tapping the tab already open starts no new fetch.
 */
package com.galdeto.xuesheng.xygg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class XYGGMainActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener{
	private TextView tvXygg, tv1, tv2;
	private RelativeLayout relnum_00, relnum_01;
	private TextView tvMjsk;
	private String url, urlXygg, urlMjsk;

	private ProgressBar progress;
	private XYGGListAdapter xyggListAdapter;
	private MJSKListAdapter mjskListAdapter;
	private ListView mListView;
	/**
	 * Tab currently shown: 1 for the tzTv list, 2 for the skTv list, 0 before onCreate ends. It is
	 * set after the fetch threads start. That is early enough, because replies are handled on this
	 * same main thread and cannot run until the current click or onCreate returns.
	 */
	private int rFlag;

	/**
	 * Created with the activity on the main thread, so it is bound to the main looper. Its
	 * handleMessage can therefore touch views even though the messages are sent from worker
	 * threads.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonStr");
			// A null string is how a failed fetch arrives here. The spinner is still hidden at the
			// end of this method.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser jsp = new CommonJSONParser();
				Map<String, Object> map = jsp.parse(jsonStr);
				Map<String, Map<String, String>> map2 = (Map<String, Map<String, String>>) map
						.get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Rows arrive as entries keyed like info00, info01. Sorting the keys as strings
				// fixes the display order: keys info02, info00, info01 give rows info00, info01,
				// info02.
				Object[] key_arr = map2.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {	
					list.add(map2.get(key));
				}
				// what: 1 = XYGG rows, 2 = MJSK rows, 3 = badge counts. Rows for the tab no longer
				// shown are dropped.
				if (msg.what == 1 && rFlag == 1) {					
					xyggListAdapter.bindData(list);
					mListView.setAdapter(xyggListAdapter);
					mListView.setOnItemClickListener(XYGGMainActivity.this);
					xyggListAdapter.notifyDataSetChanged();
				} else if (msg.what == 2 && rFlag == 2) {					
					mjskListAdapter.bindData(list);
					mListView.setAdapter(mjskListAdapter);
					// Rows of the second tab have no detail screen, so the item listener left from
					// the first tab is removed.
					mListView.setOnItemClickListener(null);
					mjskListAdapter.notifyDataSetChanged();
				} else if (msg.what == 3){
					// Counts arrive as strings. Only the exact text "0" hides a badge; any other
					// value is shown as given, so "3" makes relnum_00 visible with 3 in tv1.
					if (!map2.get("info00").get("rednum").equals("0")) {
						relnum_00.setVisibility(View.VISIBLE);
						tv1.setText(map2.get("info00").get("rednum"));
					}else {
						relnum_00.setVisibility(View.GONE);
					}
					if (!map2.get("info01").get("rednum").equals("0")) {
						relnum_01.setVisibility(View.VISIBLE);
						tv2.setText(map2.get("info01").get("rednum"));
					}else {
						relnum_01.setVisibility(View.GONE);
					}
				}
			}
			// Runs for every reply. With two fetches per tab, the spinner goes away as soon as the
			// first of the two replies is handled.
			progress.setVisibility(View.GONE);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xygg_main);
		setTitle("校园公告");
		setView();
		// Every URL carries the xsid saved in the "info" preferences, or an empty value if none
		// was saved.
		urlXygg = URLTool.parse("stu_9.aspx", new String[] { "xsid",
				this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") },
				new String[] { "jkflag", "1" });
		urlMjsk = URLTool.parse("stu_9_1.aspx", new String[] { "xsid",
				this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") },
				new String[] { "jkflag", "1" });
		// The badge-count request sends the same stored id, but under the name xjid.
		url = URLTool.parse("rednum_1.aspx", new String[] { "flag","9"},new String[] { "jkflag", "1" },
                new String[] { "xjflag", "1" },
                new String[] { "xjid",this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")}
                );
		xyggListAdapter = new XYGGListAdapter(this);
		mjskListAdapter = new MJSKListAdapter(this);
		progress.setVisibility(View.VISIBLE);
		// The two fetches run in parallel and may reply in either order. The handler treats each
		// reply on its own by its what code.
		new Thread() {

			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(urlXygg);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				msg.what = 1;
				handler.sendMessage(msg);

			}

		}.start();
		
		new Thread() {

			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				msg.what = 3;
				handler.sendMessage(msg);

			}

		}.start();
		rFlag = 1;
	}

	private void setView() {
		tvXygg = (TextView) findViewById(R.id.tzTv);
		tvXygg.setOnClickListener(this);
		tvMjsk = (TextView) findViewById(R.id.skTv);
		tvMjsk.setOnClickListener(this);
		relnum_00 = (RelativeLayout) findViewById(R.id.redRl0);
		relnum_01 = (RelativeLayout)findViewById(R.id.redRl1);
		tv1 = (TextView)findViewById(R.id.redTv0);
		tv2 = (TextView)findViewById(R.id.redTv1);
		
		mListView = (ListView) findViewById(R.id.mListView);
		progress = (ProgressBar) findViewById(R.id.progress);
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tzTv:
			// Tapping the tab that is already shown does nothing, so no duplicate fetch is
			// started.
			if (rFlag != 1) {
				progress.setVisibility(View.VISIBLE);
				tvXygg.setBackgroundColor(this.getResources().getColor(R.color.newblue));
				tvMjsk.setBackgroundColor(this.getResources().getColor(R.color.white));
				// The adapter of the tab being left is cleared and refreshed before the new fetch,
				// so the list does not keep the old tab's rows while loading.
				mjskListAdapter.clear();
				mjskListAdapter.notifyDataSetChanged();
				new Thread() {

					@Override
					public void run() {
						String jsonString = NetworkDataLoader
								.getStringResFromUrl(urlXygg);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("jsonStr", jsonString);
						msg.setData(b);
						msg.what = 1;
						handler.sendMessage(msg);

					}

				}.start();
				// Badge counts are fetched again on every tab switch.
				new Thread() {

					@Override
					public void run() {
						String jsonString = NetworkDataLoader
								.getStringResFromUrl(url);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("jsonStr", jsonString);
						msg.setData(b);
						msg.what = 3;
						handler.sendMessage(msg);

					}

				}.start();
				rFlag = 1;
			}
			break;
		case R.id.skTv:			
			if (rFlag != 2) {
				progress.setVisibility(View.VISIBLE);
				tvXygg.setBackgroundColor(this.getResources().getColor(R.color.white));
				tvMjsk.setBackgroundColor(this.getResources().getColor(R.color.newblue));
				
				xyggListAdapter.clear();
				xyggListAdapter.notifyDataSetChanged();
				new Thread() {

					@Override
					public void run() {
						String jsonString = NetworkDataLoader
								.getStringResFromUrl(urlMjsk);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("jsonStr", jsonString);
						msg.setData(b);
						msg.what = 2;
						handler.sendMessage(msg);

					}

				}.start();
				new Thread() {

					@Override
					public void run() {
						String jsonString = NetworkDataLoader
								.getStringResFromUrl(url);
						Message msg = new Message();
						Bundle b = new Bundle();
						b.putString("jsonStr", jsonString);
						msg.setData(b);
						msg.what = 3;
						handler.sendMessage(msg);

					}

				}.start();
				rFlag = 2;
			}
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row map is cast to Serializable to ride in the Intent. The cast succeeds only if the
		// parser's map type implements Serializable.
		Map<String, String> data = (Map<String, String>) parent.getItemAtPosition(position);
		startActivity(new Intent(this, XYGGNextActivity.class).putExtra("data",
				(Serializable) data));

	}
}
