/*
 * Adds a single view URL string and an alpha value to an ad. It also reads the inherited tracking
 * lists for the "view" and "fb" event types, where the no-argument forms use the default source
 * key.
 */
package com.teltenix.model;

import java.util.List;

/**
 * 视频广告信息类
 */
public class VideoAdInfo extends com.teltenix.model.AdInfo2 {
    public String viewUrl;
    /**
     * Starts at 255 until setAlpha changes it. No range check is applied.
     */
    public int alpha = 255;

    public static final String VIEW_CODE = "200048";
    public static final String FB_CODE = "200050";

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public List<String> getViewUrls(String key) {
        return getUrlList(key, "view");
    }

    public List<String> getFbUrls(String key) {
        return getUrlList(key, "fb");
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public List<String> getViewUrls() {
        return getViewUrls(null);
    }

    public List<String> getFbUrls() {
        return getFbUrls(null);
    }
}
