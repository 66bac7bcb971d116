package com.galdeto.xuesheng.jsxt;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdeto.xuesheng.utils.RowAdapter;

import tech.fentalix.student.R;

/**
 * The pickup persons (stu_13's cwinfo rows {cwid, name, relation}); one cell is selected, the first by
 * default, and drawn in blue.
 */
public class JSXTAdapter extends RowAdapter {

	private int select = 0;

	public JSXTAdapter(Context context) {
		super(context, R.layout.jsxt_item, null, "name", null);
	}

	public void setSelect(int position) {
		select = position;
	}

	/** The selected person's cwid, or "" while there is none to choose. */
	public String getCwid() {
		return mList.isEmpty() ? "" : getItem(select).get("cwid");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName = (TextView) super.getView(position, convertView, parent);
		boolean selected = position == select;
		tvName.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.newblue : R.color.white));
		tvName.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.newblue));
		return tvName;
	}
}
