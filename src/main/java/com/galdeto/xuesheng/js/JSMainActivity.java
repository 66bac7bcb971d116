/*
 * Paged list. onCreate requests the first page. Each time the list is scrolled to its end and
 * comes to rest, another page is requested starting after the id of the last row. Worker threads
 * do the downloads and post the JSON string to handler, whose what field separates the cases: 0
 * for the first page, which replaces the adapter's rows and attaches the adapter, and 1 for later
 * pages, which append rows. footer1 shows while a page loads, and footer2 replaces it once a page
 * comes back empty. Tapping a row opens JSNextActivity with that row's map.
 */
package com.galdeto.xuesheng.js;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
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

public class JSMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	// 幼教平台
	private JSMainAdapter mAdapter;

	private ListView mListView;

	private ProgressBar progress;
	private View footer1, footer2;

	/**
	 * Base request address. The first page appends "0" to it, and later pages append a row id and
	 * "&updownflag=-1".
	 */
	private String url = "";
	// 上拉更多部分
	private int lastItem;
	// 是否有更多数据
	private boolean isMoreData = true;
	// 是否正在加载更多
	private boolean isLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_list_main);
		setTitle("幼教平台");

		setView();
		mAdapter = new JSMainAdapter(this);

		url = URLTool.parse("http://api.kindergarten.example:8000/", "jk/galdeto_info.aspx",
				new String[] { "jkflag", "1" }, new String[] { "id", "" });

		mListView.setOnScrollListener(this);
		mListView.setOnItemClickListener(this);
		mListView.addFooterView(footer1);
		progress.setVisibility(View.VISIBLE);
		// 网络请求
		new Thread() {
			@Override
			public void run() {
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
			// isLoading is cleared before the reply is checked, so a failed page request still
			// lets the next scroll try again.
			if (msg.what == 1) {
				isLoading = false;
			}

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
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
					}
				} else {

					List<Map<String, String>> list = new ArrayList<Map<String, String>>();

					Object[] key_arr = data.keySet().toArray();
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

			progress.setVisibility(View.GONE);
		}
	};

	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);

		footer1 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer2, null);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			// lastItem is the position of the last visible row, counting the footer. With 10 rows
			// and the footer at position 10, showing positions 3 to 10 gives 3 + 8 - 1 = 10, which
			// equals getCount(), so a request fires.
			if (lastItem == mAdapter.getCount()) {
				// Once a page comes back empty, no further requests are made, and none while one
				// is on its way.
				if (isMoreData && !isLoading) {
					isLoading = true;
					footer1.setVisibility(View.VISIBLE);
					// The id is read here on the main thread before the thread starts, so the
					// worker never touches the adapter. In the example above this is row 9, the
					// last data row.
					final String id = mAdapter.getItem(lastItem - 1).get("id");

					new Thread() {
						@Override
						public void run() {
							String jsonString = NetworkDataLoader
									.getStringResFromUrl(url
											+ id + "&updownflag=-1");
							System.out
									.println(url
											+ id);
							Message msg = new Message();
							// A what of 1 sends the reply to the append branch of handleMessage.
							msg.what = 1;
							Bundle bundle = new Bundle();
							bundle.putString("jsonStr", jsonString);
							msg.setData(bundle);
							handler.sendMessage(msg);
						}
					}.start();

				}
			}
		}

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// onScroll is called on every scroll movement, so lastItem is current by the time the list
		// goes idle.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 获取单一数据
		Map<String, String> infoData = (Map<String, String>) parent
				.getItemAtPosition(position);

		startActivity(new Intent(this, JSNextActivity.class).putExtra("data",
				(Serializable) infoData));
	}
}
