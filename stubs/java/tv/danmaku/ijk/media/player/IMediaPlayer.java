// Stand-in for ijkplayer's IMediaPlayer (the native player cannot run here): the members the
// project's IjkVideoView and RTMPVideoActivity use.
package tv.danmaku.ijk.media.player;

public interface IMediaPlayer {
	int MEDIA_INFO_BUFFERING_START = 701;
	int MEDIA_INFO_BUFFERING_END = 702;

	void setDataSource(String path);

	void prepareAsync();

	void start();

	void stop();

	void reset();

	void release();

	void setOnInfoListener(OnInfoListener listener);

	interface OnInfoListener {
		boolean onInfo(IMediaPlayer mp, int what, int extra);
	}
}
