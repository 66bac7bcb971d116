package com.galdeto.xuesheng.jrsx;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * What was taught today, rows {opername, c1, c2, c3, img, flag}; a row shows opername and c1.
 */
public class JRSXMainAdapter extends RowAdapter {

	public JRSXMainAdapter(Context context) {
		super(context, R.layout.list_text_item, null, "opername", "c1");
	}
}
