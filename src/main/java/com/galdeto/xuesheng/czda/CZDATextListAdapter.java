package com.galdeto.xuesheng.czda;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * Text entries of the growth record, rows {id, content, date}.
 */
public class CZDATextListAdapter extends RowAdapter {

	public CZDATextListAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "content", "date");
	}
}
