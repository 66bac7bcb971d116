/*
 * Keeps the process-wide application instance and creates the shared Volley queue at startup. It
 * also tracks the open activities that BaseActivity adds and removes, so exit can finish all of
 * them.
 */
package com.galdeto.xuesheng;

import android.app.Activity;
import android.app.Application;

import com.galdeto.xuesheng.utils.RequestManager;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
	private static MyApplication instance;
	private final List<Activity> activities = new ArrayList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		RequestManager.init(this);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	/** 关闭记录的所有页面 */
	public void exit() {
		// The loop runs over a copy, so any removeActivity call during finishing cannot change the
		// list being iterated.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		// The list is emptied right away, because the finished pages reach onDestroy only later.
		activities.clear();
	}
}
