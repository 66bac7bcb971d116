/*
 * Shows one class's header (name, intro, counts, icon) from the map passed in the "data" extra and
 * lists the class's posts, fetching pages from a server on background threads. Each thread posts
 * its JSON reply to the one handler, tagged by msg.what: 0 for the first page from onCreate, 1 for
 * a next page after scrolling to the footer, and 2 for a pull-to-refresh. The handler parses the
 * "data" array, binds or appends rows in JYGYNextAdapter, and swaps the loading footer for the end
 * footer when a page brings nothing new. Tapping a row opens JYGYShowActivity with that row's map.
 */
package com.galdeto.xuesheng.jygy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.picupload.PublishedActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.ExtendedListView;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class JYGYNextActivity extends BaseActivity implements ExtendedListView.OnRefreshListener,AbsListView.OnScrollListener,AdapterView.OnItemClickListener{

	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * url is built once in onCreate, and every request appends a starting id straight onto it. js
	 * keeps the raw text of the last reply taken in, so the handler can tell a repeated reply from
	 * new data.
	 */
	private String url,js,typeflag;
	private ImageView ivIcon;
	private TextView tvClass,tvInfo,tvPost,tvReply;
	private Button btnAdd;
	private ExtendedListView mListView;
	/**
	 * Set by onScroll and compared with the adapter count to tell when the footer row has come
	 * into view.
	 */
	private int lastItem;
	/**
	 * footer1 shows while a next page loads and footer2 replaces it once the end is reached; only
	 * one of them is attached at a time.
	 */
	private View footer1,footer2;
	/**
	 * isRefreshable is true only while position 0 is the first visible row. isMoreData turns false
	 * after an empty or repeated page. isLoading is true from a next-page request until its reply.
	 */
	private boolean isRefreshable=true,isMoreData=true,isLoading;
	private JYGYNextAdapter mAdapter;
	private Map<String, String> data;
	private ProgressBar progress;
	private String addFlag,classid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jygy_next_list_main);
		setTitle("班级详情");
		
		// The extra must be a Map carrying classid, addflag, classname, title, peoplecount,
		// replycount and t_img, because all of them are read below.
		data = (Map<String, String>) getIntent().getSerializableExtra("data");
		// xjid comes from "xsid" in the "info" preferences, or is empty if that is not set. artid
		// is the last pair, and each request appends its starting id after it, for example "0" for
		// the first page.
		url=URLTool.parse("new/stu_3_1.aspx", new String[]{"classid",data.get("classid")},new String[]{"xjid",getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")},
				new String[]{"xjflag","1"},new String[]{"artid",""});
		setView();
		classid = data.get("classid");
		Log.e("6666666", classid);
		mListView = (ExtendedListView) findViewById(R.id.list1);
		mListView.setOnItemClickListener(this);
		mListView.setOnScrollListener(this);
		mListView.setonRefreshListener(this);
		// footer1 is attached now but stays hidden (GONE from setView) until a next page is
		// requested.
		mListView.addFooterView(footer1);
		mAdapter = new JYGYNextAdapter(this);
		progress.setVisibility(View.VISIBLE);
		addFlag=data.get("addflag");
		// The add button shows only when addflag is "1". It opens PublishedActivity with type 2
		// and this class's id.
		if(addFlag.equals("1")){
			btnAdd.setVisibility(View.VISIBLE);
			btnAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					startActivity(new Intent(JYGYNextActivity.this,PublishedActivity.class).putExtra("type", 2).putExtra("imagePath", "").putExtra("path", "")
							.putExtra("titlt", "").putExtra("starflag", "1").putExtra("classid", classid));
				}
			});
		}
		
		tvClass.setText(data.get("classname"));
		tvInfo.setText(data.get("title"));
		tvPost.setText(data.get("peoplecount"));
		tvReply.setText(data.get("replycount"));
		
		initImageLoader(this);
		// Uses the options that initImageLoader has just built, so the call order matters.
		imageLoader.displayImage(data.get("t_img"), ivIcon, options);
		
		new Thread(){
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url + "0");
				Message msg = new Message();
				@SuppressWarnings("static-access")
				Bundle bundle = new Bundle();
				// Storing the first page in js means a later refresh that returns the same text
				// reports that there are no new posts.
				js=jsonString;
				bundle.putString("jsonStr", jsonString);
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
		
	}
	
	private void setView(){
		tvClass = (TextView) findViewById(R.id.className);
		tvInfo = (TextView) findViewById(R.id.classJs);
		tvPost = (TextView) findViewById(R.id.ztText);
		tvReply = (TextView) findViewById(R.id.htText);
		ivIcon=(ImageView) findViewById(R.id.touxiang);
		footer1 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer2, null);
		btnAdd = (Button) findViewById(R.id.btnSubmit);
		btnAdd.setBackgroundResource(R.drawable.button_title_add);
		progress=(ProgressBar) findViewById(R.id.progress);
	}
	
	
	
	
	/**
	 * Options for the class icon: a 1000 ms delay, no memory or disk caching, and fallback
	 * drawables for an empty URI or a failed load.
	 */
	DisplayImageOptions options;//图片显示选项
	/**
	 * 初始化图片显示选项
	 */
	public void initImageLoader(Context context) {

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
		.showImageOnFail(R.drawable.ic_error) // resource or drawable
		.resetViewBeforeLoading(true)
		.delayBeforeLoading(1000)
		.cacheInMemory(false) // default
		.cacheOnDisk(false) // default
		.considerExifParams(false) // default
		.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // default
		.bitmapConfig(Bitmap.Config.ARGB_8888) // default
		.displayer(new SimpleBitmapDisplayer()) // default
		.handler(new Handler())
		.build();
	}
	
	
	//item点击
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		
		// This local map shadows the activity's data field. It is the tapped row's own map, which
		// is passed on whole as the "data" extra.
		Map<String, String> data=(Map<String, String>) parent.getItemAtPosition(position);
		// The footer rows carry no data.
		if(data==null){
			return;
		}
		String s_id = data.get("id");
		String s_title = data.get("title");
		typeflag = data.get("typeflag");
		//可在此区分文字 视频 音频，跳转到不同Activity
		startActivity(new Intent(JYGYNextActivity.this,JYGYShowActivity.class)
		.putExtra("id", s_id).putExtra("title", s_title).putExtra("addFlag", addFlag).putExtra("classid", classid).putExtra("typeflag", typeflag)
		.putExtra("data", (Serializable) data));
		
		//将该条目标记为已读
		mAdapter.removeItemRedflag(position-1);
		// The list position is one ahead of the adapter row, so position-1 marks the tapped row as
		// read, and this redraw then hides its red badge.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// lastItem equals the adapter count only when the footer row is on screen. isMoreData
		// stops further requests once the end has been reached, isLoading while a page is on its way.
		if(scrollState==SCROLL_STATE_IDLE&&lastItem==mAdapter.getCount()&&isMoreData&&!isLoading){
			// isLoading is set on the UI thread before the thread starts, so a second idle event
			// during the fetch sends no duplicate request.
			isLoading=true;
			footer1.setVisibility(View.VISIBLE);
			// The id is "0" for an empty adapter and otherwise the id of the last adapter row. For
			// example, with 10 rows the footer makes lastItem 10, so the id of row 9 is sent with
			// updownflag=1.
			final String id = mAdapter.getCount() == 0 ? "0" : mAdapter.getItem(lastItem -1).get("id");
			new Thread(){
				public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(url + id+"&updownflag=1");
					System.out.println(url + id);
					Message msg = new Message();
					msg.what=1;
					@SuppressWarnings("static-access")
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					handler.sendMessage(msg);
				};
			}.start();
		}
		// Passes on the top-of-list state recorded by onScroll.
		mListView.setIsRefershable(isRefreshable);
	}

	/** 
	 * 向网络申请数据应该被放到非UI主线程中处理，这里先采用了Handler方式，也可以用AsyncTask方式。
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			// Paging is unlocked and the footer hidden before parsing, so even a failed reply does
			// not block later page loads.
			if(msg.what==1){
				isLoading=false;
				footer1.setVisibility(View.GONE);
			}
			String jsonStr= msg.getData().getString("jsonStr");
			if(jsonStr==null){
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			}else{
				CommonJSONParser parser=new CommonJSONParser();
				  /** 
		         * 对“data”项的解析，在json字符串中，“data”后跟的是一个JSONArray数据，里面包括多组键-值对。
		         * 这里利用了CommonJSONParser类提供的parse()方法进行解析，取出的“data”项为List<Map<String, String>>对象。
		         * */
				List<Map<String, String>> data=(List<Map<String, String>>) parser.parse(jsonStr).get("data");
				

				if(msg.what==1){
					// A page counts as new only when it is non-empty and its text differs from js.
					// Otherwise the end is reached, footer2 replaces footer1, and isMoreData stops
					// any further page requests.
					if(!data.isEmpty()&&!jsonStr.equals(js)){
						System.out.println(data.isEmpty());
						js=jsonStr;
						for(int i =0;i<data.size();i++){
							mAdapter.addData(data.get(i));
						}
						footer1.setVisibility(View.GONE);
					}else{
						isMoreData=false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
					}
				}else if(msg.what==2){
					// Identical text means nothing changed, and only a toast is shown. Otherwise
					// the list is replaced by the fresh first page.
					if(!jsonStr.equals(js)){
						js=jsonStr;
						mAdapter.bindData(data);
						mListView.setAdapter(mAdapter);
						// The list starts again from the first page, so paging does too.
						if(!isMoreData){
							isMoreData=true;
							mListView.removeFooterView(footer2);
							mListView.addFooterView(footer1);
						}
						Toast.makeText(getApplicationContext(), "更新成功", Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(getApplicationContext(), "没有新帖子", Toast.LENGTH_SHORT).show();
					}
				}else{
					// First load (what 0): the data is bound without a duplicate check, and the
					// adapter is attached to the list here or on a refresh.
					mAdapter.bindData(data);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
			// Runs after every reply, failed ones too, so the pull-to-refresh header resets
			// whichever request produced it.
			mListView.onRefreshComplete();
			progress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
		// Example: first 0 and visible 12 give 10, which equals the count of a 10-row adapter only
		// when the last visible row is the footer.
		lastItem=firstVisibleItem+visibleItemCount-2;
		if(firstVisibleItem==0){
			isRefreshable=true;
		}else{
			isRefreshable=false;
		}
	}

	@Override
	public void onRefresh() {
		// A refresh re-fetches the first page with id "0", like onCreate, but tags the reply as
		// what 2.
		new Thread(){
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url + "0");
				@SuppressWarnings("static-access")
				Message msg = new Message();
				@SuppressWarnings("static-access")
				Bundle bundle = new Bundle();
				bundle.putString("jsonStr", jsonString);
				msg.what=2;
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
		
	}


}
