/*
 * Binds the maps built by JZZTMainActivity to jzzt_list_item rows, each showing content, date and
 * yddate. A reply panel appears only when the item's "memo" is non-empty. Child views are found
 * once per inflated row and cached in a ViewHolder tag for reuse.
 */
package com.galdeto.xuesheng.jzzt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JZZTMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public JZZTMainAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Stores the list by reference; getCount and getItem read it directly, so it must be bound
	 * before the ListView draws.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Inflating with attachToRoot false leaves adding the row to the ListView.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jzzt_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvContent = (TextView) convertView
					.findViewById(R.id.nrTv);
			holder.tvDate_00 = (TextView) convertView
					.findViewById(R.id.tvDate_00);
			holder.tvDate_01 = (TextView) convertView
					.findViewById(R.id.tvDate_01);
			holder.tvReply = (TextView) convertView
					.findViewById(R.id.huTv);
			holder.rel = (RelativeLayout) convertView.findViewById(R.id.relHuiFu);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// An empty memo hides the whole relHuiFu panel; tvReply's text is set only when shown, so
		// a hidden recycled row may keep an older memo that is never visible.
		if (!getItem(position).get("memo").equals("")) {
			holder.rel.setVisibility(View.VISIBLE);
		holder.tvReply.setText(getItem(position).get("memo"));
		}else{
			holder.rel.setVisibility(View.GONE);
		}
		// These three texts are set on every call, so a recycled row never shows its previous
		// item's values.
		holder.tvContent.setText(getItem(position).get("content"));
		holder.tvDate_00.setText(getItem(position).get("date"));
		holder.tvDate_01.setText(getItem(position).get("yddate"));

		return convertView;
	}

	/**
	 * Holds a row's child views, found once when the row is inflated.
	 */
	static class ViewHolder {
		TextView tvContent;
		TextView tvDate_00;
		TextView tvDate_01;
		TextView tvReply;
		RelativeLayout rel;
	}
}
