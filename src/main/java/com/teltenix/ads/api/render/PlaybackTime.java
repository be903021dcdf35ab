/*
 * Mutable playback time in milliseconds, passed to onAdClick.
 */
package com.teltenix.ads.api.render;

public class PlaybackTime {

    public long millis;

    public long getMillis() {
        return millis;
    }

    public void setMillis(long millis) {
        this.millis = millis;
    }
}
