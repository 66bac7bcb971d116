/*
 * Plays a video given by the "url" intent extra in a VideoView. The url is trimmed and must end in
 * "mp4", case-sensitive, so a trailing " " is ignored but ".MP4" is refused. In that case a toast
 * is shown and the activity finishes before any player setup. Once the player is prepared, the
 * buffering indicator is hidden and playback starts, and reaching the end shows a toast.
 */
package com.galdeto.xuesheng.jygy;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.VideoView;

import com.galdeto.xuesheng.utils.Toast;

import tech.fentalix.student.R;

public class JYGYVideoActivity extends Activity {

    private VideoView mVideoView;
    private View mBufferingIndicator;
    private String path = "";
    private String mVideoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_videoview);

        mVideoView = (VideoView) findViewById(R.id.video_view);
        mBufferingIndicator = findViewById(R.id.buffering_indicator);

        path = getIntent().getExtras().getString("url").trim();
        if(path.endsWith("mp4")) {
            mVideoPath = path;
        } else {
            Toast.popupToast(getApplicationContext(), "该视频不存在或已删除");
            finish();
            return;
        }
		Uri uri = Uri.parse(mVideoPath);
        // Both listeners are registered before setVideoURI starts preparation, so the prepared
        // callback is in place when it fires.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mBufferingIndicator.setVisibility(View.GONE);
                mVideoView.start();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            	Toast.popupToast(getApplicationContext(), "播放完成");
            }
        });
        mVideoView.setVideoURI(uri);
    }
}
