/*
 * Shows one record passed in as the "data" extra. Its opername, c1, c2 and c3 values fill the
 * title and three text views, and its img address is loaded into the image view with Universal
 * Image Loader. setView reads the flag value, so data must be set before setView runs. options
 * must also be built by initImageLoader before displayImage uses it. Tapping the image opens
 * ImagePagerActivity with that single address.
 */
package com.galdeto.xuesheng.jrsx;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Map;

import tech.fentalix.student.R;

public class JRSXNextActivity extends BaseActivity implements View.OnClickListener {

	private Map<String, String> data;
	private TextView tvTitle, tv1, tv2, tv3;
	private ImageView ivImage;

	// 读取图片部分
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jrsx_next_main);
		setTitle("信息详情");
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		setView();
		tvTitle.setText(data.get("opername"));
		tv1.setText(data.get("c1"));
		tv2.setText(data.get("c2"));
		tv3.setText(data.get("c3"));
		initImageLoader(this);
		imageLoader.displayImage(data.get("img"), ivImage, options);
	}

	private void setView() {
		tvTitle = (TextView) findViewById(R.id.tvt);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		ivImage = (ImageView) findViewById(R.id.ivImage);
		ivImage.setOnClickListener(this);
		// A flag of "0" hides the image. The load at the end of onCreate still runs against the
		// hidden view.
		if(data.get("flag").equals("0"))
		{
			ivImage.setVisibility(View.GONE);
		}
	}

	public void initImageLoader(Context context) {

		// The placeholders cover three cases: the launcher icon while loading, ic_empty when the
		// address is empty, and ic_error when loading fails. Images are cached on disk but not in
		// memory, subsampled by an integer factor, and decoded as RGB_565 at two bytes per pixel.
		// The second displayer call replaces the first, so each image fades in over 100 ms.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_launcher) // resource or
															// drawable
				.showImageForEmptyUri(R.drawable.ic_empty) // resource or
															// drawable
				.showImageOnFail(R.drawable.ic_error) // resource or drawable
				.resetViewBeforeLoading(true)
				.cacheInMemory(false)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new FadeInBitmapDisplayer(100))
				.handler(new Handler())
				.build();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.ivImage:
			// The pager gets one-element image and description arrays and starts at index 0, which
			// is the only image.
			startActivity(new Intent(this, ImagePagerActivity.class)
					.putExtra("images", new String[]{data.get("img")})
					.putExtra("descrs", new String[]{""})
					.putExtra("image_index", 0));
			break;

		default:
			break;
		}
	}
}
