// Stand-in for the Umeng analytics SDK's MobclickAgent: no analytics are collected here.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void updateOnlineConfig(Context context) {
		Log.i("MobclickAgent", "online config not fetched for " + context.getPackageName());
	}
}
