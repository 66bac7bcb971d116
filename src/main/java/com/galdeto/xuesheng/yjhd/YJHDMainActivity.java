/*
 * Shows an activity description fetched from stu_10.aspx, with one button opening YJHDPostActivity
 * and one opening YJHDInfoActivity. A worker thread posts the raw reply under the key content to
 * the handler. On the main thread, the handler puts the memo of the List entry info00 into the
 * text view. A failed fetch replaces both buttons' click listeners with an error toast, and a
 * reply without info00 disables the add button.
 */
package com.galdeto.xuesheng.yjhd;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.Map;

import tech.fentalix.student.R;

public class YJHDMainActivity extends BaseActivity {

    private TextView tvContent;
    private Button btnAdd, btnInfo;
    private ProgressBar progress;
    
    // 操作地址
    private String url;
    
    /**
     * Reads the reply under the content key, which must match the key the thread in onCreate
     * writes.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            String jsonStr = b.getString("content");
            if (jsonStr == null) {
            	Toast.makeText(YJHDMainActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
            	// These listeners replace the ones set in setView. After a failed load, the
            	// buttons no longer open the next screens; they only repeat the error toast.
            	btnAdd.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(YJHDMainActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
					}
				});
            	btnInfo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Toast.makeText(YJHDMainActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
					}
				});
            }else {
            	CommonJSONParser jsp = new CommonJSONParser();
            	Map<String, Object> map = jsp.parse(jsonStr);
            	// Only the info00 entry is read. A null memo leaves the text view's existing text
            	// in place.
            	if (((Map<String, Map<String,String>>)map.get("List")).get("info00") != null) {
            		String content = ((Map<String, Map<String,String>>)map.get("List")).get("info00").get("memo");
                	if (content != null) {
                		tvContent.setText(content);
                	}
				}else {
					Toast.makeText(YJHDMainActivity.this.getApplicationContext(), "该园目前没有有奖活动", Toast.LENGTH_SHORT).show();
					// Only the add button is disabled; the info button still opens the results
					// list.
					btnAdd.setEnabled(false);
				}
            	
            }
            
            progress.setVisibility(View.GONE);
        }
        
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yjhd_yjdc_main);
        setTitle("有奖活动");
        setView();
        
        // 访问后台地址
        url = URLTool.parse("stu_10.aspx", new String[]{"xsid", this.getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")}, new String[]{"jkflag","1"});
        progress.setVisibility(View.VISIBLE);
        new Thread(){

			@Override
			public void run() {
				String content = NetworkDataLoader.getStringResFromUrl(url);
				Message msg = new Message();
				Bundle b = new Bundle();
				b.putString("content", content);
				msg.setData(b);
				handler.sendMessage(msg);
			}
        	
        }.start();
        
    }
    
    private void setView() {
    	tvContent = (TextView) findViewById(R.id.textView1);
    	btnAdd = (Button) findViewById(R.id.button1);
    	// Both buttons route to this activity's onClick until a failed load replaces their
    	// listeners.
    	btnAdd.setOnClickListener(this);
        btnInfo = (Button) findViewById(R.id.btnSubmit);
        btnInfo.setBackgroundResource(R.drawable.button_title_yes);
        btnInfo.setVisibility(View.VISIBLE);
        btnInfo.setOnClickListener(this);
        progress = (ProgressBar) findViewById(R.id.progress);
    }
    
    @Override
    public void onClick(View v) {
        // The base class handles the click first, then the switch below picks the screen to open
        // by view id.
        super.onClick(v);
        switch (v.getId()) {
		case R.id.button1:
			startActivity(new Intent(this, YJHDPostActivity.class));
			break;
		case R.id.btnSubmit:
			startActivity(new Intent(this, YJHDInfoActivity.class));
			break;
		}
    }

}
