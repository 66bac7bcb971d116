/*
 * Handles JPush broadcasts, and only custom messages lead to action; the other kinds are just
 * logged. A custom message's title decides the outcome: "单账号" either opens LoginActivity with flag
 * 2 when the app process is not in the background, or stores check=1 in the "info" preferences.
 * "校园公告" and "家长嘱托" post a system notification that opens XYGGMainActivity or JZZTMainActivity,
 * and any other title produces nothing.
 */
package com.galdeto.xuesheng;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.galdeto.xuesheng.jzzt.JZZTMainActivity;
import com.galdeto.xuesheng.xygg.XYGGMainActivity;

import java.util.List;

import tech.fentalix.student.R;

public class NotifyReceiver extends BroadcastReceiver {
    public static final String TAG = "Notifyreceiver";
    /**
     * Fetched on the first broadcast and reused by buildNotification for later ones.
     */
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (manager == null) {
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Bundle bundle = intent.getExtras();
        Log.d(TAG, "onReceive - " + intent.getAction());
        // Registration broadcasts take no action here; MainActivity polls JPush for the ID
        // instead.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Assumes the custom-message intent carries extras, since bundle is read without a
            // null check.
            System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            String title=bundle.getString(JPushInterface.EXTRA_TITLE);
            String content=bundle.getString(JPushInterface.EXTRA_MESSAGE);
            buildNotification(context,title,content);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            System.out.println("收到了通知");
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            System.out.println("用户点击打开了通知");
        } else {
            Log.d(TAG, "Unhandled intent - " + intent.getAction());
        }
    }

    /**
     * 构建通知。
     */
    @SuppressWarnings("deprecation")
    private void buildNotification(Context context, String title,String content) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Zero means no notification. The ids 3 and 4 also serve as PendingIntent request codes
        // and notification ids, so the two kinds keep separate pending intents and a new notice
        // replaces the previous one of the same kind.
        int notifyId = 0;
        if ("单账号".equals(title)) {
        	// When the process is in the background, no screen is launched; only the check flag is
        	// stored for later. notifyId stays 0 in both cases.
        	if(!isOnBackground(context)){
        		Intent intent2 = new Intent(context, LoginActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent2.putExtra("flag", 2);
                context.startActivity(intent2);
        	}else{
        		SharedPreferences sp = context.getSharedPreferences("info", Context.MODE_PRIVATE);
            	sp.edit().putInt("check", 1).apply();
        	}
        	
        }else if ("校园公告".equals(title)) {
            notifyId = 3;
            intent.setClass(context, XYGGMainActivity.class);
        } else if ("家长嘱托".equals(title)) {
            notifyId = 4;
            intent.setClass(context, JZZTMainActivity.class);
        }
        if (notifyId != 0) {
            // Flags 0 means an existing PendingIntent with the same request code is reused; the
            // intent carries no extras, so nothing stale is kept.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, notifyId, intent, 0);
            Notification notify = new Notification();
            notify.icon = R.drawable.ic_launcher;
            notify.tickerText = "收到了新的" + title;
            notify.when = System.currentTimeMillis();
            notify.setLatestEventInfo(context, title, content, pendingIntent);
            notify.defaults = Notification.DEFAULT_SOUND;
            // FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
            notify.flags = notify.flags | Notification.FLAG_AUTO_CANCEL;
            manager.notify(notifyId, notify);
        }
    }
    
	/**
	 * 本应用进程是否处于后台。
	 */
	protected static boolean isOnBackground(Context context) {
		// Returns true only when a running process with this package name reports
		// IMPORTANCE_BACKGROUND; foreground, visible or service importance, or no matching
		// process, all give false.
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
			if (appProcess.processName.equals(context.getPackageName())
					&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
				return true;
			}
		}
		return false;
	}
}
