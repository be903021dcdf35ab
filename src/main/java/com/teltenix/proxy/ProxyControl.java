package com.teltenix.proxy;

import java.util.List;

/**
 * The media proxy that the video managers put between the player and the ad's media URLs:
 * started once per ad break, asked for the URL the player should open, told to fetch media ahead
 * of time and reset when the break ends.
 */
public interface ProxyControl {

    /**
     * Called once the preload of a list has ended.
     */
    interface ProxyCallback {
        void onFinish();
    }

    void startProcess();

    /**
     * Stops the proxy; it is not used again.
     */
    void reset();

    /**
     * How many times the proxy had to fetch a media URL again.
     */
    int getRetryCount();

    /**
     * The URL the player should open for url; cache tells whether the media may be kept.
     */
    String getProxyUrl(String url, boolean cache);

    void preload(List<String> urls, ProxyCallback callback);
}
