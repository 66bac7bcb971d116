package com.galdeto.xuesheng.zybx;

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
 * Performance at kindergarten, rows {id, content, date}, paged by addData.
 */
public class ZYBXMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public ZYBXMainAdapter(Context context) {
		mContext = context;
	}

	public void bindData(List<Map<String, String>> list) {
		mList = list;
	}

	public void addData(Map<String, String> item) {
		mList.add(item);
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zybx_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvText.setText(getItem(position).get("content"));
		holder.tvSub.setText(getItem(position).get("date"));
		return convertView;
	}

	static class ViewHolder {
		TextView tvText, tvSub;
	}
}
