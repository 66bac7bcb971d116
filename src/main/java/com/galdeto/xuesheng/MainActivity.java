/*
 * Shows the signed-in student's home screen: a grid of features taken from the launching intent,
 * the account, name and avatar stored in the "info" preferences, and a notice dialog. onCreate
 * starts two background threads, one fetching per-feature red-number counts and one fetching the
 * campus notice text. Each thread posts a Message to the UI-thread handler: what 1 binds the
 * counts to the adapter and attaches it to the grid, and any other value fills or dismisses the
 * dialog. Separately, the task runnable on mHandler polls JPush every five seconds until a
 * registration ID exists, then reports it to the server through the Volley queue. onDestroy
 * removes that runnable so polling stops with the activity.
 */
package com.galdeto.xuesheng;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.xuesheng.sz.SZMainActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.CustomDialog;
import com.galdeto.xuesheng.utils.Json2MapRequest;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.RequestManager;
import com.galdeto.xuesheng.utils.Toast;
import com.galdeto.xuesheng.utils.URLTool;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class MainActivity extends Activity implements View.OnClickListener {
	private GridView mGridView;// 功能
	private ProgressBar progress;
	private FuncAdapter mAdapter;
	private ImageView ivSetting, ivImg;
	private TextView tvName, tvId;
	/**
	 * Time of the last Back press in milliseconds; it starts at 0, so the first press always
	 * exceeds the 2000 ms window and only shows the toast.
	 */
	private long exitTime;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private RequestQueue mQueue;
	/**
	 * imgUrl holds the avatar URL last displayed, so onResume can skip reloading when the stored
	 * value has not changed.
	 */
	private String imgUrl, xjid, type;
	/**
	 * An empty string means no JPush registration ID yet; the task runnable keeps polling until
	 * this becomes non-empty.
	 */
	private String device_token = "";
	private String url, url2;
	private CustomDialog dialog;
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		setView();

		// Must run before the first displayImage call, because it both initialises the shared
		// ImageLoader and builds the options used there.
		initImageLoader(this);
		JPushInterface.resumePush(this); // 设置开启推送

		mQueue = RequestManager.getRequestQueue();
		// 友盟
		MobclickAgent.updateOnlineConfig(this);
		MyApplication.getInstance().addActivity(this);

		mAdapter = new FuncAdapter(this);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		tvId.setText(sp.getString("account", ""));
		tvName.setText(sp.getString("name", "游客"));
		// An announcement passed by the login flow as the "dialog" extra is shown in its own
		// AlertDialog, separate from the notice dialog below.
		if (getIntent().getStringExtra("dialog") != null) {
			showDialogOnLogin(getIntent().getStringExtra("dialog"));
		}
		imgUrl = sp.getString("img", "");
		imageLoader.displayImage(imgUrl, ivImg, options);
		dialog = new CustomDialog(MainActivity.this, 300, 300,
				R.layout.layout_dialog, R.style.Theme_dialog);
		// Not cancelable, so the notice dialog closes only through its button or through the
		// handler when the notice text comes back empty.
		dialog.setCancelable(false);
		xjid = sp.getString("xsid", "");
		String model = android.os.Build.MODEL;
		String version = android.os.Build.VERSION.RELEASE;
		// For example, a model "X1" running release "9" gives "X1, Android 9", which is sent as
		// movtype with the device token.
		type = model + ", Android " + version;

		// 功能红点数量的请求地址
		url = URLTool.parse("rednum.aspx", new String[] { "flag", "1" },
				new String[] { "xjflag", "1" }, new String[] { "jkflag", "1" },
				new String[] { "xjid", xjid });

		/* 每隔五秒获取一次推送注册ID，取到后发送 */
		mHandler.post(task);
		@SuppressWarnings("unchecked")
		ArrayList<Map<String, String>> funcList = (ArrayList<Map<String, String>>) getIntent()
				.getSerializableExtra("funcList");
		ArrayList<Map<String, String>> delList = new ArrayList<Map<String, String>>();
		// The launching intent must carry a funcList extra, and every entry needs a flag value.
		// Entries with flag "0" are gathered first and removed afterwards, because removing inside
		// the for-each loop would throw ConcurrentModificationException.
		for (Map<String, String> map : funcList) {
			if (map.get("flag").equals("0")) {
				delList.add(map);
			}
		}
		funcList.removeAll(delList);
		mAdapter.bindData(funcList);
		// Both background fetches share this bar; whichever response message arrives first hides
		// it.
		progress.setVisibility(View.VISIBLE);
		// The network call runs off the main thread, and its result goes back through the handler
		// because views may only be touched on the UI thread.
		new Thread() {
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				msg.what = 1;
				handler.sendMessage(msg);
			}
		}.start();
		// Starts the notice fetch alongside the count fetch; the two messages can arrive in either
		// order.
		seturl();
		// 弹出通知窗口
		dialog.show();
	}

	/**
	 * Builds the notice URL from URLTool.URL_TZ plus the stored student id and fetches it on a
	 * worker thread, posting the raw response as what 2.
	 */
	private void seturl() {
		progress.setVisibility(View.VISIBLE);
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		url2 = URLTool.URL_TZ + sp.getString("xsid", "") + "&xjflag=1";
		System.out.println("URL2-------->" + url2);
		// 获取校园通知数据
		new Thread() {
			public void run() {
				String jsonStr2 = NetworkDataLoader.getStringResFromUrl(url2);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr2", jsonStr2);
				msg.what = 2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}.start();
	}

	/**
	 * 发送设备token
	 */
	private void sendDeviceToken() {
		// Built on URLTool.URL_LOGIN, which WelActivity sets from the login response, so that
		// value must already be assigned when this runs.
		String tokenUrl = URLTool.parse(URLTool.URL_LOGIN,
				"login_s/app/token.aspx", new String[] { "artid", xjid },
				new String[] { "xjflag", "1" }, new String[] { "token",
						device_token }, new String[] { "movtype", type },
				new String[] { "flag", "A" });
		Json2MapRequest request = new Json2MapRequest(tokenUrl,
				new Response.Listener<Map<String, Object>>() {

					// The response body is ignored; only a network failure is reported to the
					// user.
					@Override
					public void onResponse(Map<String, Object> response) {
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.popupToast(getApplicationContext(), "网络访问失败");
					}
				});
		mQueue.add(request);
	}

	/**
	 * 初始化view方法
	 */
	private void setView() {
		ivImg = (ImageView) findViewById(R.id.ivImg);
		ivSetting = (ImageView) findViewById(R.id.ivSetting);
		ivSetting.setOnClickListener(this);
		tvId = (TextView) findViewById(R.id.tvId);
		tvName = (TextView) findViewById(R.id.tvName);
		progress = (ProgressBar) findViewById(R.id.progress);
		mGridView = (GridView) findViewById(R.id.mGridview);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreferences sp = getSharedPreferences("info", Context.MODE_PRIVATE);
		// Reloads the avatar only when the stored URL differs from the one shown, so returning
		// from another screen does not refetch an unchanged image.
		if (!imgUrl.equals(sp.getString("img", ""))) {
			imgUrl = sp.getString("img", "");
			imageLoader.displayImage(imgUrl, ivImg, options);
		}
	}

	public void initImageLoader(Context context) {
		// Disk cache lives in the app's cache directory, named by hash code and capped at 50 MB
		// and 100 files; loading uses three threads in FIFO order with a 2 MB LRU memory cache.
		File cacheDir = StorageUtils.getCacheDirectory(context);
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context).memoryCacheExtraOptions(480, 800).threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(2 * 1024 * 1024))
				.memoryCacheSize(2 * 1024 * 1024).memoryCacheSizePercentage(13) // 缓存到内存的最大数据
				.diskCache(new UnlimitedDiscCache(cacheDir))// 自定义缓存路径
				.diskCacheSize(50 * 1024 * 1024) // 缓存到文件的最大数据
				.diskCacheFileCount(100) // 文件数量
				.diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.imageDownloader(new BaseImageDownloader(context))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);// 全局初始化此配置
		// Missing, loading and failed images all fall back to the launcher icon; images skip the
		// memory cache but go to disk, and RGB_565 uses 2 bytes per pixel instead of ARGB_8888's
		// 4.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
				// 设置图片在加载时显示的图片
				.showImageForEmptyUri(R.drawable.ic_launcher)
				// 图片地址为空时的图片
				.showImageOnFail(R.drawable.ic_launcher).cacheInMemory(false)
				// 设置是否缓存在内存中，
				.cacheOnDisk(true)
				// 设置是否缓存在磁盘中
				.considerExifParams(true)
				// 是否考虑JPEG图像EXIF参数（旋转、翻转）
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(
						Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer()).handler(new Handler())
				.build();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivSetting:
			startActivity(new Intent(this, SZMainActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, a pending postDelayed could run the token poll after the activity is gone.
		mHandler.removeCallbacks(task);
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// Two Back presses within 2000 ms finish the activity; for example, presses at t=5000
			// and t=6500 differ by 1500, so the second one exits.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.popupToast(getApplicationContext(), "再按一次 退出程序");
				exitTime = System.currentTimeMillis();
			} else {
				finish();
			}
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private Handler mHandler = new Handler();
	private Runnable task = new Runnable() {

		@Override
		public void run() {
			// The ID fetched in one run is only checked on the next run, so the token is sent at
			// least 5 seconds after JPush first returns it.
			if (device_token.equals("")) {
				device_token = JPushInterface
						.getRegistrationID(MainActivity.this);
				mHandler.postDelayed(this, 5000);
			} else {
				Log.d("device_token", device_token);
				sendDeviceToken();
			}
		}
	};

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				// Redisplays the avatar when the stored URL no longer matches imgUrl.
				if (!imgUrl.equals(getSharedPreferences("info",
						Context.MODE_PRIVATE).getString("img", ""))) {
					imageLoader.displayImage(
							getSharedPreferences("info", Context.MODE_PRIVATE)
									.getString("img", ""), ivImg, options);
				}
				String jsonStr = msg.getData().getString("jsonStr");
				Map<String, Object> map = CommonJSONParser.parse(jsonStr);
				// Counts are bound only when the response parses and holds a List, so until then
				// the grid has no adapter and shows nothing.
				if (map != null && map.get("List") != null) {
					@SuppressWarnings("unchecked")
					Map<String, Map<String, String>> data = (Map<String, Map<String, String>>) map
							.get("List");
					List<Map<String, String>> list = new ArrayList<Map<String, String>>();
					Object[] key_arr = data.keySet().toArray();
					// Keys sort in natural string order, so a key "10" would come before "2"; this
					// order decides the order of the count list passed to the adapter.
					Arrays.sort(key_arr);
					for (Object key : key_arr) {
						list.add(data.get(key));
					}
					mAdapter.bindRedNumData(list);
					mGridView.setAdapter(mAdapter);
					mAdapter.notifyDataSetChanged();
				}
			} else {
				String jsonStr2 = msg.getData().getString("jsonStr2");
				Map<String, Object> map2 = CommonJSONParser.parse(jsonStr2);
				@SuppressWarnings("unchecked")
				Map<String, Map<String, String>> data = map2 == null ? null : (Map<String, Map<String, String>>) map2
						.get("List");
				System.out.println(data);
				// content becomes null when parsing fails or the List lacks info; in that case, or
				// when the text is empty, the dialog is dismissed.
				content = data == null || data.get("info") == null ? null : data.get("info").get("a_1");
				if (content != null && !content.equals("")) {

					TextView mMessage = (TextView) dialog
							.findViewById(R.id.tvContent);
					mMessage.setText(content);
					Button btnQd = (Button) dialog.findViewById(R.id.btnQueDing);
					// The confirm button is wired only when there is text to show; the dialog
					// cannot be cancelled otherwise.
					btnQd.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							dialog.dismiss();
						}
					});
				} else {
					dialog.dismiss();
				}

			}
			progress.setVisibility(View.GONE);
		};
	};

	/**
	 * Titled "公告"; its only button just closes the dialog.
	 */
	private void showDialogOnLogin(String msg) {
		AlertDialog alertDialog = new AlertDialog.Builder(MainActivity.this)
				.setTitle("公告").setMessage(msg)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).create();
		alertDialog.show();
	};
}
