package com.teltenix.net.bean;

/**
 * A one-shot progress tracker: its URL is sent once playback reaches offset seconds, then the
 * tracker is disabled.
 */
public class TrackingEvent {
    public int offset;
    public String url;
    /**
     * Starts true; DefaultAdReporter clears it when it sends the URL.
     */
    public boolean enabled = true;

    public TrackingEvent(int offset, String url) {
        this.offset = offset;
        this.url = url;
    }

    public int getOffset() {
        return offset;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
