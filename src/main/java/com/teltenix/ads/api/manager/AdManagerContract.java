package com.teltenix.ads.api.manager;

import android.view.ViewGroup;

import com.teltenix.ads.api.NoticeControlEvent;

/**
 * What the view controller asks of an ad manager: start the ad sequence, pass on the host's
 * player and screen events, pause, resume and tear down.
 */
public interface AdManagerContract {

    void onPrepared();

    void onNoticeControl(NoticeControlEvent type, String param);

    void detachFrom(ViewGroup viewGroup);

    /**
     * Starts the ad sequence; true once started.
     */
    boolean start();

    void pause();

    void resume();

    void destroy();

    boolean isAdPlaying();
}
