/*
 * Loads and shows one student's morning check record for the date passed in the launching intent.
 * onCreate builds a stu_14.aspx URL from the stored xsid and the "date" extra, then queues a
 * Volley request. The response listener colours and sets the temperature text, passes the image
 * URLs to showPics for the thumbnail strip, and fills the grid through MyAdapter. Tapping a
 * thumbnail opens ImagePagerActivity at that index with the imgs and descrs arrays, which showPics
 * fills only after a response that has pictures arrives.
 */
package com.galdeto.xuesheng.xygg;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.utils.Json2MapRequest;
import com.galdeto.xuesheng.utils.RequestManager;
import com.galdeto.xuesheng.utils.Toast;
import com.galdeto.xuesheng.utils.URLTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class CJCWNextActivity extends BaseActivity implements View.OnClickListener{
	
		private GridView mGridView;
		private ImageLoader imageLoader = ImageLoader.getInstance();
		private LinearLayout llIcons;
		private TextView tvResult;
		private ImageView ivBorder;
		
		/**
		 * Both arrays stay null until showPics receives at least one real URL; in that case they
		 * are given to the pager.
		 */
		private String imgs[];
		private String descrs[];
		
		
		/**
		 * Must run after setContentView in onCreate, because findViewById looks these ids up in
		 * the inflated activity_cjcw layout.
		 */
		private void setView(){
			ivBorder = (ImageView) findViewById(R.id.ivIcon);
			tvResult = (TextView) findViewById(R.id.tvResult);
			llIcons = (LinearLayout) findViewById(R.id.llIcons);
			mGridView = (GridView) findViewById(R.id.mGridView);		
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_cjcw);
			setTitle("晨检信息");
			setView();
			
			RequestQueue mQueue = RequestManager.getRequestQueue();
			// xsid is read from the "info" preferences and falls back to an empty string. nowdate
			// is the "date" string extra the caller put on the intent.
			String url = URLTool.parse("stu_14.aspx", 
					new String[]{"xsid", getSharedPreferences("info",MODE_PRIVATE).getString("xsid", "")},
					new String[]{"jkflag", "1"},
					new String[]{"nowdate", getIntent().getStringExtra("date")});
			
			Json2MapRequest request = new Json2MapRequest(url, new Response.Listener<Map<String, Object>>() {

				@Override
				public void onResponse(Map<String, Object> response) {
					// Result is compared as the string "1". Any other value leaves every view in
					// its layout state.
					if(response.get("Result").equals("1")){
						String tw = (String) response.get("tw");
						// The last character of tw is dropped so the rest can be parsed as a
						// double, but the full tw string is what gets displayed.
						String tw_s = tw.substring(0, tw.length()-1);
						double temp = Double.parseDouble(tw_s);
						//根据体温值确定体温背景颜色及文字颜色
						if(temp > 38){
							tvResult.setTextColor(Color.RED);
							ivBorder.setImageResource(R.drawable.border_red);
						}else if(temp > 37.3){
							tvResult.setTextColor(Color.YELLOW);
							ivBorder.setImageResource(R.drawable.border_yellow);
						}
						tvResult.setText(tw);
						//imgurls转化成图片地址列表
						String s[] = ((String)response.get("imgurls")).split("，");
						showPics(s);
						//blnames转化成列表
						if(!response.get("blnames").equals("无")){
							String ss[] = ((String)response.get("blnames")).split("，");
							List<String> data =  new ArrayList<String>();
							Collections.addAll(data, ss);
							MyAdapter mAdapter = new MyAdapter();
							mAdapter.bindData(data);
							mGridView.setAdapter(mAdapter);
							mAdapter.notifyDataSetChanged();
						}
					}
				}
				
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					Toast.popupToast(getApplicationContext(), "网络访问失败");
				}
			});
			mQueue.add(request);
		}
		
		private void showPics(String[] ss){
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.ic_launcher)	// 设置图片加载期间显示的图片
			.resetViewBeforeLoading(true)  // 设置图片在加载前是否重置、复位
			.cacheInMemory(false) 		// 设置下载的图片是否缓存在内存中
			.cacheOnDisk(true) 			// 设置下载的图片是否缓存在SD卡中
			.considerExifParams(true) 	// 设置是否考虑JPEG图像EXIF参数（旋转，翻转）
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT) 	// 设置图片以如何的编码方式显示
			.bitmapConfig(Bitmap.Config.RGB_565) 			// 设置图片的解码类型
			.displayer(new SimpleBitmapDisplayer())
			.handler(new Handler())
			.build();
			//显示全部图片，不足3张时补空图片
			if(!ss[0].equals("无")){
				// imgs is the array handed to the pager, so slot i in the strip matches imgs[i].
				// descrs has the same length, but every entry is null.
				imgs = ss;
				// Each thumbnail is built in code with the imageview_width dimension as its width
				// and the same margins as the placeholders, so real and empty slots line up.
				descrs = new String[ss.length];
				for(int i=0; i < ss.length; i++){
					ImageView iv = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.imageview_width), LinearLayout.LayoutParams.WRAP_CONTENT);
			    	params.setMargins(10, 5, 0, 5);
					iv.setLayoutParams(params);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					imageLoader.displayImage(ss[i], iv, options);
					// The loop index is captured, so tapping the thumbnail in slot i opens the
					// pager at imgs[i].
					iv.setOnClickListener(new MyOnClickListener(i));
					llIcons.addView(iv);
				}
				
				//图片少于3张  补空图片
				if(ss.length < 3){
					for(int i=0; i<3-ss.length; i++){
						ImageView iv = new ImageView(this);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.imageview_width), LinearLayout.LayoutParams.WRAP_CONTENT);
				    	params.setMargins(10, 5, 0, 5);
						iv.setLayoutParams(params);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						iv.setImageResource(R.drawable.empty_icon);
						llIcons.addView(iv);
					}
				}
			}else{
				// With no pictures, three placeholders are shown and imgs and descrs stay null.
				for(int i=0; i<3; i++){
					ImageView iv = new ImageView(this);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int)this.getResources().getDimension(R.dimen.imageview_width), LinearLayout.LayoutParams.WRAP_CONTENT);
			    	params.setMargins(10, 5, 0, 5);
					iv.setLayoutParams(params);
					iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
					iv.setImageResource(R.drawable.empty_icon);
					llIcons.addView(iv);
				}
			}
		}
		
		@Override
		public void onClick(View v) {
			
		}
		
		/**
		 * Feeds the names from blnames to the grid. bindData must be called before the grid is
		 * attached, because getCount and getItem read mList and it is null until then.
		 */
		class MyAdapter extends BaseAdapter {

			private List<String> mList;

			public MyAdapter(){}
			
			@SuppressLint("UseSparseArrays")
			public void bindData(List<String> list) {
				this.mList = list;
			}
			@Override
			public int getCount() {
				return mList.size();
			}
			@Override
			public String getItem(int position) {
				return mList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder holder  = null;
				// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only
				// when a row is first inflated.
				if(convertView == null){		  							//没有可复用的
					convertView = LayoutInflater.from(CJCWNextActivity.this).inflate(R.layout.item_cjcw, parent, false);	//加载布局		
					holder = new ViewHolder();									//获取新的ViewHolder				    	
					holder.tvContent = (TextView)convertView.findViewById(R.id.tv1);
					convertView.setTag(holder);
				}else{											 				//有复用的
					holder = (ViewHolder) convertView.getTag();
				}
				//数据绑定逻辑
				holder.tvContent.setText(getItem(position));
				return convertView;
				
			}
			
			class ViewHolder{
				TextView tvContent;
			}
		}
		/**
		 * Remembers the strip index it was created for, so one listener instance is needed per
		 * thumbnail.
		 */
		class MyOnClickListener implements View.OnClickListener{
			
			int pos = 0;
			
			public MyOnClickListener(int pos){
				this.pos = pos;
			}

			@Override
			public void onClick(View v) {
				// Sends the same imgs array used to build the strip, so image_index points at the
				// tapped picture. The descrs entries are all null.
				startActivity(new Intent(CJCWNextActivity.this, ImagePagerActivity.class)
				.putExtra("images", imgs)
				.putExtra("descrs", descrs)
				.putExtra("image_index", pos));
			}
		}
		
}
