/*
 * Shows a page of text fetched from the server. onCreate builds the request URL, shows the
 * progress bar and starts a background thread that fetches the response. The thread hands the raw
 * string to the handler in a Message bundle under the key "content". The handler parses it as
 * JSON, walks List, then info00, then content, and puts the text in the view.
 */
package com.galdeto.xuesheng.sz;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galdeto.xuesheng.BaseActivity;
import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import java.util.Map;

import tech.fentalix.student.R;

public class DesprictionActivity extends BaseActivity {
	 private TextView tvContent;
	 private ProgressBar progress;
	 private String url;

	 @Override
     protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.sz_gywm_main);
	    	setTitle("关于我们");
	        // Must run before the progress bar is used below, since it is what assigns the
	        // progress field.
	        setView();
	        
	        url=URLTool.parse("http://www.app.example:8000/", "jk/galdeto_jj.aspx", new String[][]{{"jkflag","1"}});
	        progress.setVisibility(View.VISIBLE);
			// 开辟线程联网
			new Thread() {
				public void run() {
					String content = NetworkDataLoader.getStringResFromUrl(url);
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}.start();
	 }
		@SuppressLint("HandlerLeak")
		private Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				String result = msg.getData().getString("content");
				if (result == null)
					Toast.makeText(DesprictionActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
				else {
					CommonJSONParser parser = new CommonJSONParser();
					Map data = parser.parse(result);
					// Each level is checked for null, so a missing "List" or "info00" falls
					// through to the failure toast instead of throwing.
					Map list = data == null ? null : (Map) data.get("List");
					Map info = list == null ? null : (Map) list.get("info00");
					if (info == null)
						Toast.makeText(DesprictionActivity.this.getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
					else
						tvContent.setText((String) info.get("content"));
				}
				// Reached on every path, so the spinner is hidden after both success and failure.
				progress.setVisibility(View.GONE);
				return;
			}
		};
	    private void setView() {
	    	tvContent = (TextView)findViewById(R.id.id1);
 	        progress = (ProgressBar)findViewById(R.id.progress);
	    }
}
