/*
 * Extends the extended ad with overlay layout (offsets, scale and view size), close behaviour
 * (timeout, retry limit and style) and dynamic-view content. Clicks go through trackClick, which
 * forwards to the tracking model. On the second click it also adds that model's current item to
 * the dynamic views. Close and view tracking URLs come from the inherited per-source, per-event
 * URL groups.
 */
package com.teltenix.model;

import android.text.TextUtils;

import com.renvivel.dynamicview.AdContent;
import com.renvivel.dynamicview.BubbleItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 悬浮广告信息类
 */
public class OverlayAdInfo extends com.teltenix.model.ExtendedAdInfo {
    public int closeTimeout;
    public int maxRetries;
    public int closeStyle;
    public CompanionAd overlayConfig;
    public BubbleItem dynamicLayout;
    /**
     * Stays null until addDynamicView creates it.
     */
    public List<AdContent> dynamicViews;
    public AdViewModel trackingInfo;
    public float offsetX;
    public float offsetY;
    public float scaleX;
    public float scaleY;
    public int viewWidth;
    public int viewHeight;
    public boolean clickEnabled = false;
    /**
     * Counts trackClick calls. Nothing in this class resets it.
     */
    public int clickCount = 0;

    public OverlayAdInfo() {
        // The retry limit starts at 3. setMaxRetries can replace it.
        this.maxRetries = 3;
    }

    public void trackClick(String duration) {
        AdViewModel info = this.trackingInfo;
        // The value is passed on only when trackingInfo is set, but the counter below advances
        // either way.
        if (info != null) {
            info.appendUrl(duration);
        }

        this.clickCount++;
        // Only the call that brings the count to exactly 2 adds a view, and later clicks add
        // nothing. With no tracking info, the second click is still counted but adds no view.
        if (this.clickCount == 2 && info != null) {
            this.addDynamicView(info.getCurrentItem());
        }
    }

    public List<String> getViewUrls(String duration) {
        // Reads the "view" event list for the given source, creating it if missing.
        return this.getUrlList(duration, "view");
    }

    public void setClickEnabled(String duration) {
        // Clicks are enabled only for the exact string "12". A null, empty or any other value
        // disables them.
        if (!TextUtils.isEmpty(duration) && duration.equals("12")) {
            this.clickEnabled = true;
        } else {
            this.clickEnabled = false;
        }
    }

    @Override
    public List<String> getCloseUrls() {
        // Resolves to the "close" list under DEFAULT_KEY through the overridden getCloseUrls
        // below.
        return this.getCloseUrls(null);
    }

    public void setOverlayConfig(CompanionAd config) {
        this.overlayConfig = config;
    }

    public CompanionAd getOverlayConfig() {
        return this.overlayConfig;
    }

    public BubbleItem getDynamicLayout() {
        return this.dynamicLayout;
    }

    public int getViewWidth() {
        return this.viewWidth;
    }

    public List<String> getViewUrls() {
        return this.getViewUrls(null);
    }

    public int getViewHeight() {
        return this.viewHeight;
    }

    public float getOffsetX() {
        return this.offsetX;
    }

    public float getOffsetY() {
        return this.offsetY;
    }

    public float getScaleX() {
        return this.scaleX;
    }

    public float getScaleY() {
        return this.scaleY;
    }

    public int getCloseTimeout() {
        return this.closeTimeout;
    }

    public boolean isClickEnabled() {
        return this.clickEnabled;
    }

    public int getMaxRetries() {
        return this.maxRetries;
    }

    public boolean hasCloseStyle() {
        // Any style other than 1 reports true, including the unset default of 0.
        return this.closeStyle != 1;
    }

    public AdViewModel getTrackingInfo() {
        return this.trackingInfo;
    }

    public List<AdContent> getDynamicViews() {
        return this.dynamicViews;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setCloseTimeout(int timeout) {
        this.closeTimeout = timeout;
    }

    public void setMaxRetries(int maxRetries) {
        this.maxRetries = maxRetries;
    }

    public void setCloseStyle(int closeStyle) {
        this.closeStyle = closeStyle;
    }

    @Override
    public List<String> getCloseUrls(String adSource) {
        // Same lookup as the inherited method: the "close" event list for the given source, where
        // null means DEFAULT_KEY.
        return this.getUrlList(adSource, "close");
    }

    public void setDynamicLayout(BubbleItem dynamicLayout) {
        this.dynamicLayout = dynamicLayout;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void addDynamicView(AdContent content) {
        // The list is created on the first add, and null content is kept.
        if (this.dynamicViews == null) {
            this.dynamicViews = new ArrayList<>();
        }
        this.dynamicViews.add(content);
    }

    public void setTrackingInfo(AdViewModel info) {
        this.trackingInfo = info;
    }
}
