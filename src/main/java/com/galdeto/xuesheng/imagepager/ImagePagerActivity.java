/*
 * Full-screen swipeable image viewer. It reads image uris, optional captions and a start index
 * from the launching intent. A pager adapter inflates one zoomable page per uri and loads it with
 * the shared image loader. showInfo keeps the "n / total" counter and caption in step with the
 * selected page, both at start and on every page change.
 */
package com.galdeto.xuesheng.imagepager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import tech.fentalix.student.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Full-screen viewer for the "images" extra, starting at "image_index". Each page shows its entry
 * of the optional "descrs" extra and its position.
 */
public class ImagePagerActivity extends Activity {
	/**
	 * Set once from the intent extras; its length is the page count.
	 */
	private String[] images;
	private String[] descrs;
	private HackyViewPager pager;
	private TextView tvDescr, tvIndex;
	/**
	 * The global loader instance, so it must be configured before this page opens.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager);

		Bundle bundle = getIntent().getExtras();
		images = bundle.getStringArray("images");
		descrs = bundle.getStringArray("descrs");
		// If no index is given, the viewer starts at the first image.
		int pagerPosition = bundle.getInt("image_index", 0);
		// Pages without a uri show the empty icon and failed loads show the error icon. Each view
		// is cleared before loading, and images are downsampled and decoded as RGB_565 to save
		// memory.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_error)
				.resetViewBeforeLoading(true).cacheOnDisk(true)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		tvDescr = (TextView) findViewById(R.id.tvDescr);
		tvIndex = (TextView) findViewById(R.id.tvIndex);
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter());
		// The initial page is set before the listener is attached, so no onPageSelected fires for
		// it; showInfo is therefore called directly after this.
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showInfo(position);
			}
		});
		showInfo(pagerPosition);
	}

	private void showInfo(int position) {
		// The counter is one-based, so position 0 of 5 images shows "1 / 5".
		tvIndex.setText((position + 1) + " / " + images.length);
		// Captions are optional and may be fewer than the images; a page without one shows empty
		// text.
		String descr = descrs != null && position < descrs.length ? descrs[position] : null;
		tvDescr.setText(descr == null ? "" : descr);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated without being attached, because it is added to the container
			// explicitly further down.
			View imageLayout = getLayoutInflater().inflate(R.layout.item_pager_image, container, false);
			PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			// The spinner stays visible from the start of loading until the load succeeds or
			// fails.
			imageLoader.displayImage(images[position], imageView, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}
			});
			container.addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same view that instantiateItem returned.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page view itself serves as the pager's key object.
			return view == object;
		}
	}
}
