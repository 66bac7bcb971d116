/*
 * Generic list adapter for rows of string maps. Each row's layout shows up to three fields: an
 * image uri in ivImg, a text in tvText and a second text in tvSub, chosen by key at construction.
 * A null key means that view is never looked up, so subclasses pass only the keys their layout
 * has. Data changes through bindData, addData or clear, and none of them calls
 * notifyDataSetChanged.
 */
package com.galdeto.xuesheng.utils;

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

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * 服务器列表的适配器：每行一条记录，行布局里的 ivImg、tvText、tvSub 显示 imgKey、textKey、subKey 的值。
 */
public class RowAdapter extends BaseAdapter {

	protected Context mContext;
	/**
	 * Protected so subclasses can read rows directly, for example to check for emptiness.
	 */
	protected List<Map<String, String>> mList = new ArrayList<Map<String, String>>();
	private int layout;
	private String imgKey, textKey, subKey;
	/**
	 * One option set for all rows: the launcher icon while loading, the empty icon for a missing
	 * uri and the error icon on failure. Views are cleared before each load so recycled rows do
	 * not show old images.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.resetViewBeforeLoading(true)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.bitmapConfig(Bitmap.Config.RGB_565).build();

	public RowAdapter(Context context, int layout, String imgKey, String textKey, String subKey) {
		mContext = context;
		this.layout = layout;
		this.imgKey = imgKey;
		this.textKey = textKey;
		this.subKey = subKey;
	}

	public void bindData(List<Map<String, String>> list) {
		// Stores the caller's list itself without copying, so later changes the caller makes to it
		// are seen here.
		mList = list;
	}

	public void addData(Map<String, String> item) {
		// Appends to whichever list is currently held, which after bindData is the caller's list.
		mList.add(item);
	}

	/** Empties the list; the next bindData fills it again. */
	public void clear() {
		// A fresh list is assigned, so a list handed to bindData is left unchanged.
		mList = new ArrayList<Map<String, String>>();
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
		// Recycled views are reused, and each field below is always overwritten, so no stale value
		// is kept.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(layout, parent, false);
		}
		Map<String, String> row = getItem(position);
		// With a null key the view is skipped, so the layout need not contain ivImg.
		if (imgKey != null) {
			ImageLoader.getInstance().displayImage(row.get(imgKey),
					(ImageView) convertView.findViewById(R.id.ivImg), options);
		}
		if (textKey != null) {
			((TextView) convertView.findViewById(R.id.tvText)).setText(row.get(textKey));
		}
		if (subKey != null) {
			((TextView) convertView.findViewById(R.id.tvSub)).setText(row.get(subKey));
		}
		return convertView;
	}
}
