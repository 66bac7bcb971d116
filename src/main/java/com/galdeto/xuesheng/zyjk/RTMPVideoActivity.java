/*
 * Plays the stream whose address arrives in the "url" extra and, while it plays, asks the server
 * once a minute whether watching may go on. Each check runs on a worker thread and posts the raw
 * reply to the handler on the main thread. The handler either schedules the next check 60 seconds
 * later or shows a toast and finishes the screen. The shared isLive flag ends that chain once
 * onStop or onDestroy releases playback.
 */
package com.galdeto.xuesheng.zyjk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.galdeto.xuesheng.utils.CommonJSONParser;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;
import com.galdeto.xuesheng.widget.media.IjkVideoView;

import java.util.Map;

import tech.fentalix.student.R;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class RTMPVideoActivity extends Activity {
	
	private IjkVideoView mVideoView;
	private View mBufferingIndicator;
	/**
	 * The min parameter is left empty here, and each request appends "1" to this string.
	 */
	private String url;
	/**
	 * Cleared when onStop releases the player, and in onDestroy, so that a pending one-minute
	 * callback starts no further check once nothing plays. Background play keeps it, and the checks.
	 */
	private boolean isLive = true;
	/**
	 * Set before the activity stops, so onStop releases the player instead of moving it to the
	 * background.
	 */
	private boolean mBackPressed = false;

	private String mVideoPath;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        mVideoView = (IjkVideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);
        
		Bundle b = getIntent().getExtras();
		// Assumes the extras and the "url" key exist. trim drops spaces around the stream address.
		String path = b.getString("url").trim();
        url = URLTool.parse("stu_8_1.aspx", new String[]{"xsid", getSharedPreferences("info", MODE_PRIVATE).getString("xsid", "")},
        		new String[]{"jkflag","1"},
        		new String[]{"min",""});
        
        System.out.println("path:" + path);
        
        if (!TextUtils.isEmpty(path)) {
        	mVideoPath = path;
        }
        
        // An empty address only shows a toast. Playback setup below still runs.
        if (TextUtils.isEmpty(mVideoPath)) {
            Toast.makeText(getApplicationContext(), "视频地址不正确", Toast.LENGTH_SHORT).show();
        }
        
		IjkMediaPlayer.loadLibrariesOnce(null);
		IjkMediaPlayer.native_profileBegin("libijkplayer.so");

        mVideoView.setVideoPath(mVideoPath);
        mVideoView.requestFocus();
        mVideoView.start();
        
        // The first check starts together with playback. Later ones are chained from the handler.
        new CalcAsyncTask().execute();

        mVideoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    System.out.println("Start Buffering");
                    mBufferingIndicator.setVisibility(View.VISIBLE);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    System.out.println("Buffering complete");
                    mBufferingIndicator.setVisibility(View.GONE);
                    break;
                }
                return false;
            }
        });
    }
    
    
    @Override
    public void onBackPressed() {
        mBackPressed = true;
        
        super.onBackPressed();
    }
    
    //处理返回键与HOME键
    @Override
    protected void onStop() {
        
        super.onStop();
        
        // If Home or another screen covers this one and background play is enabled, the stream
        // stays alive. After Back, or with background play off, the stream is stopped and
        // released.
        if(!mBackPressed && mVideoView.isBackgroundPlayEnabled()) {
       	    mVideoView.enterBackground();
        } else {
        	mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
            isLive = false;
        }
        IjkMediaPlayer.native_profileEnd();
    }
    
    @Override
    protected void onDestroy() {
    	
    	super.onDestroy();
    	
    	isLive = false;
    	// A refused check finishes the screen; a stream still playing in the background ends here.
    	mVideoView.stopBackgroundPlay();
    }
    
    
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {

    	@Override
    	public void handleMessage(Message msg) {
    		super.handleMessage(msg);
    		// A null string means the load failed. Any other reply is parsed as JSON with a Result
    		// field.
    		String jsonStr = msg.getData().getString("jsonStr");
    		if(jsonStr == null) {
    			
    			Toast.makeText(getApplicationContext(), "网络访问失败", Toast.LENGTH_SHORT).show();
    			
    			RTMPVideoActivity.this.finish();
    		}
    		else {
    			
    			CommonJSONParser jsonParser = new CommonJSONParser();

    			Map<String, Object> data = jsonParser.parse(jsonStr);
    			
    			// Only "1" allows more viewing. For example, Result "1" at time t schedules the
    			// next check at t + 60000 ms, while "0" ends the screen.
    			if(((String) data.get("Result")).equals("1")) {
    				// 播放中每分钟再请求一次
    				postDelayed(new Runnable() {
        				
        				@Override
        				public void run() {
        					// The callback can fire after the screen stopped. A false isLive ends
        					// the chain there.
        					if(isLive) {
        						new CalcAsyncTask().execute();
        					}
        				}
        			}, 60000);
    			}
    			else {
    				
    				Toast.makeText(getApplicationContext(), "不在观看时间段或余额不足", Toast.LENGTH_SHORT).show();
    				
    				RTMPVideoActivity.this.finish();
    			}
    		}
    	}
    };
    
    class CalcAsyncTask extends AsyncTask<String, Void, String> {
    	
    	@Override
    	protected String doInBackground(final String... arg0) {
    		
    		new Thread() {
				@Override
				public void run() {
					String jsonString = NetworkDataLoader.getStringResFromUrl(url + "1");
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("jsonStr", jsonString);
					msg.setData(bundle);
					// Posting to the main-thread handler lets handleMessage touch views and finish
					// the activity.
					handler.sendMessage(msg);
				}
			}.start();
    		
    		return null;
		} 
    }
}
