package com.galdeto.xuesheng.js;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Articles of the early-education platform, rows {id, title, date, img, content}, paged by addData.
 */
public class JSMainAdapter extends RowAdapter {

	public JSMainAdapter(Context context) {
		super(context, R.layout.js_list_item, "img", "title", "date");
	}
}
