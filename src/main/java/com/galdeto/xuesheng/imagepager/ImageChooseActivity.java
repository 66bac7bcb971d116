/*
 * Full-screen pager for browsing a set of image URLs and ticking some of them, within a limit, to
 * return to the caller. onCreate reads the URL array, start index and a map of already chosen
 * pages from the extras, or from saved state. It then wires the checkbox, the submit button and
 * the page listener around shared fields: currentPos tracks the visible page, and map holds chosen
 * entries keyed by page index. Both the submit button and the back key return that map as the
 * "map" result with RESULT_OK. Images load per page through the universal image loader, using the
 * options built in initImageLoader.
 */
package com.galdeto.xuesheng.imagepager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.picupload.Bimp;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.Serializable;
import java.util.Map;

import tech.fentalix.student.R;

import uk.co.senab.photoview.PhotoView;

@SuppressLint("UseSparseArrays")
public class ImageChooseActivity extends Activity {
	private static final String STATE_POSITION = "STATE_POSITION";
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	HackyViewPager pager;
	Button btnSubmit;
	/**
	 * Index of the visible page; the checkbox listener uses it to decide which entry to add or
	 * remove.
	 */
	int currentPos;
	CheckBox cbCheckBox;
	/**
	 * Count shown on the button; it starts from map.size() and is adjusted by each tick and
	 * untick.
	 */
	int currentCount = 0;
	int maxCount;
	TextView tvHint;
	String imgUrl;
	Map<Integer, String> map;
	PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ac_image_pager_2);

		// Must run before the adapter is created because instantiateItem reads options.
		initImageLoader(this);

		tvHint = (TextView) findViewById(R.id.textHint);
		cbCheckBox = (CheckBox) findViewById(R.id.cbChecked);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
		final Bundle bundle = getIntent().getExtras();
		final String[] imgurls=bundle.getStringArray(IMAGES);
		// This is the number of slots left. For example, a maxCount extra of 9 with 3 entries
		// already in Bimp.photoPaths allows 6 picks.
		maxCount = bundle.getInt("maxCount") - Bimp.photoPaths.size();
		int pagerPosition = bundle.getInt(IMAGE_POSITION, 0);
		map = (Map<Integer, String>) bundle
				.getSerializable("map");
		// After recreation, the saved position and map replace the ones from the extras, so ticks
		// made before a rotation survive.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
			map = (Map<Integer, String>) savedInstanceState.getSerializable("map");
		}
		currentPos = pagerPosition;
		imgUrl = imgurls[pagerPosition];
		// Reflects whether the starting page is already chosen.
		cbCheckBox.setChecked(map.get(currentPos) != null);
		btnSubmit.setText("已选" + map.size() + "/" + maxCount);
		currentCount = map.size();
		// The hint is one-based: page index 0 of 5 URLs reads "1 / 5".
		tvHint.setText((pagerPosition + 1) + " / " + imgurls.length);
		cbCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cbCheckBox.isChecked()) {
					// The limit is checked against map.size(). With maxCount 6 and six entries
					// already chosen, the tick is undone and a toast names the limit.
					if (map.size() < maxCount) {
						// Stores the URL without its first six characters, keyed by page index, so
						// paging back finds the tick by position.
						map.put(currentPos, imgurls[currentPos].substring(6));
						currentCount++;
						btnSubmit.setText("已选" + currentCount + "/" + maxCount);
					} else {
						Toast.makeText(getApplicationContext(),
								"最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
						cbCheckBox.setChecked(false);
					}
				} else {
					// Unticking removes by position, because the key is the page index rather than
					// the URL.
					map.remove(currentPos);
					currentCount--;
					btnSubmit.setText("已选" + currentCount + "/" + maxCount);
				}
			}
		});
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("map", (Serializable) map);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		pager = (HackyViewPager) findViewById(R.id.pager);
		pager.setAdapter(new ImagePagerAdapter(imgurls, this));
		pager.setCurrentItem(pagerPosition);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				System.out.println(position);
				currentPos = position;
				// One checkbox serves every page, so it is resynced with the new page's selection
				// state.
				cbCheckBox.setChecked(map.get(position) != null);
				tvHint.setText((position + 1) + " / " + imgurls.length);
				setImgUrl(imgurls[position]);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				System.out.println(arg0);
			}
		});
	}

	protected void setImgUrl(String string) {
		imgUrl = string;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled like submit: the current map is returned with RESULT_OK instead of
		// cancelling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			Intent intent = new Intent();
			intent.putExtra("map", (Serializable) map);
			setResult(RESULT_OK, intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public void initImageLoader(final Context context) {
		// Images are cached on disk but not in memory, and are decoded as RGB_565 with integer
		// subsampling, which keeps large photos small in memory. Empty URIs show ic_empty.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ic_empty).resetViewBeforeLoading(true)
				.cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new SimpleBitmapDisplayer())
				.displayer(new FadeInBitmapDisplayer(100))
				.handler(new Handler()).build();
	}

	DisplayImageOptions options;

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Saves the page and the selection so that onCreate can restore them.
		outState.putInt(STATE_POSITION, pager.getCurrentItem());
		outState.putSerializable("map", (Serializable) map);
	}

	private class ImagePagerAdapter extends PagerAdapter {

		private String[] images;
		private LayoutInflater inflater;
		private Context mContext;

		ImagePagerAdapter(String[] images, Context context) {
			this.images = images;
			this.mContext = context;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return images.length;
		}

		@Override
		public Object instantiateItem(ViewGroup view, int position) {
			// Each page gets a fresh layout with a zoomable PhotoView and its own spinner. The
			// listener shows the spinner while loading and hides it on success or failure.
			View imageLayout = inflater.inflate(R.layout.item_pager_image,
					view, false);
			PhotoView imageView = (PhotoView) imageLayout
					.findViewById(R.id.image);
			final ProgressBar spinner = (ProgressBar) imageLayout
					.findViewById(R.id.loading);

			imageLoader.displayImage(images[position], imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							spinner.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
							String message = null;
							// Failure types are mapped to short messages that are shown as a
							// toast.
							switch (failReason.getType()) {
							case IO_ERROR:
								message = "网络链接失败";
								break;
							case DECODING_ERROR:
								message = "图片不能被解析";
								break;
							case NETWORK_DENIED:
								message = "下载被拒绝";
								break;
							case OUT_OF_MEMORY:
								message = "内存不足";
								break;
							case UNKNOWN:
								message = "未知错误";
								break;
							}
							Toast.makeText(ImageChooseActivity.this, message,
									Toast.LENGTH_SHORT).show();

							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							spinner.setVisibility(View.GONE);
						}
					});

			((ViewPager) view).addView(imageLayout, 0);
			// The layout itself is the page key, which isViewFromObject compares against and
			// destroyItem removes.
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
