/*
 * Shows a pickup screen: on every resume it requests stu_13.aspx for the stored xsid, fills a
 * header (photo, name, class, time) and a grid through JSXTAdapter. Tapping a grid cell marks it
 * selected in the adapter, and the send button posts stu_13_1.aspx with the xsid and the adapter's
 * cwid. A modal dialog stays up until that reply arrives. Both requests go through the shared
 * queue from RequestManager, and Volley calls their listeners back on the main thread, so they can
 * touch the views directly.
 */
package com.galdeto.xuesheng.jsxt;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.BaseDialog;
import com.galdeto.xuesheng.utils.Json2MapRequest;
import com.galdeto.xuesheng.utils.RequestManager;
import com.galdeto.xuesheng.utils.Toast;
import com.galdeto.xuesheng.utils.URLTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JSXTActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ProgressBar progress;
	private GridView mGridView;
	private ImageView ivIcon;
	private TextView tvName, tvClass, tvTime;
	private String xsid;

	private RequestQueue mQueue;
	private JSXTAdapter mAdapter;
	private BaseDialog dialog;

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jsxt);
		setTitle("幼儿接送");
		// Must run first, because onResume and the click handlers use the views it looks up.
		setView();

		mQueue = RequestManager.getRequestQueue();
		mAdapter = new JSXTAdapter(this);
		dialog = new BaseDialog(JSXTActivity.this, "正在发送接送通知，请稍候……", false);
		// If nothing was stored under "xsid" this is the empty string, and that value is still
		// sent in both requests.
		xsid = getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "");
		// Built once here and reused for the header photo on every resume.
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 设置图片在下载前是否重置，复位
				.resetViewBeforeLoading(true)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(false)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				// 是否考虑JPEG图像EXIF参数（旋转，翻转）
				.considerExifParams(true)
				// 设置图片以如何的编码方式显示
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 是否设置为圆角，弧度为多少
				.displayer(new RoundedBitmapDisplayer(180))
				.handler(new Handler())
				.build();// 构建完成
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shown again on each resume, because the data is fetched again each time the screen
		// returns to the foreground.
		progress.setVisibility(View.VISIBLE);
		String url = URLTool.parse("stu_13.aspx", new String[][] { { "xsid",
				xsid } });
		Json2MapRequest request = new Json2MapRequest(url,
				new Response.Listener<Map<String, Object>>() {

					@Override
					public void onResponse(Map<String, Object> response) {
						progress.setVisibility(View.GONE);
						// Header fields come from the first entry of "List", when there is one, while
						// the grid is fed from "cwinfo".
						List<Map<String, String>> data = (List<Map<String, String>>) response
								.get("List");

						// With an empty list the header views keep whatever they showed before;
						// only the grid is refreshed.
						if (!data.isEmpty()) {
							imageLoader.displayImage(data.get(0).get("imgurl"),
									ivIcon, options);
							tvName.setText(data.get(0).get("xsname"));
							tvClass.setText(data.get(0).get("classname"));
							tvTime.setText("接送时间：  " + data.get(0).get("timestr"));
						}
						mAdapter.bindData((List<Map<String, String>>) response
								.get("cwinfo"));
						// The adapter is reattached on every successful response, so a new
						// JSXTAdapter data set replaces the old one without extra bookkeeping.
						mGridView.setAdapter(mAdapter);
						mAdapter.notifyDataSetChanged();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Only the spinner is cleared; the header and grid keep their previous
						// content and no message is shown.
						progress.setVisibility(View.GONE);
					}
				});
		mQueue.add(request);
	}

	private void setView() {
		mGridView = (GridView) findViewById(R.id.mGridView);
		mGridView.setOnItemClickListener(this);

		// header
		ivIcon = (ImageView) findViewById(R.id.ivIcon);
		tvName = (TextView) findViewById(R.id.tvName);
		tvClass = (TextView) findViewById(R.id.tvClass);
		tvTime = (TextView) findViewById(R.id.tvTime);

		Button btnSend = (Button) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(this);
		progress = (ProgressBar) findViewById(R.id.progress);
	}

	private void sendMsg() {
		// The cwid comes from the adapter, so it reflects whatever cell was last passed to
		// setSelect in onItemClick.
		String url = URLTool.parse("stu_13_1.aspx", new String[] { "xsid",
				xsid }, new String[] { "cwid", mAdapter.getCwid() });
		Json2MapRequest request = new Json2MapRequest(url,
				new Response.Listener<Map<String, Object>>() {

					@Override
					public void onResponse(Map<String, Object> response) {
						dialog.dismiss();
						// Result is compared as the string "1"; any other value shows the server's
						// own "message" text instead of the fixed success text.
						if (response.get("Result").equals("1")) {
							Toast.popupToast(JSXTActivity.this.getApplicationContext(),
									"提交成功，园方已经收到您的通知了");
						} else {
							Toast.popupToast(JSXTActivity.this.getApplicationContext(),
									(String) response.get("message"));
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
						// The error path also dismisses the dialog, so it is closed on both
						// outcomes.
						Toast.popupToast(JSXTActivity.this.getApplicationContext(), "网络连接失败");
					}
				});
		mQueue.add(request);
	}

	@Override
	public void onClick(View v) {
		// BaseActivity gets the click first; only btnSend is handled here and other ids do nothing
		// more.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btnSend:
			sendMsg();
			// The request is queued before show, but both calls run inside this one main-thread
			// callback and Volley posts replies to the main thread, so dismiss cannot run before
			// show.
			dialog.show();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Records the tapped position in the adapter and redraws the grid so the selection is
		// visible.
		mAdapter.setSelect(position);
		mAdapter.notifyDataSetChanged();
	}
}
