/*
 * Article detail page under the shared title bar. It fills the title, date and content views from
 * a serialized row map passed as "data". The image view is hidden when the row has no image, and
 * otherwise loads the row's image uri.
 */
package com.galdeto.xuesheng.js;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.xuesheng.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.Map;

import tech.fentalix.student.R;

/**
 * Shows one article row from JSMainActivity's "data" extra: title, date, content and, when "img"
 * is not empty, the image.
 */
public class JSNextActivity extends BaseActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_next_main);
		setTitle("文章详情");
		// The extra has to be a Serializable Map<String, String> with the keys title, date,
		// content and img; an absent value leaves the view's text empty.
		Map<String, String> data = (Map<String, String>) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.tvTitle)).setText(data.get("title"));
		((TextView) findViewById(R.id.tvDate)).setText(data.get("date"));
		((TextView) findViewById(R.id.tvContent)).setText(data.get("content"));
		ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
		String img = data.get("img");
		// Both null and the empty string count as having no image, so the view collapses instead
		// of showing a placeholder.
		if (img == null || img.equals("")) {
			ivImage.setVisibility(View.GONE);
		} else {
			// The launcher icon shows while loading and the error icon on failure. The image is
			// downsampled and cached on disk.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.ic_launcher)
					.showImageOnFail(R.drawable.ic_error).cacheOnDisk(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(img, ivImage, options);
		}
	}
}
