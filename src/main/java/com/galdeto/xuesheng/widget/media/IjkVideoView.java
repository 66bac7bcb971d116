/*
 * Frame view that plays a stream URL with IjkMediaPlayer. mTargetPlaying records whether playback
 * is wanted, so start can come before or after setVideoPath. Each new path releases the old player
 * and builds and prepares a new one, and the stored info listener is attached to each player
 * created. stopPlayback and release(true) drop the player and clear the wish to play;
 * release(false) keeps it.
 */
package com.galdeto.xuesheng.widget.media;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/** 直播播放视图，用 IjkMediaPlayer 播放 setVideoPath 给出的地址。 */
public class IjkVideoView extends FrameLayout {
	private IMediaPlayer mMediaPlayer;
	private IMediaPlayer.OnInfoListener mOnInfoListener;
	/**
	 * Set by start and cleared only by stopPlayback or release(true), so it outlives a change of
	 * source.
	 */
	private boolean mTargetPlaying;
	/**
	 * Read once from the default preferences when the view is built; later changes to the
	 * preference are not seen.
	 */
	private final boolean mEnableBackgroundPlay;

	public IjkVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mEnableBackgroundPlay = PreferenceManager.getDefaultSharedPreferences(context)
				.getBoolean("enable_background_play", false);
	}

	public void setVideoPath(String path) {
		// The target state is kept, so switching the URL keeps playing if start was requested.
		release(false);
		// A null or empty path leaves the view without a player.
		if (TextUtils.isEmpty(path)) {
			return;
		}
		mMediaPlayer = new IjkMediaPlayer();
		mMediaPlayer.setOnInfoListener(mOnInfoListener);
		mMediaPlayer.setDataSource(path);
		mMediaPlayer.prepareAsync();
		if (mTargetPlaying) {
			mMediaPlayer.start();
		}
	}

	public void start() {
		mTargetPlaying = true;
		// Before any player exists, start only records the wish to play; setVideoPath acts on it.
		if (mMediaPlayer != null) {
			mMediaPlayer.start();
		}
	}

	public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
		mOnInfoListener = listener;
		// The listener is stored for later players and also applied to the current one.
		if (mMediaPlayer != null) {
			mMediaPlayer.setOnInfoListener(listener);
		}
	}

	public boolean isBackgroundPlayEnabled() {
		return mEnableBackgroundPlay;
	}

	/** 退到后台时继续播放，不释放播放器 */
	public void enterBackground() {
		// This simply keeps or resumes playback and releases nothing.
		start();
	}

	public void stopBackgroundPlay() {
		release(true);
	}

	/**
	 * Stops before releasing and clears the target state, so a later setVideoPath does not start
	 * on its own.
	 */
	public void stopPlayback() {
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mTargetPlaying = false;
	}

	public void release(boolean clearTargetState) {
		if (mMediaPlayer != null) {
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		// With false, only the player is released, and the next setVideoPath restarts playback if
		// start had been requested.
		if (clearTargetState) {
			mTargetPlaying = false;
		}
	}
}
