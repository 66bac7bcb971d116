/*
 * Loads a list of entries for the stored student id and lets the user send a new text entry.
 * onCreate prepares the read and upload URLs and starts the first load on a worker thread. The
 * send button uploads the trimmed text, then fetches the list again. One Handler on the main
 * thread receives every result, refills JZZTMainAdapter, reports success and always hides the
 * progress bar and re-enables the button.
 */
package com.galdeto.xuesheng.jzzt;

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

public class JZZTMainActivity extends BaseActivity {

	private JZZTMainAdapter mAdapter;
	private ListView mListView;
	private String url;
	private String uploadUrl;
	private ProgressBar progress;
	private Button btnSubmit;
	private EditText mEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jzzt_list_main);
		setTitle("家长嘱托");
		// Views are looked up before progress is shown, since progress is assigned there.
		setView();
		mAdapter = new JZZTMainAdapter(JZZTMainActivity.this);
		progress.setVisibility(View.VISIBLE);

		// Reading and uploading use different pages, each carrying the xsid stored in the "info"
		// preferences, or an empty string when none is saved.
		url = URLTool.parse("stu_5.aspx", new String[] { "jkflag", "1" },
				new String[] {
						"xsid",
						getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") });

		uploadUrl = URLTool.parse("stu_5_1.aspx", new String[] { "jkflag", "2" },
				new String[] {
						"xsid",
						getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "") },
				new String[] { "content", "" });

		// The first load runs on its own thread; only the jsonStr key is set, so handler does not
		// treat it as an upload.
		new Thread() {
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

	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		mEditText = (EditText) findViewById(R.id.edTv);
		btnSubmit = (Button) findViewById(R.id.btnFaSong);
		btnSubmit.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String jsonStr = msg.getData().getString("jsonStr");

			// On a null load the existing rows stay on screen and only a failure toast appears.
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败",
						Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr)
						.get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Sorting the map keys as Strings fixes the row order; for example keys "2" and
				// "11" give "11" first.
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}

				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The input box is cleared only when an upload reply contains the success text.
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
		System.out.println("ukjyhg");
		if (v.getId() == R.id.btnFaSong) {
			String text = mEditText.getText().toString().trim();
			// Trimmed empty text never reaches the server; a toast asks the user to fill in the
			// content.
			if (!text.equals("")) {
				progress.setVisibility(View.VISIBLE);
				// Disabled until handler runs, which blocks repeated sends during the upload.
				btnSubmit.setEnabled(false);
				new Thread() {
					public void run() {
						Message msg = new Message();
						String result = NetworkDataLoader.upload(null,
								uploadUrl, "1", new String[] {
										"xsid",getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")
										 },new String[] { "content", text });
						// The list is fetched again after the upload so the reply and fresh rows
						// reach handler together.
						String jsonString = NetworkDataLoader.getStringResFromUrl(url);

						Bundle bundle = new Bundle();
						bundle.putString("jsonStr", jsonString);
						bundle.putString("result", result);
						msg.setData(bundle);

						handler.sendMessage(msg);

					}
				}.start();
			} else {
				Toast.makeText(getApplicationContext(), "哎呀~是不是忘了填写内容就忙着提交了？",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
}
