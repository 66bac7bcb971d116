/*
 * Splash screen that, after two seconds, either sends the user to LoginActivity or auto-logs in
 * with the account and password stored in the "info" preferences. login tries three server bases
 * in order and moves to the next one only on a Volley error. verify routes the response: no
 * result, missing info or a version mismatch lead to LoginActivity. A valid response stores the
 * server roots in URLTool's static fields and opens MainActivity with the function list and
 * announcement.
 */
package com.galdeto.xuesheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.xuesheng.utils.Json2MapRequest;
import com.galdeto.xuesheng.utils.RequestManager;
import com.galdeto.xuesheng.utils.Toast;
import com.galdeto.xuesheng.utils.URLTool;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * 欢迎页面
 */
public class WelActivity extends Activity {
	private RequestQueue mQueue;
	/**
	 * Read once in onCreate; if JPush has not registered yet, this value is sent with the login
	 * request as it stands.
	 */
	private String token;
	/**
	 * Index into url of the server being tried; it only increases and is never reset.
	 */
	private int serverIndex = 0;
	private String[] url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		token = JPushInterface.getRegistrationID(this);
		// Lets the update check run on any network, not just Wi-Fi.
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.update(this);
		mQueue = RequestManager.getRequestQueue();
		// 初始化url
		url = new String[3];
		// 延时进入
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// 判断sp记录了学生个人信息
				SharedPreferences sp = getSharedPreferences("info",
						MODE_PRIVATE);
				// A non-empty stored account triggers auto-login; the three URLs share every
				// parameter and differ only in their base.
				if (!sp.getString("account", "").equals("")) {
					url[0] = URLTool.loginParse("http://www.school-app.example:8000/",
							new String[] { "username",
									sp.getString("account", "") },
							new String[] { "pwd", sp.getString("pwd", "") },
							new String[] { "token", token }, new String[] {
									"bbh", getVersionName() }, new String[] {
									"type", "a" }, new String[] { "jkflag",
									"1" });
					url[1] = URLTool.loginParse("http://203.0.113.10:8000/",
							new String[] { "username",
									sp.getString("account", "") },
							new String[] { "pwd", sp.getString("pwd", "") },
							new String[] { "token", token }, new String[] {
									"bbh", getVersionName() }, new String[] {
									"type", "a" }, new String[] { "jkflag",
									"1" });
					url[2] = URLTool.loginParse("http://www.school-app-backup.example:8000/",
							new String[] { "username",
									sp.getString("account", "") },
							new String[] { "pwd", sp.getString("pwd", "") },
							new String[] { "token", token }, new String[] {
									"bbh", getVersionName() }, new String[] {
									"type", "a" }, new String[] { "jkflag",
									"1" });
					login(url);
					Toast.popupToast(getApplicationContext(), "正在登录……");
				} else {
					// 如果没有，进入登录页面
					Intent intent = new Intent(WelActivity.this,
							LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, 2000);
	}

	/*
	 * 登录，失败时依次尝试下一个服务器地址
	 */
	private void login(final String[] url) {
		// Only network errors move to the next server: the first failure sets serverIndex to 1 and
		// shows "2/3", the second shows "3/3", and the third makes it 3 and falls back to
		// LoginActivity. Any server response, even an error body, goes to verify instead.
		Json2MapRequest request = new Json2MapRequest(url[serverIndex],
				new Response.Listener<Map<String, Object>>() {

					@Override
					public void onResponse(Map<String, Object> response) {
						verify(response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						serverIndex++;
						if (serverIndex <= 2) {
							Toast.popupToast(getApplicationContext(), "正在重新登录……" + (serverIndex + 1)
									+ "/3");
							login(url);
						} else {
							Toast.popupToast(getApplicationContext(),
									"连接服务器失败，请重新尝试。若此问题持续出现，请与我们的客服联系：400-000-0000");
							// 进入登录页面
							Intent intent = new Intent(WelActivity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
							
						}
					}
				});
		mQueue.add(request);
	}

	/*
	 * 验证 方法
	 */
	@SuppressWarnings("unchecked")
	private void verify(Map<String, Object> result) {
		if (result == null) {
			android.widget.Toast.makeText(WelActivity.this, "网络访问失败", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(WelActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
			return;
		}
		// Requires the response to hold a List map; without an info entry in it, the login counts
		// as failed credentials.
		if (!(((Map<?, ?>) result.get("List")).containsKey("info"))) {
			android.widget.Toast.makeText(WelActivity.this, "用户名或密码错误", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(WelActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			String version = (String) result.get("android");
			// Only an exact string match passes, so an installed "1.0.0" against "1.0.1" is
			// rejected, and a newer installed version would be rejected too.
			if (!version.equals(getVersionName())) {
				android.widget.Toast.makeText(WelActivity.this, "您的版本过低，请更新后使用", android.widget.Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(WelActivity.this, LoginActivity.class);
				startActivity(intent);
			} else {
				Map<String, Object> list = (Map<String, Object>) result
						.get("List");
				ArrayList<Map<String, String>> funcList = (ArrayList<Map<String, String>>) list
						.get("func");
				Map<String, String> info = (Map<String, String>) list
						.get("info");
				// MainActivity builds its token request on URL_LOGIN, so these must be set before
				// it starts.
				URLTool.URL_ROOT = info.get("weburl");
				URLTool.URL_LOGIN = info.get("weburl1");
				URLTool.URL_VIDEO = info.get("v_url");
				String msg = info.get("dialog");
				Intent intent = new Intent(WelActivity.this, MainActivity.class)
						.putExtra("funcList", funcList).putExtra("dialog", msg);
				startActivity(intent);
			}
			// Shared by the version-mismatch and success branches, so the splash leaves the back
			// stack in both.
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the splash background drawable and asks for a collection so the image's memory can
		// be released.
		findViewById(R.id.relWel).setBackgroundResource(0);
		System.gc();
	}

	/**
	 * 获取当前版本号
	 *
	 * @return 版本号(如：1.0.0)
	 */
	private String getVersionName() {
		// Stays an empty string if the package lookup fails, and an empty string never equals a
		// server version in verify.
		String versionName = "";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager. getPackageInfo(
					getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
}
