/*
 * Shows one post and its replies: the post's own map, passed as "data" by JYGYNextActivity, is the
 * first row, followed by replies fetched from the server. Every onResume reloads the first page
 * and rebinds the list, so the list is rebuilt each time the screen returns to the front.
 * Scrolling to the footer fetches a further page from the last row's id. Background threads send
 * JSON to one handler, with msg.what 1 for a next page and 0 otherwise, and js keeps the last
 * reply text so repeats can be detected.
 */
package com.galdeto.xuesheng.jygy;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.picupload.PublishedActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JYGYShowActivity extends BaseActivity implements AbsListView.OnScrollListener {

	private String url, js;
	private JYGYShowAdapter mAdapter;
	private Button btnAdd;
	private TextView btTv;
	private ListView mListView;
	private int lastItem;
	private View footer1, footer2;
	/**
	 * refreshFlag is set when the end footer is shown, and the next onResume uses it to restore
	 * paging.
	 */
	private boolean isMoreData = true, refreshFlag = false, isLoading;
	private ProgressBar progress;
	private String addFlag, classid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_third_list_main);
		setTitle("帖子详情");

		setView();
		classid = getIntent().getStringExtra("classid");
		addFlag = getIntent().getStringExtra("addFlag");
		// addFlag comes from the list screen, and only "1" shows the add button, which sends this
		// post's id and class id to PublishedActivity with type 3.
		if (addFlag.equals("1")) {
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(JYGYShowActivity.this, PublishedActivity.class)
							.putExtra("type", 3).putExtra("id", getIntent().getStringExtra("id"))
							.putExtra("imagePath", "").putExtra("path", "").putExtra("titlt", "")
							.putExtra("starflag", "3").putExtra("classid", classid));
				}
			});
		}
		// 获得由前一个Activity传入的主题
		btTv.setText(getIntent().getStringExtra("title"));
		mListView.setOnScrollListener(this);
		mListView.addFooterView(footer1);

		// The url is built from the post id with disid as the last pair, and page requests append
		// the last row's id onto it.
		url = URLTool.parse("new/stu_3_2.aspx", new String[] { "artid",
				getIntent().getStringExtra("id") }, new String[] { "disid", "" });
		mAdapter = new JYGYShowAdapter(this);
		progress.setVisibility(View.VISIBLE);
	}

	private void setView() {
		mListView = (ListView) findViewById(R.id.listA);
		btTv = (TextView) findViewById(R.id.btTv);
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		footer1 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(
				R.layout.pull_to_refresh_listview_footer2, null);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, including the first one after onCreate, which has already set url
		// and mAdapter.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader
						.getStringResFromUrl(url);
				
				// Keeping the first page in js makes a next-page reply with identical text count
				// as no new data.
				js = jsonString;
				
				Message msg = new Message();
				@SuppressWarnings("static-access")
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
		// After the end of the list was reached, paging is restored, because the list is being
		// rebuilt from the first page.
		if (refreshFlag) {
			refreshFlag = false;
			isMoreData = true;
			mListView.removeFooterView(footer2);
			mListView.addFooterView(footer1);
		}
	}

	//上滑加载更多
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		// Like the list screen, this fires only when the footer row is visible, more data may
		// exist, and no page is on its way.
		if (scrollState == SCROLL_STATE_IDLE && lastItem == mAdapter.getCount()
				&& isMoreData && !isLoading) {
			isLoading = true;
			footer1.setVisibility(View.VISIBLE);
			// lastItem-1 indexes the last adapter row. When only the post row is present, this is
			// the post map's own id.
			final String id = mAdapter.getItem(lastItem - 1).get("id");
			
			new Thread() {
				public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(
							url + id + "&updownflag=1");
					System.out.println(url + id + "&updownflag=1");
					Message msg = new Message();
					msg.what = 1;
					@SuppressWarnings("static-access")
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				};
			}.start();
		}
	}

	/**
	 * 向网络申请数据应该被放到非UI主线程中处理，这里先采用了Handler方式，也可以用AsyncTask方式。
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// isLoading is cleared for every page reply, failed ones included, so paging can be
			// retried.
			if (msg.what == 1) {
				isLoading = false;
			}
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Object> dataMap = parser.parse(jsonStr);

				if (msg.what == 1) {
					// Copies the parsed rows into a new list. An empty "data" array leaves it
					// empty, which takes the end-of-list branch below.
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					List<Map<String, String>> dataSource = (List<Map<String, String>>) dataMap.get("data");
					
					System.out.println(data);
					// 此处为分页传递数据解决方案
					if (dataSource.size() != 0) {
						for (int i = 0; i < dataSource.size(); i++) {
							data.add(dataSource.get(i));
						}
					}
					System.out.println("data.size  --  " + data.size()
							+ "    data:" + data);
					// A page is new only if it has rows and its text differs from the last reply
					// kept in js.
					if (!(data.size() == 0) && !jsonStr.equals(js)) {
						System.out.println(data.isEmpty());
						js = jsonStr;
						for (int i = 0; i < data.size(); i++) {
							mAdapter.addData(data.get(i));
						}
						footer1.setVisibility(View.GONE);
					} else {
						// 服务器端没有传递新数据，底部显示没有新数据
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
						refreshFlag = true;
					}

				} else {
					// Rebuilds the list with the post map first and then the replies, so 3 replies
					// give 4 rows, with the post at position 0.
					List<Map<String, String>> data = new ArrayList<Map<String, String>>();
					data.add((Map<String, String>) getIntent()
							.getSerializableExtra("data"));
					List<Map<String, String>> dataSource = (List<Map<String, String>>) dataMap.get("data");
					if (dataSource.size() != 0) {
						for (int i = 0; i < dataSource.size(); i++) {
							data.add(dataSource.get(i));
						}
					}
					System.out.println(data);
					mAdapter.bindData(data);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// This list adds no offset above the rows. For example, first 0 and visible 6 give 5,
		// which equals the count of a 5-row adapter only when the footer is the last visible row.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}

}
