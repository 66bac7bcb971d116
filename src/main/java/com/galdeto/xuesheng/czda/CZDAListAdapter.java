package com.galdeto.xuesheng.czda;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * The dates of one growth record category; each row is {date}.
 */
public class CZDAListAdapter extends RowAdapter {

	public CZDAListAdapter(Context context) {
		super(context, R.layout.czda_list_item, null, "date", null);
	}
}
