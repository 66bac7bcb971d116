/*
 * Loads one JSON list from stu_10_2.aspx for the stored student id on a worker thread and shows it
 * in a ListView. The thread hands the raw string, which is null on failure, to the handler in a
 * Bundle under jsonStr. On the main thread, the handler orders the List entries by sorted key and
 * binds them to YJHDInfoAdapter, which puts its own title row in front.
 */
package com.galdeto.xuesheng.yjhd;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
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

public class YJHDInfoActivity extends BaseActivity{
	
	//操作地址
	private String url = "";
	
	private YJHDInfoAdapter mAdapter; 
	private ListView mListView;
	private ProgressBar progress;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yjhd_tj_list_main);
		setTitle("获奖详情");
		setView();
		mAdapter = new YJHDInfoAdapter(this);
		url = URLTool.parse("stu_10_2.aspx", new String[]{"xsid", this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")}, new String[]{"jkflag","1"});
		progress.setVisibility(View.VISIBLE);
		// The message carries no what code, because this handler receives only this one kind of
		// reply.
		new Thread(){

			@Override
			public void run() {
				String jsonString = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle b =  new Bundle();
				b.putString("jsonStr", jsonString);
				msg.setData(b);
				handler.sendMessage(msg);
			}
			
		}.start();
		
	}
	
	private void setView() {
		mListView = (ListView) findViewById(R.id.list1);
		progress = (ProgressBar) findViewById(R.id.progress);
	}
	
	/**
	 * Initialized with the instance, before onCreate runs, so the handler exists by the time the
	 * worker thread posts to it.
	 */
	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle b = msg.getData();
			String jsonStr = b.getString("jsonStr");
			if (jsonStr == null) {
				Toast.makeText(YJHDInfoActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
            }else {
           	 	CommonJSONParser jsp = new CommonJSONParser();
           	 	Map<String, Object> map = jsp.parse(jsonStr);
           	 	Map<String, Map<String, String>> map2 = (Map<String, Map<String, String>>) map.get("List");
           	 	List<Map<String, String>> list = new ArrayList<Map<String, String>>();
           	 	
           	 	// Sorting the string keys fixes the row order: keys info01, info00 become rows
           	 	// info00, then info01.
           	 	Object[] key_arr = map2.keySet().toArray();
				Arrays.sort(key_arr);
				for (Object key : key_arr) {
					list.add(map2.get(key));
				}
				
				// bindData inserts a title row at index 0 of this same list before it is attached
				// to the view.
				mAdapter.bindData(list);
				mListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
            }
			progress.setVisibility(View.GONE);
        }
        
    };
}
