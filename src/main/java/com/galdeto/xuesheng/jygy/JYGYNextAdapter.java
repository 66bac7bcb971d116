/*
 * Turns a list of post maps into rows showing title, author, date, reply count and avatar, plus
 * markers for a picture, the "iscream" flag and an unread badge. The list is held by reference
 * from bindData and grown in place by addData or refreshData. mList is null until bindData runs,
 * so count and item calls need a bound list first. Row views are recycled through ViewHolder tags.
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

public class JYGYNextAdapter extends BaseAdapter{
	private Context mContext;
	/**
	 * This is the same list object that was passed to bindData, and addData and refreshData change
	 * that list itself.
	 */
	private List<Map<String, String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	
	/**
	 * 
	 * @param context ,需要传入上下文
	 */
	public JYGYNextAdapter(Context context) {
		mContext=context;
		
		// Options for the row avatars: cached on disk, with EXIF orientation considered and
		// RGB_565 decoding, which uses two bytes per pixel instead of the four of ARGB_8888.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_error) // resource or drawable
		.resetViewBeforeLoading(true)
		.cacheInMemory(false) // default
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer()) // default
		.handler(new Handler())
		.build();
	}

	/**
	 * 绑定数据方法
	 * @param list List类型 数据列表
	 */
	public void bindData(List<Map<String, String>> list) {
		mList=list;
	}
	
	/**
	 * 增加数据方法 从0插入数据(可用于上滑下载新数据)
	 * @param map Map<String, String>类型 数据列
	 */
	public void refreshData(Map<String, String> map) {
		// Inserting at index 0 puts the new row at the top and shifts every existing position down
		// by one.
		mList.add(0,map);
	}
	
	/**
	 * 增加数据方法
	 * @param map Map<String, String>类型 数据列
	 */
	public void addData(Map<String, String> map) {
		mList.add(map);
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
		// The id is just the position, so it changes whenever rows are inserted above.
		return position;
	}
	
	/**
	 * 获取当前item 将状态设置为已读（非新）
	 * @param position,代表当前item。
	 */
	public void removeItemRedflag(int position) {
		
		 // Changes the row's map in place, so the badge stays hidden on later redraws until the
		 // list is replaced. The caller must call notifyDataSetChanged.
		 this.getItem(position).put("isnew", "0");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		
		// A new row view looks up its eight children once and caches them in the tag, and recycled
		// views reuse that holder.
		if(convertView==null){
			convertView=LayoutInflater.from(mContext).inflate(R.layout.jygy_next_list_item, parent, false);
			mHolder=new ViewHolder();
			mHolder.tvTitle=(TextView) convertView.findViewById(R.id.ttText);
			mHolder.tvAuthor=(TextView) convertView.findViewById(R.id.nameText);
			mHolder.tvDate=(TextView) convertView.findViewById(R.id.timeText);
			mHolder.tvReplyNum=(TextView) convertView.findViewById(R.id.nmText);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			mHolder.ivHasPic = (ImageView) convertView.findViewById(R.id.picImage);
			mHolder.ivIsCream = (ImageView) convertView.findViewById(R.id.jImage);
			mHolder.redNum=(RelativeLayout) convertView.findViewById(R.id.redRl);
			convertView.setTag(mHolder);
		}else{
			mHolder=(ViewHolder) convertView.getTag();
		}
		
		mHolder.tvTitle.setText(this.getItem(position).get("title"));
		mHolder.tvAuthor.setText(this.getItem(position).get("t_name"));
		mHolder.tvDate.setText(this.getItem(position).get("date"));
		mHolder.tvReplyNum.setText(this.getItem(position).get("plnum"));
		imageLoader.displayImage(this.getItem(position).get("t_img"), mHolder.ivIcon, options);
		
		
		// Each row map must carry isimg, iscream and isnew, and also typeflag when isimg is "Y".
		// typeflag "2" picks icon_zysp and any other value picks jygy_tp_x. Every branch sets both
		// VISIBLE and GONE, because a recycled view keeps the previous row's state.
		if(this.getItem(position).get("isimg").equals("Y")){
			//判断是否是作业上传还是图片上传，使用不同的图表做区分
			if(this.getItem(position).get("typeflag").equals("2")){
				mHolder.ivHasPic.setBackgroundResource(R.drawable.icon_zysp);
			}else{
				mHolder.ivHasPic.setBackgroundResource(R.drawable.jygy_tp_x);
			}
			mHolder.ivHasPic.setVisibility(View.VISIBLE);
		}else{
			mHolder.ivHasPic.setVisibility(View.GONE);
		}
		
		if(this.getItem(position).get("iscream").equals("1")){
			mHolder.ivIsCream.setVisibility(View.VISIBLE);
		}else{
			mHolder.ivIsCream.setVisibility(View.GONE);
		}
		
		if(this.getItem(position).get("isnew").equals("1")){
			mHolder.redNum.setVisibility(View.VISIBLE);
		}else{
			mHolder.redNum.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	
	
	
	
	static class ViewHolder {
		 TextView tvTitle, tvAuthor, tvDate, tvReplyNum;
		 ImageView ivIcon, ivHasPic, ivIsCream;
		 RelativeLayout redNum;
	 }

}
