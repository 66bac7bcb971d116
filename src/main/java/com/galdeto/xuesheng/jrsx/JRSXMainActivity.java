/*
 * Shows a list of records for the student's class. onCreate builds a request URL from the classid
 * and xsid saved in the "info" preferences, a worker thread downloads it, and the handler turns
 * the reply into rows on the main thread. The JSON string travels from the thread to the handler
 * in a Bundle under the key "jsonStr", and the handler treats null as a failed download. Tapping a
 * row passes that row's map to JRSXNextActivity as the "data" extra.
 */
package com.galdeto.xuesheng.jrsx;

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

public class JRSXMainActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private JRSXMainAdapter mAdapter;

	private ListView mListView;
	private ProgressBar progress;

	private String url = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jrsx_list_main);
		setTitle("今日所学");

		setView();
		mAdapter = new JRSXMainAdapter(this);

		url = URLTool.parse(
				"stu_2_1.aspx",
				new String[] { "classid",
						getSharedPreferences("info", MODE_PRIVATE).getString("classid",
								"") },
				new String[] {
						"xsid",
						getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") });

		// The spinner stays up until handleMessage hides it, and it does that on both success and
		// failure.
		progress.setVisibility(View.VISIBLE);
		// 网络请求
		new Thread() {
			@Override
			public void run() {
				// This runs on the worker thread, so it only fetches and posts. Views may be
				// changed only on the main thread, which is where handler runs, since it was built
				// there with the default looper.
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();

	}

	/** -----------初始化相关返回输出----------------- **/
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
				// 按键排序后依次取出数据
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) p
						.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Rows follow the sorted order of the "List" keys, not the map's own order. String
				// keys sort as text, so "1", "2" and "10" come out as "1", "10", "2".
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);

				for (Object key : key_arr) {
					list.add(data.get(key));
				}


				// 绑定数据
				mAdapter.bindData(list);

				// 加载视图
				mListView.setAdapter(mAdapter);

				// 更新适配器显示
				mAdapter.notifyDataSetChanged();

			}

			// This runs after both branches, so a failed request also clears the spinner.
			progress.setVisibility(View.GONE);

		}
	};

	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> infoData = (Map<String, String>) parent
				.getItemAtPosition(position);

		// The cast to Serializable selects the putExtra overload that JRSXNextActivity reads back
		// with getSerializableExtra("data").
		startActivity(new Intent(this, JRSXNextActivity.class).putExtra("data",
				(Serializable) infoData));
	}
}
