// Stand-in for the Umeng update service SDK (not served by any registry): every check reports
// "no update" (status 1) to the listener; it never downloads or installs anything.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class UmengUpdateAgent {
	private static final int STATUS_NO_UPDATE = 1;
	private static UmengUpdateListener sListener;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		Log.i("UmengUpdateAgent", "update only on wifi: " + updateOnlyWifi);
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sListener = listener;
	}

	public static void update(Context context) {
		check(context);
	}

	public static void forceUpdate(Context context) {
		check(context);
	}

	// Like the service, the answer arrives later on the main thread, so a listener set right
	// after the call still receives it.
	private static void check(Context context) {
		Log.i("UmengUpdateAgent", context.getPackageName() + " update check");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
		new AlertDialog.Builder(context).setTitle("发现新版本 " + response.version)
				.setMessage(response.updateLog).setPositiveButton("确定", null).show();
	}
}
