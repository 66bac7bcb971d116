package com.galdeto.xuesheng.zysp;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Kindergarten videos, rows {id, title, date, url}; a tap opens url.
 */
public class ZYSPMainAdapter extends RowAdapter {

	public ZYSPMainAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "title", "date");
	}
}
