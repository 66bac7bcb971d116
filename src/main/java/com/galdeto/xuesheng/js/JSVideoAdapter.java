package com.galdeto.xuesheng.js;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Parenting videos, rows {id, title, img, url}; a tap opens url.
 */
public class JSVideoAdapter extends RowAdapter {

	public JSVideoAdapter(Context context) {
		super(context, R.layout.js_video_item, "img", "title", null);
	}
}
