/*
 * Shows a full-screen, four-page help guide. onCreate inflates the helper layout four times and
 * loads one drawable into each page through Universal Image Loader. On each page it marks the
 * indicator dot that matches the page, then collects the pages in pageViews. GuidePageAdapter
 * serves those prebuilt views by position, adding and removing them from the pager container. Only
 * the last page shows its button, and tapping it finishes the activity. Any exception during setup
 * is caught and printed, leaving whatever content had been set so far.
 */
package com.galdeto.xuesheng.sz;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

import tech.fentalix.student.R;

public class ViewPagerActivity extends Activity implements View.OnClickListener {
	
	private  ViewGroup main;
	private ArrayList<View> pageViews;
	private ImageView ivImage;
	private ImageView ivImageFlag1;
	private ImageView ivImageFlag2;
	private ImageView ivImageFlag3;
	private ImageView ivImageFlag4;
	private ImageView ivImageBtn;
	private LayoutInflater inflater;
	private ViewPager viewPager;

	    @Override  
	    protected void onCreate(Bundle savedInstanceState) {  
	        try {  
	        super.onCreate(savedInstanceState);  
	        // Must come before setContentView, or the framework throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // This content is replaced by main below; main is a separate inflation of the same
	        // layout.
	        setContentView(R.layout.helpermain);
	        inflater = getLayoutInflater(); 
	        pageViews = new ArrayList<View>();  
	        // Inflated without a parent; its pager is looked up later and it becomes the content
	        // view.
	        main = (ViewGroup)inflater.inflate(R.layout.helpermain, null);
			// Builds options, which the displayImage calls below do not pass.
			initOption();
          
	        // No parent is given because the adapter attaches each page to the pager container
	        // itself.
	        View view =inflater.inflate(R.layout.helper, null); 
	        // The view fields are reassigned for each page, so after onCreate they point at the
	        // fourth page's widgets.
	        ivImage = (ImageView)view.findViewById(R.id.ivImage);
	        ivImageFlag1= (ImageView)view.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2= (ImageView)view.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3= (ImageView)view.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4= (ImageView)view.findViewById(R.id.ivImageFlag4);
	        ivImageBtn= (ImageView)view.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://" + R.drawable.help_page_1,ivImage);  
	        // The focused dot marks page 1 of 4; each later page moves the focus one dot to the
	        // right.
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(view);
	        
	        View view2 = inflater.inflate(R.layout.helper, null);  
	        ivImage = (ImageView)view2.findViewById(R.id.ivImage);
	        ivImageFlag1= (ImageView)view2.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2= (ImageView)view2.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3= (ImageView)view2.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4= (ImageView)view2.findViewById(R.id.ivImageFlag4);
	        ivImageBtn= (ImageView)view2.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://" + R.drawable.help_page_2,ivImage);  
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(view2);
	        
	        View view3 = inflater.inflate(R.layout.helper, null);  
	        ivImage = (ImageView)view3.findViewById(R.id.ivImage);
	        ivImageFlag1= (ImageView)view3.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2= (ImageView)view3.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3= (ImageView)view3.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4= (ImageView)view3.findViewById(R.id.ivImageFlag4);
	        ivImageBtn= (ImageView)view3.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://" + R.drawable.help_page_3,ivImage); 
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag);
	        // Page 3's button gets the listener but is made invisible next, and invisible views do
	        // not receive taps.
	        ivImageBtn.setOnClickListener(this);
	        ivImageBtn.setVisibility(View.INVISIBLE);
	        pageViews.add(view3);
	        
	        View view4 = inflater.inflate(R.layout.helper, null);  
	        ivImage = (ImageView)view4.findViewById(R.id.ivImage);
	        ivImageFlag1= (ImageView)view4.findViewById(R.id.ivImageFlag1);
	        ivImageFlag2= (ImageView)view4.findViewById(R.id.ivImageFlag2);
	        ivImageFlag3= (ImageView)view4.findViewById(R.id.ivImageFlag3);
	        ivImageFlag4= (ImageView)view4.findViewById(R.id.ivImageFlag4);
	        ivImageBtn= (ImageView)view4.findViewById(R.id.ivImageBtn);
	        imageLoader.displayImage("drawable://" + R.drawable.help_page_4,ivImage);  
	        ivImageFlag1.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag2.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag3.setBackgroundResource(R.drawable.help_flag);
	        ivImageFlag4.setBackgroundResource(R.drawable.help_flag_focused);
	        ivImageBtn.setOnClickListener(this);
	        // This is the only visible button, so finishing is possible only from the last page.
	        ivImageBtn.setVisibility(View.VISIBLE);
	        pageViews.add(view4);
	        
	        // The pager lives in main, which is why main must become the content view for the
	        // pages to appear.
	        viewPager = (ViewPager)main.findViewById(R.id.helperviewpager);  
	        setContentView(main);
	        viewPager.setAdapter(new GuidePageAdapter());  
	        viewPager.setOnPageChangeListener(new GuidePageChangeListener());  
	        } catch (Exception e) {
	            e.printStackTrace();
	        } 
	    }  
	    
	    /**
	     * Every callback is empty; each page already carries its own dot state, so nothing changes
	     * when a page is selected.
	     */
	    class GuidePageChangeListener implements ViewPager.OnPageChangeListener{  
	    
	        @Override  
	        public void onPageScrollStateChanged(int arg0) {  
	        }  
	    
	        @Override  
	        public void onPageScrolled(int arg0, float arg1, int arg2) {  
	        }  
	    
	        @Override  
	        public void onPageSelected(int arg0) {  
	        }  
	        
	    }  
	    
	    class GuidePageAdapter extends PagerAdapter{  
	    	
		      
	        @Override  
	        public int getCount() {  
	            // Always 4, the number of pages added in onCreate.
	            return pageViews.size();  
	        }  
	    
	        @Override  
	        public boolean isViewFromObject(View view, Object object) {  
	            // Matches by identity because instantiateItem returns the page view itself as the
	            // key.
	            return view==object;  
	        }  
	        
	        @Override
	        public int getItemPosition(Object object) {
	            // The default reports POSITION_UNCHANGED, so pages are never moved or dropped on
	            // notifyDataSetChanged.
	            return super.getItemPosition(object);

	        }

	        @Override  
	        public void destroyItem(ViewGroup container, int position, Object object) { 
	            // The view stays in pageViews for later reuse. It has to leave the container here
	            // because a view can have only one parent when it is added again.
	            container.removeView(pageViews.get(position));  
	        }  
	    
	        @Override  
	        public Object instantiateItem(ViewGroup container, int position) { 
	            // Adds the prebuilt page and returns that same view as the key checked by
	            // isViewFromObject.
	            container.addView(pageViews.get(position));  
	            return pageViews.get(position);  
	        }  
	    
	        @Override  
	        public void restoreState(Parcelable arg0, ClassLoader arg1) {  
	    
	        }  
	    
	        /**
	         * Nothing is saved, and restoreState ignores its input, so the pager position is not
	         * kept by the adapter.
	         */
	        @Override  
	        public Parcelable saveState() {  
	            return null;  
	        }  
	    
	        @Override  
	        public void startUpdate(ViewGroup container) {  
	            super.startUpdate(container);  
	        }  
	    
	        @Override  
	        public void finishUpdate(ViewGroup container) {  
	            super.finishUpdate(container);  
	        }  
	    }
	    
	    
	    @Override
		public void onClick(View v) {
	    	// All four pages share the ivImageBtn id, so a tap on any visible one closes the
	    	// guide.
	    	switch (v.getId()) {
			case R.id.ivImageBtn:
				finish();
				break;
			}
			return;
		}
	    /**
	     * displayImage needs this singleton to have been initialised with a configuration before
	     * onCreate, or it throws.
	     */
	    protected ImageLoader imageLoader = ImageLoader.getInstance();
		DisplayImageOptions options;
		/**
		 * Builds the options. An empty or failed URI shows ic_empty, and the view is cleared
		 * before loading. Images are cached on disk but not in memory, and EXIF orientation is
		 * honoured. Decoding uses an integer sample size and RGB_565, which takes 2 bytes per
		 * pixel instead of 4. The second displayer call replaces the first, giving a 100 ms
		 * fade-in. The Handler is created on the main thread.
		 */
		private void initOption() {
			options = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.ic_empty)// 设置图片Uri为空或是错误的时候显示的图片  
					.showImageOnFail(R.drawable.ic_empty) //设置图片加载或解码过程中发生错误显示的图片  
					.resetViewBeforeLoading(true)
					.cacheInMemory(false)
					.cacheOnDisk(true)
					.considerExifParams(true)
					.imageScaleType(ImageScaleType.IN_SAMPLE_INT) // 用来设置图片解码配置
					.bitmapConfig(Bitmap.Config.RGB_565)
					.displayer(new SimpleBitmapDisplayer())
					.displayer(new FadeInBitmapDisplayer(100))// 图片加载好后渐入的动画时间  
					.handler(new Handler())
					.build();
		}
}
