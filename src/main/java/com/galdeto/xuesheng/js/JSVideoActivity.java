/*
 * Video list. onCreate requests one page from the galdeto_view endpoint with "0" appended, a
 * worker thread downloads it, and handler fills the list on the main thread. Tapping a row hands
 * that row's "url" value to the system as an ACTION_VIEW intent, so another installed app opens
 * it.
 */
package com.galdeto.xuesheng.js;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JSVideoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	// 育儿视频
	private JSVideoAdapter mAdapter;

	private ListView mListView;

	private ProgressBar progress;
	private View footer1, footer2;

	/**
	 * url is set in onCreate before the worker starts, and the thread only reads it.
	 */
	private String url = "";
	// 上拉更多部分
	private int lastItem;
	// 是否有更多数据
	private boolean isMoreData = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zybx_list_main);
		setTitle("育儿视频");

		setView();
		mAdapter = new JSVideoAdapter(this);

		url = URLTool.parse("http://api.kindergarten.example:8000/", "jk/galdeto_view.aspx",
				new String[] { "jkflag", "1" }, new String[] { "id", "" });

		mListView.setOnItemClickListener(this);
		progress.setVisibility(View.VISIBLE);
		// 网络请求
		new Thread() {
			@Override
			public void run() {
				// The reply string goes back in a Bundle under "jsonStr", and a null reply is
				// shown as a network failure. A new Message has what 0, which handleMessage treats
				// as the first page.
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url + "0");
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
		// 初始化的输出结果
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// 获取网络访问结果
			String jsonStr = msg.getData().getString("jsonStr");

			// 判断网络访问结果
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				// 将JSON转换为Java数据结构体
				CommonJSONParser p = new CommonJSONParser(); // 实例化一个JSON解析类

				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) p
						.parse(jsonStr).get("List");

				// A message with what 1 appends the sorted rows to what the adapter already holds.
				// Any other value rebuilds the list from scratch and attaches the adapter.
				if (msg.what == 1) {
					// 绑定更多数据
					// 首先判断是否有数据加载
					if (!data.isEmpty()) {
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						Arrays.sort(key_arr);
						// 循环填充数据
						for (Object key : key_arr) {
							mAdapter.addData(data.get(key));
						}
						footer1.setVisibility(View.GONE);
					} else {
						// An empty follow-up page signals that nothing further is available, and
						// isMoreData records that for the activity's lifetime.
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
					}
				} else {

					List<Map<String, String>> list = new ArrayList<Map<String, String>>();

					Object[] key_arr = data.keySet().toArray();
					// Keys are sorted before rows are built, so row order follows key order rather
					// than the map's iteration order.
					Arrays.sort(key_arr);

					for (Object key : key_arr) {
						list.add(data.get(key));
					}

					// 绑定数据
					mAdapter.bindData(list);

					// 加载视图
					mListView.setAdapter(mAdapter);
				}

				// 更新适配器显示
				mAdapter.notifyDataSetChanged();

			}

			// This runs after both branches, so the spinner is hidden whether or not the request
			// succeeded.
			progress.setVisibility(View.GONE);
		}
	};

	private void setView() {
		// This layout's list has the id listA, not list1 as in the other list screens.
		mListView = (ListView) findViewById(R.id.listA);

		footer1 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer2, null);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取单一数据
		Map<String, String> infoData = (Map<String, String>) parent
				.getItemAtPosition(position);
		String targetUrl = infoData.get("url");

		// 用外部应用打开视频地址
		Intent intent = new Intent();      
        // No package is set, so Android picks among the apps that handle this URI. If none can,
        // startActivity throws ActivityNotFoundException.
        intent.setAction("android.intent.action.VIEW");    
        Uri content_url = Uri.parse(targetUrl);   
        intent.setData(content_url);  
        startActivity(intent);
	}
}
