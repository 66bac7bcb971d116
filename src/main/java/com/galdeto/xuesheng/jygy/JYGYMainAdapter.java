/*
 * Backs the class list: each row is a map of strings whose text fields and up to six image URLs
 * are drawn into a recycled row view. bindData stores the list and moves the entry whose classid
 * matches the given id to position 0, and getView shows the "my class" marker only on position 0,
 * so the two rely on each other. A row's red badge is shown unless its "rednum" is "0", and
 * removeItemRedflag changes that value in the shared map.
 */
package com.galdeto.xuesheng.jygy;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JYGYMainAdapter extends BaseAdapter {

	/**
	 * Only set by bindData, so bindData must be called before the list view queries the adapter.
	 */
	private List<Map<String, String>> mList;
	/**
	 * One ImageLoader instance, with the options built in the constructor, serves every image in
	 * every row.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private Context mContext;

	public JYGYMainAdapter(Context context) {
		mContext = context;
		options = new DisplayImageOptions.Builder()
			// 设置图片Uri为空的时候显示的图片
			.showImageForEmptyUri(R.drawable.ic_empty)
			// 设置图片加载失败的时候显示的图片
			.showImageOnFail(R.drawable.ic_error)
			// 设置图片在下载前是否重置，复位
			.resetViewBeforeLoading(true)
			// 设置下载的图片是否缓存在内存中
			.cacheInMemory(false)
			// 设置下载的图片是否缓存在SD卡中
			.cacheOnDisk(true)
			// 是否考虑JPEG图像EXIF参数（旋转，翻转）
			.considerExifParams(true)
			// 设置图片以如何的编码方式显示
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			// 设置图片的解码类型
			.bitmapConfig(Bitmap.Config.RGB_565)
			// 设置图片的显示方式
			.displayer(new SimpleBitmapDisplayer())
			.handler(new Handler()).build();// 构建完成
	}

	/**
	 * Works on the caller's list in place; mList is assigned first because getItem in the loop
	 * reads from it.
	 */
	public void bindData(List<Map<String, String>> list, String classId) {
		this.mList = list;
		// Stays 0 when no classid matches, so the first entry is removed and put back at the front
		// and the order is unchanged.
		int pos = 0;
		for (int i = 0; i < list.size(); i++) {
			if (getItem(i).get("classid").equals(classId)) {
				pos = i;
				break;
			}
		}
		Map<String, String> data = mList.get(pos);
		// Example: classids A, B, C with classId "B" gives pos 1, and the list becomes B, A, C.
		mList.remove(pos);
		mList.add(0, data);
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
		// Uses the position as the id, so ids change whenever bindData reorders the list.
		return position;
	}

	public void removeItemRedflag(int position) {
		// Changes the map stored in the list itself, so the change survives later redraws.
		getItem(position).put("rednum", "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// A new row is inflated only when none is recycled; recycled rows reuse the holder stored
		// in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.jygy_list_main_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvTitle = (TextView) convertView
					.findViewById(R.id.className);
			mHolder.tvInfo = (TextView) convertView.findViewById(R.id.classJs);
			mHolder.tvNum = (TextView) convertView.findViewById(R.id.redTv);
			mHolder.tvPeopleNum = (TextView) convertView.findViewById(R.id.ztText);
			mHolder.tvReplyNum = (TextView) convertView.findViewById(R.id.htText);
			mHolder.ivImg = (ImageView) convertView.findViewById(R.id.touxiang);
			mHolder.iv1 = (ImageView) convertView.findViewById(R.id.image1);
			mHolder.iv2 = (ImageView) convertView.findViewById(R.id.image2);
			mHolder.iv3 = (ImageView) convertView.findViewById(R.id.image3);
			mHolder.iv4 = (ImageView) convertView.findViewById(R.id.image4);
			mHolder.iv5 = (ImageView) convertView.findViewById(R.id.image5);
			mHolder.ivMyClass = (ImageView) convertView
					.findViewById(R.id.myclassImage);
			mHolder.redNum = (RelativeLayout) convertView
					.findViewById(R.id.redRl);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}

		mHolder.tvTitle.setText(getItem(position).get("classname"));
		mHolder.tvInfo.setText(getItem(position).get("title"));
		mHolder.tvNum.setText(getItem(position).get("rednum"));
		mHolder.tvPeopleNum.setText(getItem(position).get("peoplecount"));
		mHolder.tvReplyNum.setText(getItem(position).get("replycount"));
		// resetViewBeforeLoading in the options clears a recycled view before the new image loads,
		// so a row does not briefly show the previous row's picture.
		imageLoader.displayImage(getItem(position).get("t_img"),
				mHolder.ivImg, options);
		imageLoader.displayImage(getItem(position).get("img1"), mHolder.iv1, options);
		imageLoader.displayImage(getItem(position).get("img2"), mHolder.iv2, options);
		imageLoader.displayImage(getItem(position).get("img3"), mHolder.iv3, options);
		imageLoader.displayImage(getItem(position).get("img4"), mHolder.iv4, options);
		imageLoader.displayImage(getItem(position).get("img5"), mHolder.iv5, options);
		// Position 0 is the matching class that bindData moved to the front, or the first entry
		// when none matched.
		if (position == 0) {
			mHolder.ivMyClass.setVisibility(View.VISIBLE);
		} else {
			mHolder.ivMyClass.setVisibility(View.GONE);
		}
		// Both branches set the visibility, so a recycled row never keeps the badge state of the
		// row it showed before.
		if (!getItem(position).get("rednum").equals("0")) {
			mHolder.redNum.setVisibility(View.VISIBLE);
		} else {
			mHolder.redNum.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Caches the looked-up child views of one row so that findViewById runs only when a row is
	 * first inflated.
	 */
	static class ViewHolder {
		TextView tvTitle, tvInfo, tvNum, tvPeopleNum, tvReplyNum;
		ImageView ivImg, iv1, iv2, iv3, iv4, iv5, ivMyClass;
		RelativeLayout redNum;
	}

}
