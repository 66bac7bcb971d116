package com.galdeto.xuesheng.czda;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * The photos of one date, rows {id, img, s_img, memo}; a cell shows the small image s_img.
 */
public class CZDAGridAdapter extends BaseAdapter {

	private Context mContext;
	private List<Map<String, String>> mList;
	private DisplayImageOptions options;

	public CZDAGridAdapter(Context context) {
		mContext = context;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher)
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
		ImageView ivImg;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.czda_grid_item, parent, false);
			ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			convertView.setTag(ivImg);
		} else {
			ivImg = (ImageView) convertView.getTag();
		}
		ImageLoader.getInstance().displayImage(getItem(position).get("s_img"), ivImg, options);
		return convertView;
	}
}
