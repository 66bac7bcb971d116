/*
 * Holds the single Volley request queue. MyApplication creates it at startup, and callers fetch it
 * through getRequestQueue.
 */
package com.galdeto.xuesheng.utils;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/** 全局 Volley 请求队列，由 MyApplication 启动时创建。 */
public class RequestManager {
	private static RequestQueue mRequestQueue;

	public static void init(Context context) {
		// A repeat init stops the previous queue before replacing it.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
		}
		mRequestQueue = Volley.newRequestQueue(context);
	}

	public static RequestQueue getRequestQueue() {
		return mRequestQueue;
	}
}
