/*
 * Shows one date's photos for a category in a grid, loaded from the server as JSON. A tap opens
 * the photos in a pager, and a long press deletes one. onCreate builds the list URL from the
 * intent's date and flag plus the stored student id. A background thread fetches that URL and
 * hands the text to the handler on the main thread. The handler rebuilds the adapter data and the
 * parallel urls and descrs arrays that onItemClick passes on. A delete runs its upload and then a
 * fresh fetch of the same url in one thread, so one message carries both the outcome and the
 * refreshed list.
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
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.utils.BaseDialog;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class CZDAGridActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private CZDAGridAdapter mAdapter;
	private GridView mGridView;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.czda_grid_show_main);

		// date, flag and title come from the caller (CZDAListActivity passes the tapped row's
		// date, the category flag and its title), and date must be read before url is built below.
		date = getIntent().getStringExtra("date");
		setTitle(getIntent().getStringExtra("title"));
		setView();

		// Created once and reused: deletePhoto shows it, and every handler message dismisses it,
		// including the first load where it was never shown.
		s_dialog = new BaseDialog(this, "图片删除", "正在删除所选图片，请稍候……", false);

		mAdapter = new CZDAGridAdapter(this);

		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		flag = getIntent().getIntExtra("flag", 0);
		// Falls back to "0" when no student id has been saved.
		xsid = sp.getString("xsid", "0");

		// url is kept in a field because the delete thread fetches it again to refresh the grid
		// after removing a photo.
		url = URLTool.parse("stu_1_1.aspx", new String[] { "operid", "0" }, new String[] { "jkflag", "1" }, new String[] { "xsid", xsid }, new String[] { "date", date },
				new String[] { "flag", "" + flag });
		System.out.println(url);

		progress.setVisibility(View.VISIBLE);
		// The request runs off the main thread, and the text goes back through handler because
		// views may only be touched on the main thread; a null string signals a failed request.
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

	private void setView() {
		mGridView = (GridView) findViewById(R.id.gridView);
		mGridView.setOnItemClickListener(this);
		mGridView.setOnItemLongClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	/**
	 * Parallel to the adapter's list: index i holds the img and memo of grid position i, so
	 * onItemClick can pass position straight through as image_index. Both stay null until the
	 * first successful load.
	 */
	private String[] urls;
	private String[] descrs;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			s_dialog.dismiss();
			if (msg.what == 1) {
				Toast.makeText(CZDAGridActivity.this, "删除完成", Toast.LENGTH_SHORT).show();
			} else if (msg.what == -1) {
				Toast.makeText(CZDAGridActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
			}
			String jsonStr = msg.getData().getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			} else {
				CommonJSONParser parser;
				parser = new CommonJSONParser();
				// The JSON is expected to hold a List object whose values are one map of string
				// fields per photo.
				Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) parser.parse(jsonStr).get("List");

				List<Map<String, String>> list = new ArrayList<Map<String, String>>();

				// Keys are sorted to fix the display order, and the order is string order, not
				// numeric: keys "a10" and "a2" come out as "a10" then "a2".
				Object[] key_arr = data.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(data.get(key));
				}
				mAdapter.bindData(list);
				// Setting the adapter on each message attaches it on the first load; later
				// messages reuse the same adapter with the list just bound.
				mGridView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
				// The title gains the photo count, so a title T with 5 entries reads T(5).
				setTitle(getIntent().getStringExtra("title") + "(" + list.size() + ")");

				urls = new String[list.size()];
				for (int i = 0; i < urls.length; i++) {
					urls[i] = list.get(i).get("img");
				}
				descrs = new String[list.size()];
				for (int i = 0; i < urls.length; i++) {
					descrs[i] = list.get(i).get("memo");
				}
			}
			// Runs on both the success and the failure path, so the spinner never stays up after a
			// reply.
			progress.setVisibility(View.GONE);
		}

	};

	private String xsid;
	private int flag;
	private String date;
	private String url;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		startActivity(new Intent(this, ImagePagerActivity.class).putExtra("images", urls).putExtra("descrs", descrs).putExtra("image_index", position));
	}

	private BaseDialog s_dialog;

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Each grid item is one photo's map from the list, and its s_img and id fields tell the
		// server which photo to remove.
		String img = ((Map<String, String>) parent.getItemAtPosition(position)).get("s_img");
		String artId = ((Map<String, String>) parent.getItemAtPosition(position)).get("id");
		deletePhoto(artId, img);
		// Returning true consumes the long press so onItemClick does not also open the pager.
		return true;
	}

	private void deletePhoto(final String artId, final String imgString) {
		Dialog alertDialog = new AlertDialog.Builder(this).setTitle("确定删除").setMessage("您确定删除该照片吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Shown before the thread starts; the handler dismisses it when the combined
				// result arrives.
				s_dialog.show();
				new Thread() {
					public void run() {
						String s_url = URLTool.URL_ROOT + "stu_1_2.aspx";
						String result = NetworkDataLoader.upload(null, s_url, "1", new String[] { "artid", artId }, new String[] { "modflag", "3" }, new String[] {
								"operid", "0" }, new String[] { "imgurl", imgString });
						Message msg = new Message();
						// Success is judged only by whether the response text contains the
						// server's success phrase; any other reply is reported as a failure with
						// -1.
						msg.what = result.contains("删除成功") ? 1 : -1;
						// Fetching after the upload returns lets the refreshed list reflect the
						// deletion and keeps status and data in a single message.
						String jsonString = NetworkDataLoader.getStringResFromUrl(url);
						Bundle bundle = new Bundle();
						bundle.putString("jsonStr", jsonString);
						msg.setData(bundle);
						handler.sendMessage(msg);
					};
				}.start();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		}).create();
		alertDialog.show();
	}
}
