/*
 * Declares the show, hide, anchor, enable and player-binding calls that
 * android.widget.MediaController offers, plus a showOnce taking a View.
 */
package com.galdeto.xuesheng.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show();

    void show(int timeout);
    
    void showOnce(View view);
}
