package com.galdeto.xuesheng.zybx;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Performance at kindergarten, rows {id, content, date}, paged by addData.
 */
public class ZYBXMainAdapter extends RowAdapter {

	public ZYBXMainAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "content", "date");
	}
}
