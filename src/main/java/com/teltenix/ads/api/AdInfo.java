package com.teltenix.ads.api;

import android.support.annotation.Nullable;

/**
 * A read-only view of one ad's material and links. Only the id and the title can be set.
 */
public interface AdInfo {

    /** 广告位置 */
    String POSITION_PRE_VIDEO = "PRE_VIDEO";
    /**
     * Positions are compared as exact strings, so the INTERECT spelling is part of the value.
     */
    String POSITION_MID_VIDEO = "MID_VIDEO";
    String POSITION_OFF_VIDEO = "OFF_VIDEO";
    String POSITION_INTERECT_VIDEO = "INTERECT_VIDEO";


    /**
     * Returns the AdInfo so calls can be chained.
     */
    AdInfo setAdId(String id);

    String getAdId();
    /**
     *
     * @return the uri sourced for the video get set  click link
     */
    @Nullable
    String getClickUrl();

    /**
     * Gets the uri string for the image.
     * @return the uri for an image, or null if the uri is unspecified or unavailable for this ad.
     */
    @Nullable
    String getImageUrl();

    /**
     * 视频地址，部分广告为空
     */
    @Nullable
    String getVideoUrl();

    /**
     * 时长
     */
    @Nullable
    long getDuration();

    /**
     * 封面图片
     */
    @Nullable
    String getCoverUrl();

    /**
     *  获取广告的注册app的类型
     */
    AwayAppType getAwayAppType();

    /**
     * 获取广告包名
     */
    String getPackageName();
    /**
     * 获取广告类型
     */
    int getAdType();

    String getDescription();

    String getLandingUrl();

    void setTitle(String title);

    String getTitle();

    /**
     * Session of the ad view that sent the event (a template ad's click names its view by it).
     */
    String getSessionId();
}
