/*
 * Stands in for the vendor video player's view contract (com.hunantv.media.widget.IVideoView),
 * which no registry serves: the listener types its player view calls back through.
 */
package com.hunantv.media.widget;

public interface IVideoView {

    /**
     * Info code sent once per video when its first frame is shown.
     */
    int INFO_FIRST_FRAME = 900;

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnPauseListener {
        void onPause();
    }

    interface OnStartListener {
        void onStart();
    }

    interface OnErrorListener {
        boolean onError(int what, int extra);
    }

    interface OnCompletionListener {
        void onCompletion(int what, int extra);
    }

    interface OnInfoListener {
        boolean onInfo(int what, int extra);
    }
}
