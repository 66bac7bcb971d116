package com.galdeto.xuesheng.xygg;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * School notices, rows {id, title, date, content}; a row shows title and date.
 */
public class XYGGListAdapter extends RowAdapter {

	public XYGGListAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "title", "date");
	}
}
