/*
 * Feeds a list of posts, each a string map, to an Android list view, drawing one row per post with
 * author, date, parsed content text and avatar. A post whose typeflag is "1" shows up to nine
 * thumbnails, and tapping one opens ImagePagerActivity over the post's image urls at the tapped
 * place, through this adapter's own onClick. Any other typeflag shows a single video cover.
 * Tapping it starts one of the two video activities with the url stored under imgurl2. Every image
 * loads through the shared ImageLoader with one options set built in the constructor. bindData
 * must run before the list view queries the adapter.
 */
package com.galdeto.xuesheng.jygy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.utils.ExpressionTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

/**
 * Serves as the click listener for the nine thumbnails of every row, so one handler covers all
 * rows and reads the row's data from the tapped view's tag.
 */
public class JYGYShowAdapter extends BaseAdapter implements View.OnClickListener{

	private Context mContext;
	/**
	 * Set by bindData and held by reference, not copied, so addData also changes the caller's
	 * list.
	 */
	private List<Map<String, String>> mList;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	/**
	 * Overwritten from the current row on every getView call, so it holds only the last row drawn.
	 */
	private String typeflag;
	private String vurl;

	public JYGYShowAdapter(Context context) {
		this.mContext = context;
		// The ic_empty placeholder shows while loading or for an empty url, and the launcher icon
		// shows on failure. Images are cached on disk only and decoded downsampled as RGB_565, two
		// bytes per pixel. resetViewBeforeLoading clears a recycled view so it does not flash the
		// previous row's image.
		this.options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ic_empty)
		.showImageForEmptyUri(R.drawable.ic_empty)
		.showImageOnFail(R.drawable.ic_launcher)
		.resetViewBeforeLoading(true)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new SimpleBitmapDisplayer())
		.displayer(new FadeInBitmapDisplayer(1000))
		.handler(new Handler())
		.build();
	}

		
	/**
	 * Swaps in the rows; notifyDataSetChanged is not called here, so a redraw is left to the
	 * caller.
	 */
	public void bindData(List<Map<String, String>> list) {
		this.mList = list;
	}
	
	/**
	 * Appends to the list given to bindData, which must already be set; no redraw is triggered
	 * here.
	 */
	public void addData(Map<String, String> map) {
		this.mList.add(map);
	}
	
	
	@Override
	public int getCount() {
		// Requires bindData first, since mList stays null until then.
		return mList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}
	
	/**
	 * Stored on each row with setTag so a recycled row can reuse its child views without repeating
	 * findViewById.
	 */
	static class ViewHolder {
		public TextView tvAuthor;
		public TextView tvDate;
		public TextView tvContent;
		public ImageView ivIcon;
		public ImageView ivImage1;
		public ImageView ivImage2;
		public ImageView ivImage3;
		public ImageView ivImage4;
		public ImageView ivImage5;
		public ImageView ivImage6;
		public ImageView ivImage7;
		public ImageView ivImage8;
		public ImageView ivImage9;
		public ImageView ivImagev;
		public ImageView ivImageCover;
		public FrameLayout ff;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A new row is inflated and gets a fresh holder; a recycled row takes the holder from its
		// tag instead.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.jygy_third_list_item, parent, false);
			mHolder = new ViewHolder();
			mHolder.tvAuthor = (TextView) convertView.findViewById(R.id.nameText);
			mHolder.tvDate = (TextView) convertView.findViewById(R.id.timeText);
			mHolder.tvContent = (TextView) convertView.findViewById(R.id.nrText);
			mHolder.ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			mHolder.ivImage1 = (ImageView) convertView.findViewById(R.id.image1);
			mHolder.ivImage2 = (ImageView) convertView.findViewById(R.id.image2);
			mHolder.ivImage3 = (ImageView) convertView.findViewById(R.id.image3);
			mHolder.ivImage4 = (ImageView) convertView.findViewById(R.id.image4);
			mHolder.ivImage5 = (ImageView) convertView.findViewById(R.id.image5);
			mHolder.ivImage6 = (ImageView) convertView.findViewById(R.id.image6);
			mHolder.ivImage7 = (ImageView) convertView.findViewById(R.id.image7);
			mHolder.ivImage8 = (ImageView) convertView.findViewById(R.id.image8);
			mHolder.ivImage9 = (ImageView) convertView.findViewById(R.id.image9);
			mHolder.ivImagev = (ImageView) convertView.findViewById(R.id.imagev);
			mHolder.ivImageCover = (ImageView) convertView.findViewById(R.id.image_cover);
			mHolder.ff = (FrameLayout) convertView.findViewById(R.id.ff);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
			// A recycled row may still show the previous item's images or video frame, so all of
			// them are hidden first; the branches below re-show only what this item needs.
			mHolder.ivImage1.setVisibility(View.GONE);
			mHolder.ivImage2.setVisibility(View.GONE);
			mHolder.ivImage3.setVisibility(View.GONE);
			mHolder.ivImage4.setVisibility(View.GONE);
			mHolder.ivImage5.setVisibility(View.GONE);
			mHolder.ivImage6.setVisibility(View.GONE);
			mHolder.ivImage7.setVisibility(View.GONE);
			mHolder.ivImage8.setVisibility(View.GONE);
			mHolder.ivImage9.setVisibility(View.GONE);
			mHolder.ivImagev.setVisibility(View.GONE);
			mHolder.ivImageCover.setVisibility(View.GONE);
			mHolder.ff.setVisibility(View.GONE);
		}
		mHolder.tvAuthor.setText(getItem(position).get("t_name"));
		mHolder.tvDate.setText(getItem(position).get("date"));
		mHolder.tvContent.setText(ExpressionTool.parseFaceByText(mContext, getItem(position).get("content")));
		typeflag = getItem(position).get("typeflag");
		vurl = getItem(position).get("imgurl2");
		imageLoader.displayImage(getItem(position).get("t_img"), mHolder.ivIcon,options);
		
		// Only "1" selects the image layout; any other value, an empty string included, takes the
		// video branch.
		if (typeflag.equals("1")) {
			// All nine slots are loaded, even those with empty urls, which get the placeholder;
			// slots with an empty url are hidden again further down.
			imageLoader.displayImage(getItem(position).get("imgurl1"), mHolder.ivImage1, options);
			imageLoader.displayImage(getItem(position).get("imgurl2"), mHolder.ivImage2, options);
			imageLoader.displayImage(getItem(position).get("imgurl3"), mHolder.ivImage3, options);
			imageLoader.displayImage(getItem(position).get("imgurl4"), mHolder.ivImage4, options);
			imageLoader.displayImage(getItem(position).get("imgurl5"), mHolder.ivImage5, options);
			imageLoader.displayImage(getItem(position).get("imgurl6"), mHolder.ivImage6, options);
			imageLoader.displayImage(getItem(position).get("imgurl7"), mHolder.ivImage7, options);
			imageLoader.displayImage(getItem(position).get("imgurl8"), mHolder.ivImage8, options);
			imageLoader.displayImage(getItem(position).get("imgurl9"), mHolder.ivImage9, options);
			String imgUrl1 = getItem(position).get("imgurl1");
			String imgUrl2 = getItem(position).get("imgurl2");
			String imgUrl3 = getItem(position).get("imgurl3");
			String imgUrl4 = getItem(position).get("imgurl4");
			String imgUrl5 = getItem(position).get("imgurl5");
			String imgUrl6 = getItem(position).get("imgurl6");
			String imgUrl7 = getItem(position).get("imgurl7");
			String imgUrl8 = getItem(position).get("imgurl8");
			String imgUrl9 = getItem(position).get("imgurl9");
			// The pager gets the urls up to the last non-empty one
			String[] imgurls;
			// Only trailing empties are dropped. With urls 1 to 3 set and 4 to 9 empty, the array
			// has length 3. With only 1 and 3 set, it keeps an empty entry at index 1. With just
			// url1 set, or none, its length is 1.
			if (!imgUrl9.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4,imgUrl5,imgUrl6,imgUrl7,imgUrl8,imgUrl9};
			} else if(!imgUrl8.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4,imgUrl5,imgUrl6,imgUrl7,imgUrl8};
			} else if(!imgUrl7.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4,imgUrl5,imgUrl6,imgUrl7};
			} else if(!imgUrl6.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4,imgUrl5,imgUrl6};
			} else if(!imgUrl5.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4,imgUrl5};
			} else if(!imgUrl4.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3,imgUrl4};
			} else if(!imgUrl3.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2,imgUrl3};
			} else if(!imgUrl2.equals("")) {
				imgurls = new String[]{imgUrl1,imgUrl2};
			} else {
				imgurls = new String[]{imgUrl1};
			}			

			// Each non-empty slot is shown, wired to onClick, and tagged with the same shared
			// array, so any thumbnail opens the pager over the post's whole set.
			if (!getItem(position).get("imgurl1").equals("")) {
				mHolder.ivImage1.setVisibility(View.VISIBLE);
				mHolder.ivImage1.setOnClickListener(this);
				mHolder.ivImage1.setTag(imgurls);
			} else {
				mHolder.ivImage1.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl2").equals("")) {
				mHolder.ivImage2.setVisibility(View.VISIBLE);
				mHolder.ivImage2.setOnClickListener(this);
				mHolder.ivImage2.setTag(imgurls);
			} else {
				mHolder.ivImage2.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl3").equals("")) {
				mHolder.ivImage3.setVisibility(View.VISIBLE);
				mHolder.ivImage3.setOnClickListener(this);
				mHolder.ivImage3.setTag(imgurls);
			} else {
				mHolder.ivImage3.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl4").equals("")) {
				mHolder.ivImage4.setVisibility(View.VISIBLE);
				mHolder.ivImage4.setOnClickListener(this);
				mHolder.ivImage4.setTag(imgurls);
			} else {
				mHolder.ivImage4.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl5").equals("")) {
				mHolder.ivImage5.setVisibility(View.VISIBLE);
				mHolder.ivImage5.setOnClickListener(this);
				mHolder.ivImage5.setTag(imgurls);
			} else {
				mHolder.ivImage5.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl6").equals("")) {
				mHolder.ivImage6.setVisibility(View.VISIBLE);
				mHolder.ivImage6.setOnClickListener(this);
				mHolder.ivImage6.setTag(imgurls);
			} else {
				mHolder.ivImage6.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl7").equals("")) {
				mHolder.ivImage7.setVisibility(View.VISIBLE);
				mHolder.ivImage7.setOnClickListener(this);
				mHolder.ivImage7.setTag(imgurls);
			} else {
				mHolder.ivImage7.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl8").equals("")) {
				mHolder.ivImage8.setVisibility(View.VISIBLE);
				mHolder.ivImage8.setOnClickListener(this);
				mHolder.ivImage8.setTag(imgurls);
			} else {
				mHolder.ivImage8.setVisibility(View.GONE);
			}

			if (!getItem(position).get("imgurl9").equals("")) {
				mHolder.ivImage9.setVisibility(View.VISIBLE);
				mHolder.ivImage9.setOnClickListener(this);
				mHolder.ivImage9.setTag(imgurls);
			} else {
				mHolder.ivImage9.setVisibility(View.GONE);
			}
		} else {
			// Video post: the frame, the cover overlay and the thumbnail view return from GONE.
			// imgurl1 is the thumbnail and imgurl2 the video url.
			mHolder.ff.setVisibility(View.VISIBLE);
			mHolder.ivImageCover.setVisibility(View.VISIBLE);
			mHolder.ivImagev.setVisibility(View.VISIBLE);
			imageLoader.displayImage(getItem(position).get("imgurl1"), mHolder.ivImagev, options);
			// A new listener on each bind captures this call's position and replaces any listener
			// left on the recycled view.
			mHolder.ivImagev.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// A null or empty url shows a toast and starts nothing.
					if (getItem(position).get("imgurl2") == null || getItem(position).get("imgurl2").equals("")) {
						Toast.makeText(mContext, "视频地址无效", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent();
						intent.putExtra("url", getItem(position).get("imgurl2"));
						// movtype "A" picks JYGYVideoActivity and any other value picks
						// JYGYVideIOSActivity; both read the url from the "url" extra.
						if(getItem(position).get("movtype").equals("A")) {
							intent.setClass(mContext,JYGYVideoActivity.class);
						} else {
							intent.setClass(mContext,JYGYVideIOSActivity.class);
						}
						mContext.startActivity(intent);
					}
				}
			});
		}
		return convertView;
		
	}
		

	@Override
	public void onClick(View v) {
		// The array that getView attached to this thumbnail, shared by all thumbnails of its row.
		String[] imgurls = (String[]) v.getTag();
		int index = -1;

		// Slot imageN gives index N-1, for example image4 gives 3. That index always lies inside
		// the array, because a visible slot is never past the last non-empty url.
		switch (v.getId()) {
		case R.id.image1:
			index = 0;
			break;
		case R.id.image2:
			index = 1;
			break;
		case R.id.image3:
			index = 2;
			break;
		case R.id.image4:
			index = 3;
			break;
		case R.id.image5:
			index = 4;
			break;
		case R.id.image6:
			index = 5;
			break;
		case R.id.image7:
			index = 6;
			break;
		case R.id.image8:
			index = 7;
			break;
		case R.id.image9:
			index = 8;
			break;
		default:
			break;
		}
		
		// Any view id other than the nine slots leaves index at -1, and nothing is started.
		if(index != -1){
			Intent intent = new Intent(mContext, ImagePagerActivity.class);
			intent.putExtra("images",imgurls);
			intent.putExtra("image_index", index);
			// descrs is an array of nulls the same length as images, one entry per page.
			intent.putExtra("descrs",new String[imgurls.length]);
			mContext.startActivity(intent);
		}
	}
	
}
