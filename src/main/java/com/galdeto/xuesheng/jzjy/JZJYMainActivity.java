/*
 * Shows a list of entries fetched for the stored student id and lets the user post a new text
 * entry. onCreate builds a read URL and an upload URL, then loads the list on a background thread.
 * A submit click uploads the trimmed text and then reloads the list on another thread. Both
 * threads pass their JSON, and after an upload the server reply, to one Handler, which rebuilds
 * the adapter on the main thread and re-enables the button.
 */
package com.galdeto.xuesheng.jzjy;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

public class JZJYMainActivity extends BaseActivity {

	private JZJYMainAdapter mAdapter;
	private ListView mListView;
	private String url;
	private String uploadUrl;
	private ProgressBar progress;
	private Button btnSubmit;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzjy_list_main);
		setTitle("家长建议");

		// setView must run first, because it assigns progress, which the next line uses.
		setView();

		mAdapter = new JZJYMainAdapter(JZJYMainActivity.this);
		progress.setVisibility(View.VISIBLE);

		// Both URLs carry the xsid read from the "info" preferences; a missing id becomes an empty
		// string, not null.
		url = URLTool.parse("stu_7_1.aspx", new String[] { "jkflag", "1" },
				new String[] {
						"xsid",
						getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") });

		uploadUrl = URLTool.parse("stu_7.aspx", new String[] { "jkflag", "2" },
				new String[] {
						"xsid",
						getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") },
				new String[] { "content", "" });

		// The network read runs off the main thread; its result reaches the views only through
		// handler.
		new Thread() {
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
		mEditText = (EditText) findViewById(R.id.edTv);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		btnSubmit.setBackgroundResource(R.drawable.button_title_yes);
		btnSubmit.setVisibility(View.VISIBLE);
		btnSubmit.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonStr = msg.getData().getString("jsonStr");

			// A null jsonStr leaves the list as it was, but the code after this branch still hides
			// the progress bar and re-enables the button.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr)
						.get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Rows follow the sorted keys of the "List" object in String order, so keys "1",
				// "10", "2" keep that order rather than 1, 2, 10.
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// Only messages sent from onClick carry "result"; the input is cleared only when
				// the reply contains the success text, so a failed upload keeps what was typed.
				if (msg.getData().containsKey("result")) {
					if (msg.getData().get("result").toString()
							.contains("保存成功")) {
						Toast.makeText(getApplicationContext(), "上传成功",
								Toast.LENGTH_SHORT).show();
						mEditText.setText("");
					}
				}

			}
			progress.setVisibility(View.GONE);
			btnSubmit.setEnabled(true);
		}
	};

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnSubmit) {
			String text = mEditText.getText().toString().trim();
			// Empty or whitespace-only input gets a toast and sends no request.
			if (!text.equals("")) {
				progress.setVisibility(View.VISIBLE);
				// The button stays disabled until handler runs, so a second upload cannot start
				// while one is pending.
				btnSubmit.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						String result = NetworkDataLoader
								.upload(
										null,
										uploadUrl,
										"1",
										new String[] {
												"xsid",
												getSharedPreferences("info", MODE_PRIVATE)
														.getString("xsid", "") },
										new String[] { "content", text });
						// Reloading right after the upload lets the new entry and the upload
						// result arrive in the same message.
						String jsonString = NetworkDataLoader
								.getStringResFromUrl(url);

						Bundle bundle = new Bundle();
						bundle.putString("result", result);
						bundle.putString("jsonStr", jsonString);
						msg.setData(bundle);

						handler.sendMessage(msg);

					}
				}.start();
			} else {
				Toast.makeText(getApplicationContext(),
						"哎呀~是不是忘了填写内容就忙着提交了？", Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
