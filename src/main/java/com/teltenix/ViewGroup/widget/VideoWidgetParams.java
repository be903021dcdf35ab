/*
 * Widget parameters plus the video URL that VideoWidget.startVideo hands to its player;
 * setLayoutParams returns this type, so a chain can continue with withVideoUrl.
 */
package com.teltenix.ViewGroup.widget;

import android.view.ViewGroup;

/**
 * VideoWidgetParams
 * 视频动态Widget参数类
 */



public class VideoWidgetParams extends WidgetParams {
    public String videoUrl;

    public String getVideoUrl() {
        return videoUrl;
    }

    public VideoWidgetParams withVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
        return this;
    }

    @Override
    public WidgetParams setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return withLayoutParams(layoutParams);
    }

    public VideoWidgetParams withLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);
        return this;
    }
}
