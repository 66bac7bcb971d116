/*
 * Shows records fetched page by page from the server for the stored student id. onCreate sends a
 * first request with id "0", and handler binds the returned entries, sorted by key, to the
 * adapter. onScroll tracks the last visible position. When scrolling stops on the footer,
 * onScrollStateChanged requests the rows after the last row's id using a message with what set to
 * 1. The handler appends those rows or, on an empty page, swaps the loading footer for the end
 * footer and stops paging.
 */
package com.galdeto.xuesheng.zybx;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import tech.fentalix.student.R;

public class ZYBXMainActivity extends BaseActivity implements OnScrollListener
{
	private ListView mListView;
	private ZYBXMainAdapter mAdapter;
	
	private View footer1;	//正在加载页脚
	private View footer2; 	//加载完毕无数据
	/**
	 * Built with id as its last parameter, given an empty value; each request appends an id
	 * directly after it.
	 */
	private String url = "";
	/**
	 * Set to false once a next-page response has no entries; no later scroll sends a request after
	 * that.
	 */
	private boolean isMoreData = true;
	private boolean isLoading;	//正在加载下一页
	private ProgressBar progress;
	/**
	 * Adapter position of the last visible row, footer included.
	 */
	private int lastItem;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zybx_list_main);
		setTitle("在园表现");
		setView();
		mAdapter = new ZYBXMainAdapter(this);
		url = URLTool.parse("stu_4.aspx", new String[]{"xsid",getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")},
				new String[]{"jkflag","1"},new String[]{"id",""});
		
		mListView.setOnScrollListener(this);
		// Added here, before handler calls setAdapter, because older ListView versions need
		// footers added before the adapter is set.
		mListView.addFooterView(footer1);
		progress.setVisibility(View.VISIBLE);
		new Thread()
		{
			public void run()
			{
				String jsonString = NetworkDataLoader.getStringResFromUrl(url+"0");
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	private void setView()
	{
		mListView = (ListView) findViewById(R.id.listA);
		footer1 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer1, null);
		footer1.setVisibility(View.GONE);
		footer2 = getLayoutInflater().inflate(R.layout.pull_to_refresh_listview_footer2, null);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()
	{
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			// A what of 1 marks a next-page response; the first load uses the default 0. Clearing
			// isLoading before the null check lets a later scroll try again after a failed
			// request.
			if(msg.what == 1)
				isLoading = false;
			String jsonStr = msg.getData().getString("jsonStr");
			if(jsonStr == null)
				Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
			else
			{
				Map<String,Object> map = CommonJSONParser.parse(jsonStr);
				
				// "List" maps keys to row maps. The keys are sorted by natural order so rows are
				// added in key order rather than in the map's iteration order.
				Map<String,Map<String,String>> data = (Map<String, Map<String, String>>) map.get("List");
				if(msg.what == 1)
				{
					if(!data.isEmpty())
					{
						Object[] key_arr = data.keySet().toArray();
						System.out.println(data.isEmpty());
						Arrays.sort(key_arr);
						for(Object key : key_arr)
							mAdapter.addData(data.get(key));
						footer1.setVisibility(View.GONE);
					}
					else
					{
						// An empty page ends paging: the loading footer is replaced by the end
						// footer and isMoreData stops further requests.
						isMoreData = false;
						mListView.removeFooterView(footer1);
						mListView.addFooterView(footer2);
					}
				}
				else
				{
					// First load: the adapter's contents are replaced and the adapter is attached
					// to the list.
					List<Map<String,String>> list = new ArrayList<Map<String,String>>();
					Object[] key_arr = data.keySet().toArray();
					Arrays.sort(key_arr);
					for(Object key : key_arr)
						list.add(data.get(key));
					mAdapter.bindData(list);
					mListView.setAdapter(mAdapter);
				}
				mAdapter.notifyDataSetChanged();
			}
			progress.setVisibility(View.GONE);
		}
	};
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) 
	{
		if(scrollState == OnScrollListener.SCROLL_STATE_IDLE)
		{
			// With 20 rows, the footer is at position 20. When lastItem reaches 20, the footer is
			// visible and the next page is requested, unless one is already on its way.
			if((lastItem == mAdapter.getCount()) && isMoreData && !isLoading)
			{
					isLoading = true;
					footer1.setVisibility(View.VISIBLE);
					// lastItem is the footer's position, so lastItem-1 is the last data row; its
					// "id" is sent with updownflag=-1. An empty list sends "0".
					final String id = mAdapter.getCount()==0?"0":mAdapter.getItem(lastItem-1).get("id");
					new Thread()
					{
						public void run()
						{ 
							String jsonString = NetworkDataLoader.getStringResFromUrl(url+id+"&updownflag=-1");
							System.out.println(url+id);
							Message msg = new Message();
							msg.what = 1;
							Bundle b =new Bundle();
							b.putString("jsonStr", jsonString);
							msg.setData(b);
							
							handler.sendMessage(msg);		
						}
					}.start();
			}
		}
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) 
	{
		// Example: with firstVisibleItem 12 and 9 visible rows, lastItem is 20, the footer's
		// position when the adapter holds 20 rows.
		lastItem = firstVisibleItem +visibleItemCount - 1;
	}

}
