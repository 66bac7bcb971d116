package com.galdeto.xuesheng.czda;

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
 * The dates of one growth record category; each row is {date}.
 */
public class CZDAListAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public CZDAListAdapter(Context context) {
		mContext = context;
	}

	public void bindData(List<Map<String, String>> list) {
		mList = list;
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
		TextView tvDate;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.czda_list_item, parent, false);
			tvDate = (TextView) convertView.findViewById(R.id.tvText);
			convertView.setTag(tvDate);
		} else {
			tvDate = (TextView) convertView.getTag();
		}
		tvDate.setText(getItem(position).get("date"));
		return convertView;
	}
}
