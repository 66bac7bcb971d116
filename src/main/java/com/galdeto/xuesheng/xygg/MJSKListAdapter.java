package com.galdeto.xuesheng.xygg;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Gate card records, rows {id, content, date}.
 */
public class MJSKListAdapter extends RowAdapter {

	public MJSKListAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "content", "date");
	}
}
