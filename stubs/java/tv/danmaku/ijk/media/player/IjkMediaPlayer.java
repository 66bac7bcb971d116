// Stand-in for ijkplayer's IjkMediaPlayer (libijkplayer.so cannot load here): it plays nothing and
// only logs its data source and state (initialized, prepared, started, stopped, idle, released).
package tv.danmaku.ijk.media.player;

import android.util.Log;

/**
 * Only logs calls with the data source; unlike ijkplayer, it plays nothing, loads no native
 * library and drops the info listener.
 */
public class IjkMediaPlayer implements IMediaPlayer {
	private static final String TAG = "IjkMediaPlayer";
	private static boolean sLibrariesLoaded;

	private String mDataSource;

	public static void loadLibrariesOnce(Object libLoader) {
		if (!sLibrariesLoaded) {
			sLibrariesLoaded = true;
			Log.i(TAG, "native libraries not loaded: stand-in player");
		}
	}

	public static void native_profileBegin(String libName) {
		Log.i(TAG, "profile begin " + libName);
	}

	public static void native_profileEnd() {
		Log.i(TAG, "profile end");
	}

	private void setState(String state) {
		Log.d(TAG, state + " " + mDataSource);
	}

	@Override
	public void setDataSource(String path) {
		mDataSource = path;
		setState("initialized");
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
		setState("released");
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		Log.d(TAG, "info listener " + listener);
	}
}
