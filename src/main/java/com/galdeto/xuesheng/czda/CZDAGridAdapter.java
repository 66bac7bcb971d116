package com.galdeto.xuesheng.czda;

import android.content.Context;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * The photos of one date, rows {id, img, s_img, memo}; a cell shows the small image s_img.
 */
public class CZDAGridAdapter extends RowAdapter {

	public CZDAGridAdapter(Context context) {
		super(context, R.layout.czda_grid_item, "s_img", null, null);
	}
}
