/*
 * Binds the list of string maps built by JZJYMainActivity to jzjy_list_item rows, one map per row.
 * Each inflated row caches its child views in a ViewHolder tag, so a recycled row skips
 * findViewById. The item's "flag" value decides which text views the row shows.
 */
package com.galdeto.xuesheng.jzjy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JZJYMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public JZJYMainAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list by reference; it must be bound before the ListView calls getCount,
	 * which reads mList directly.
	 */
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
		// Ids are plain positions, so they change whenever the list is rebuilt.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// With no recycled row, a new one is inflated with attachToRoot false, because the
		// ListView adds the row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jzjy_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.nrTv);
			holder.tvDate = (TextView) convertView
					.findViewById(R.id.tvDate);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.hfTv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

			holder.tvContent.setText(getItem(position).get("content"));
			holder.tvDate.setText(getItem(position).get("date"));
			holder.tvReply.setText(getItem(position).get("content"));
		
		// Flag "1" shows only tvReply; any other value shows content and date and hides tvReply.
		// Both branches set all three views because a recycled row keeps its previous item's
		// visibility.
		if(getItem(position).get("flag").equals("1")){
			holder.tvContent.setVisibility(View.GONE);
			holder.tvDate.setVisibility(View.GONE);
			holder.tvReply.setVisibility(View.VISIBLE);
		}else{
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvReply.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {

		TextView tvContent;
		TextView tvDate;
		TextView tvReply;
	}
}
