// Stand-in for ijkplayer's IjkMediaPlayer (libijkplayer.so cannot load here): it plays nothing and
// only records its data source and state (idle, initialized, prepared, started, stopped, released).
package tv.danmaku.ijk.media.player;

import android.util.Log;

public class IjkMediaPlayer implements IMediaPlayer {
	private static final String TAG = "IjkMediaPlayer";
	private static boolean sLibrariesLoaded;
	private static String sProfiledLibrary;

	private String mDataSource;
	private String mState = "idle";
	private OnInfoListener mOnInfoListener;

	public static void loadLibrariesOnce(Object libLoader) {
		if (!sLibrariesLoaded) {
			sLibrariesLoaded = true;
			Log.i(TAG, "native libraries not loaded: stand-in player");
		}
	}

	public static void native_profileBegin(String libName) {
		sProfiledLibrary = libName;
		Log.i(TAG, "profile begin " + libName);
	}

	public static void native_profileEnd() {
		Log.i(TAG, "profile end " + sProfiledLibrary);
		sProfiledLibrary = null;
	}

	private void setState(String state) {
		mState = state;
		Log.d(TAG, state + " " + mDataSource);
	}

	@Override
	public void setDataSource(String path) {
		mDataSource = path;
		setState("initialized");
	}

	@Override
	public String getDataSource() {
		return mDataSource;
	}

	@Override
	public void prepareAsync() {
		setState("prepared");
	}

	@Override
	public void start() {
		setState("started");
	}

	@Override
	public void stop() {
		setState("stopped");
	}

	@Override
	public void reset() {
		mDataSource = null;
		setState("idle");
	}

	@Override
	public void release() {
		mOnInfoListener = null;
		setState("released");
	}

	@Override
	public boolean isPlaying() {
		return mState.equals("started");
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		mOnInfoListener = listener;
	}
}
