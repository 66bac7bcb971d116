package com.galdeto.xuesheng.js;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * Articles of the early-education platform, rows {id, title, date, img, content}, paged by addData.
 */
public class JSMainAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	private DisplayImageOptions options;

	public JSMainAdapter(Context context) {
		mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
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
					R.layout.js_list_item, parent, false);
			holder = new ViewHolder();
			holder.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvText);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tvSub);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(getItem(position).get("img"), holder.ivImg, options);
		holder.tvTitle.setText(getItem(position).get("title"));
		holder.tvDate.setText(getItem(position).get("date"));
		return convertView;
	}

	static class ViewHolder {
		ImageView ivImg;
		TextView tvTitle, tvDate;
	}
}
