package com.galdeto.xuesheng.zysp;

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
 * Kindergarten videos, rows {id, title, date, url}; a tap opens url.
 */
public class ZYSPMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;

	public ZYSPMainAdapter(Context context) {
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
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.zysp_list_item, parent, false);
			holder = new ViewHolder();
			holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
			holder.tvSub = (TextView) convertView.findViewById(R.id.tvSub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvText.setText(getItem(position).get("title"));
		holder.tvSub.setText(getItem(position).get("date"));
		return convertView;
	}

	static class ViewHolder {
		TextView tvText, tvSub;
	}
}
