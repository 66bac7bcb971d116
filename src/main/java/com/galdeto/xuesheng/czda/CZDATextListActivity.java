/*
 * Shows a student's list of text entries fetched from stu_1.aspx, lets a long press delete one
 * after confirmation, and opens the upload screen from the add button. onCreate builds the list
 * URL from the flag extra and the stored xsid. onResume then loads that URL on a background thread
 * each time the screen becomes visible. Loading and deletion both post a Message to one handler,
 * which dismisses the delete dialog, toasts the delete result if there is one, and rebinds the
 * adapter from the returned JSON.
 */
package com.galdeto.xuesheng.czda;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.BaseDialog;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class CZDATextListActivity extends BaseActivity implements
		AdapterView.OnItemLongClickListener {
	private ListView mListView;
	private CZDATextListAdapter mAdapter;
	private ProgressBar progress;
	private BaseDialog s_dialog;
	/**
	 * List category passed in by the caller, 0 when absent; it is sent with the list query and
	 * forwarded to the upload screen.
	 */
	private int flag;
	private String xsid;
	private String url;
	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czda_list_next_main_l);
		setTitle(getIntent().getStringExtra("title"));
		setView();
		s_dialog = new BaseDialog(CZDATextListActivity.this, "项目删除",
				"正在删除所选项目，请稍候……", false);
		mAdapter = new CZDATextListAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		xsid = sp.getString("xsid", "0");
		// The URL is computed only here, so every later load uses the flag and xsid read when the
		// activity was created.
		url = URLTool.parse("stu_1.aspx", new String[] { "operid", "0" },
				new String[] { "jkflag", "1" }, new String[] { "xsid", xsid },
				new String[] { "flag", flag + "" });
		// The spinner stays visible until the handler processes the first response.
		progress.setVisibility(View.VISIBLE);
	}

	private void setView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemLongClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No result is awaited; onResume reloads the list when this screen comes back,
				// which is how a newly added entry appears.
				startActivity(new Intent(CZDATextListActivity.this,
						CZDATextUploadActivity.class).putExtra("flag", flag));
			}
		});

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Dismissing runs for every message, including plain loads where the dialog was never
			// shown.
			s_dialog.dismiss();
			// Loads from onResume leave what at 0, so only delete results produce the done or
			// failed toast.
			if (msg.what == 1) {
				Toast.makeText(CZDATextListActivity.this, "删除完成", Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Toast.makeText(CZDATextListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> hashmap = (Map<String, Map<String, String>>) parser
						.parse(jsonStr).get("List");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				// Entries arrive as a map keyed by string, and sorting the keys gives a fixed
				// order. The order is lexicographic, so keys "10" and "2" come out as "10" then
				// "2".
				Object[] key_arr = hashmap.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr)
					list.add(hashmap.get(key));
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from the upload screen refetches. The network call
		// stays off the main thread, and the handler applies the result on the thread that created
		// it.
		new Thread() {
			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				handler.sendMessage(msg);
			}
		}.start();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Each row is a map from the JSON list, and its "id" value identifies the entry to delete.
		String s_id = ((Map<String, String>) parent
				.getItemAtPosition(position)).get("id");
		deleteText(s_id);
		// Returning true consumes the press, so no ordinary item click follows it.
		return true;
	}

	private void deleteText(final String id) {
		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle("确定删除")
				.setMessage("您确定删除该条文字吗？")
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								s_dialog.show();
								new Thread() {
									@Override
									public void run() {
										// The delete posts artid with flag 4 and modflag 3 to the
										// same endpoint that the upload screen posts to with
										// modflag 1.
										String s_url = URLTool.URL_ROOT
												+ "stu_1_2.aspx";
										String result = NetworkDataLoader
												.upload(null, s_url, "1",
														new String[] {
																"artid", id },
														new String[] {
																"flag", "4" },
														new String[] {
																"modflag", "3" },
														new String[] {
																"operid", "0" });
										Message msg = new Message();
										// Success is judged only by the response text containing
										// the success phrase; any other reply counts as failure.
										msg.what = result.contains("删除成功")?1
												:-1;
										// The list is refetched in the same thread, so one message
										// carries both the delete outcome and the fresh JSON for
										// rebinding.
										String jsonString = NetworkDataLoader
												.getStringResFromUrl(url);
										Bundle b = new Bundle();
										b.putString("jsonStr", jsonString);
										msg.setData(b);
										handler.sendMessage(msg);
									}
								}.start();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create();
		dialog.show();
	}
}
