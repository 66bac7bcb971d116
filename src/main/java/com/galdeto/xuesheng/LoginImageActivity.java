/*
 * Performs the network login for the credentials passed from LoginActivity while showing a waiting
 * screen. onCreate builds the same login query for three servers, and login sends it to
 * url[serverIndex], moving to the next server on each error until all three have failed. A
 * response goes to verify, which either returns to LoginActivity with a message or stores the
 * account data and server addresses and opens MainActivity with the function list. Requests go
 * through the shared queue from RequestManager.
 */
package com.galdeto.xuesheng;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.xuesheng.utils.Json2MapRequest;
import com.galdeto.xuesheng.utils.RequestManager;
import com.galdeto.xuesheng.utils.Toast;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Map;

import tech.fentalix.student.R;

public class LoginImageActivity extends Activity {
	
	private String username; //用户名
    private String password; //密码
    /**
     * Copied from the intent's isPassword extra, and false when that extra is missing.
     */
    private boolean rememberPassword = false;
    /**
     * Index into url of the server being tried. It only ever increases, so retries always move to
     * the next server.
     */
    private int serverIndex = 0;
    
    private RequestQueue mQueue;
    
    private String token;

	private String[] url;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_login_image);
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		password = intent.getStringExtra("password");
		rememberPassword = intent.getBooleanExtra("isPassword", false);
		
		// The device's push registration ID, sent as the token query parameter.
		token = JPushInterface.getRegistrationID(this);
		mQueue = RequestManager.getRequestQueue();
		
		// The three entries differ only in server address. Every query carries the same username,
		// pwd, token and version name, plus fixed type and jkflag values.
		url = new String[3];
		url[0] = URLTool.loginParse("http://www.login-one.example:8000/",
				new String[]{"username", username},
				new String[]{"pwd", password},
				new String[]{"token", token},
				new String[]{"bbh", getVersionName()},
				new String[]{"type", "a"},
				new String[]{"jkflag", "1"});
		url[1] = URLTool.loginParse("http://203.0.113.10:8000/",
				new String[]{"username", username},
				new String[]{"pwd", password},
				new String[]{"token", token},
				new String[]{"bbh", getVersionName()},
				new String[]{"type", "a"},
				new String[]{"jkflag", "1"});
		url[2] = URLTool.loginParse("http://www.login-two.example:8000/",
				new String[]{"username", username},
				new String[]{"pwd", password},
				new String[]{"token", token},
				new String[]{"bbh", getVersionName()},
				new String[]{"type", "a"},
				new String[]{"jkflag", "1"});
		login(url);
		// This Toast is the app's own utility class, while verify uses android.widget.Toast by its
		// full name.
		Toast.popupToast(getApplicationContext(), "正在登录……");
	}
	
	private void login(final String[] url) {
		Json2MapRequest request = new Json2MapRequest(url[serverIndex], new Response.Listener<Map<String,Object>>() {
			@Override
			public void onResponse(Map<String, Object> response) {
				verify(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each failure moves to the next server. The first error gives index 1 and the
				// toast shows 2/3, and the second gives 2 and shows 3/3. The third gives 3, which
				// fails the check and ends retries, keeping the index inside the three-entry
				// array.
				serverIndex++;
				if (serverIndex <= 2) {
					Toast.popupToast(getApplicationContext(), "正在重新登录……" + (serverIndex + 1) + "/3");
					login(url);
				} else {
					// After all three servers fail, the user is sent back to a new login screen
					// and this one is closed.
					Toast.popupToast(getApplicationContext(), "连接服务器失败，请重新尝试。若此问题持续出现，请与我们的客服联系：400-000-0000");
					// 返回登录页
					Intent intent = new Intent(LoginImageActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
				}
			}
		});
		mQueue.add(request);
	}

	private void verify(Map<String, Object> response) {
		if (response == null) {
			android.widget.Toast.makeText(this, "网络访问失败", android.widget.Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			// verify expects a "List" map in every non-null response. If that map has no "info"
			// entry, the credentials were rejected.
			if (!((Map<String,Object>) response.get("List")).containsKey("info")) {
				android.widget.Toast.makeText(this, "用户名或密码错误", android.widget.Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				finish();
			} else {
				String androidVersion = (String) response.get("android");
				// Login goes ahead only when the server's "android" value exactly equals the
				// installed version name; otherwise the login screen is reopened. The finish call
				// below runs on both paths.
				if (!androidVersion.equals(getVersionName())) {
					android.widget.Toast.makeText(this, "您的版本过低，请更新后使用", android.widget.Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					Map<String,Object> list = (Map<String, Object>) response.get("List");
					ArrayList<Map<String,String>> mapsList = (ArrayList<Map<String, String>>) list.get("func");
					Map<String,String> info = (Map<String, String>) list.get("info");
					// These static URLTool fields are replaced with the addresses from info, so
					// code that reads them afterwards uses the servers given for this account.
					URLTool.URL_ROOT = info.get("weburl");
					URLTool.URL_LOGIN = info.get("weburl1");
					URLTool.URL_VIDEO = info.get("v_url");
					
					//数据保存在sharedPreferences中
					SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("account",username);
					editor.putString("pwd",password);
					editor.putString("xsid", info.get("xsid"));
					editor.putString("name", info.get("name"));
					editor.putString("sex", info.get("sex"));
					editor.putString("img", info.get("img"));
					editor.putString("classid", info.get("classid"));
					editor.putString("token", info.get("token"));
					String msg = info.get("dialog");
					
					// Writing null removes the keys, so LoginActivity shows empty fields next
					// time. commit writes everything synchronously before MainActivity starts.
					if(!rememberPassword){
					   editor.putString("account",null);
					   editor.putString("pwd",null);
				       rememberPassword=true;
				    }
				    editor.commit();
				    
				    // The func list is passed whole as funcList, and the server's dialog text as
				    // dialog, which is null if info has no such key.
				    Intent mIntent = new Intent(this, MainActivity.class)
				    	.putExtra("funcList", mapsList)
				    	.putExtra("dialog", msg);
				    startActivity(mIntent);
				}
				finish();
			}
        }
	}
	
	@Override
	protected void onDestroy() {
		//界面销毁时，将背景图片释放掉
		super.onDestroy();
		// Releases the welcome background when the screen closes, while System.gc only requests a
		// collection.
		findViewById(R.id.relWel).setBackgroundResource(0);
		System.gc();
	}
	
	/**
     * 返回版本名
     */
    private String getVersionName() {
        String versionName = "";
        //包管理器
        PackageManager packageManager = getPackageManager();

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

}
