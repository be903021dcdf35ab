/*
 * Plain holder for one companion ad's size, HTML, iframe and resource variants, click URL and
 * click tracker, all set and read through accessors. AdInfo2 keeps companions in its companions
 * list and steps through them with its companion cursor.
 */
package com.teltenix.model;

/**
 * Companion 伴随广告信息类
 */
public class Companion {
    /**
     * Width and height stay 0 until set.
     */
    public int width;
    public int height;
    public String htmlResource;
    public String iframeUrl;
    public String resourceUrl;
    public String clickUrl;
    /**
     * Stays null until setTracker is called.
     */
    public VideoClicks tracker;

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public String getResourceUrl() {
        return this.resourceUrl;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public VideoClicks getTracker() {
        return this.tracker;
    }

    public String getHtmlResource() {
        return this.htmlResource;
    }

    public String getIframeUrl() {
        return this.iframeUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHtmlResource(String htmlResource) {
        this.htmlResource = htmlResource;
    }

    public void setIframeUrl(String iframeUrl) {
        this.iframeUrl = iframeUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setTracker(VideoClicks tracker) {
        this.tracker = tracker;
    }
}
