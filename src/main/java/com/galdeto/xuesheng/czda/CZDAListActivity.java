/*
 * Lists the dates that have entries for one category, given by the intent's flag, and opens
 * CZDAGridActivity for the tapped date. onCreate only builds the request URL. onResume fetches it
 * on a background thread each time the screen comes to the front, so the list refreshes after
 * returning from the grid or the add screen. The handler parses the JSON into a key-sorted list
 * and binds it to the adapter. The title-bar button opens PublishedActivity with the same flag to
 * add an entry.
 */
package com.galdeto.xuesheng.czda;

import android.annotation.SuppressLint;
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
import com.galdeto.xuesheng.picupload.PublishedActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class CZDAListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private CZDAListAdapter mAdapter;
	private ListView mListView;
	private ProgressBar progress;
	private Button btnAdd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czda_list_next_main);
		setTitle(getIntent().getStringExtra("title"));
		setView();

		mAdapter = new CZDAListAdapter(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		xsid = sp.getString("xsid", "0");

		// Built once from flag and xsid, which must be read before this line; unlike the grid
		// screen it carries no date parameter.
		url = URLTool.parse("stu_1.aspx", new String[] { "operid", "0" }, new String[] { "jkflag", "1" }, new String[] { "xsid", xsid }, new String[] { "flag",
				"" + flag });
		// Only the handler hides it again, and later refreshes from onResume do not show it again.
		progress.setVisibility(View.VISIBLE);
	}

	private void setView() {
		mListView = (ListView) findViewById(R.id.listView);
		mListView.setOnItemClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setVisibility(View.VISIBLE);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// flag carries the current category to the add screen; the other extras are fixed
				// values for this entry point.
				startActivity(new Intent(CZDAListActivity.this, PublishedActivity.class).putExtra("flag", flag).putExtra("title", "").putExtra("type", 1)
						.putExtra("imagePath", "").putExtra("path", "").putExtra("starflag", "4").putExtra("classid", " "));
			}
		});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// A null string means the fetch failed; the list keeps whatever it showed before.
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser;
				parser = new CommonJSONParser();
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Sorting the keys as strings gives the rows a fixed order instead of the map's
				// iteration order.
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}

	};

	private String xsid, url;
	private int flag;

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this thread serves as the first load as well
		// as each refresh.
		new Thread() {
			@Override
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's date selects which photos the grid loads, while flag and title pass
		// through unchanged.
		String date = ((Map<String, String>) parent.getItemAtPosition(position)).get("date");
		startActivity(new Intent(this, CZDAGridActivity.class).putExtra("date", date).putExtra("flag", flag).putExtra("title", getIntent().getStringExtra("title")));
	}
}
