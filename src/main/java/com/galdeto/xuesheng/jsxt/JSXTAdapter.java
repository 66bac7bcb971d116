package com.galdeto.xuesheng.jsxt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * The pickup persons (stu_13's cwinfo rows {cwid, name, relation}); one cell is selected, the first by
 * default, and drawn in blue.
 */
public class JSXTAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	private int select = 0;

	public JSXTAdapter(Context context) {
		mContext = context;
	}

	public void bindData(List<Map<String, String>> list) {
		mList = list;
		if (select >= list.size()) {
			select = 0;
		}
	}

	public void setSelect(int position) {
		select = position;
	}

	/** The selected person's cwid, or "" while there is none to choose. */
	public String getCwid() {
		return mList == null || mList.isEmpty() ? "" : getItem(select).get("cwid");
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvName;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jsxt_item, parent, false);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(tvName);
		} else {
			tvName = (TextView) convertView.getTag();
		}
		tvName.setText(getItem(position).get("name"));
		boolean selected = position == select;
		tvName.setBackgroundColor(mContext.getResources().getColor(selected ? R.color.newblue : R.color.white));
		tvName.setTextColor(mContext.getResources().getColor(selected ? R.color.white : R.color.newblue));
		return convertView;
	}
}
