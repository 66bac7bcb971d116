/*
 * Loads a list of class entries once in onCreate, fetching stu_3.aspx on a plain background thread
 * and passing the raw JSON text to a main-thread Handler under the key "jsonStr". The handler
 * parses the "List" object, orders its entries by their keys and binds them, with the stored
 * classid, to JYGYMainAdapter. Tapping an entry opens JYGYNextActivity with that entry's map and
 * clears its unread count in the adapter.
 */
package com.galdeto.xuesheng.jygy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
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

public class JYGYMainActivity extends BaseActivity implements android.widget.AdapterView.OnItemClickListener {

	private ListView mListView;
	private ProgressBar progress;
	private JYGYMainAdapter mAdapter;
	private String url;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String jsonStr = msg.getData().getString("jsonStr");
			// A null string is treated as a failed download.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else if (jsonStr.contains("{}")) {
				Toast.makeText(getApplicationContext(), "没有数据", Toast.LENGTH_SHORT).show();
			} else {

				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				Object[] key_arr = data.keySet().toArray();
				// Keys are sorted as strings, so "1", "2", "10" come out as "1", "10", "2".
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				// The stored classid, or "" when none is saved, decides which entry the adapter
				// moves to the top.
				mAdapter.bindData(list, getSharedPreferences("info", MODE_PRIVATE).getString("classid", ""));
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			// Runs for all three outcomes, so the spinner never stays up after a reply.
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_list_main);
		setTitle("家园共育");
		setView();
		// The student id from preferences is sent under the name "xjid" together with xjflag=1.
		url = URLTool.parse("stu_3.aspx", new String[] { "xjflag", "1" },
				new String[] {
						"xjid",
						getSharedPreferences("info", MODE_PRIVATE).getString(
								"xsid", "") });
		System.out.println(url);
		mAdapter = new JYGYMainAdapter(this);
		progress.setVisibility(View.VISIBLE);
		// The blocking network read stays off the main thread; its only result is the message
		// handed to the handler.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> data = (Map<String, String>) parent
				.getItemAtPosition(position);
		startActivity(new Intent(JYGYMainActivity.this, JYGYNextActivity.class)
				.putExtra("data", (Serializable) data));
		// Sets the entry's rednum to "0" so its badge is hidden on the next redraw.
		mAdapter.removeItemRedflag(position);
		mAdapter.notifyDataSetChanged();
	}
}
