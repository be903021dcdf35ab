package com.teltenix.ads.api;

/**
 * These events are passed through AdView.notifyEvent. The last two share their names with the
 * HideAdReason values.
 */
public enum NoticeControlEvent {
    /**
     *   监听 广告从开始到播放
     */
    AD_PREPARED,
    AD_PLAY_FIRST_FRAME,
    AD_PLAY_ERROR,
    AD_ONPAUSE,
    AD_ONRESUME,
    AD_PLAY_END,
    CONTENT_ONEND,
    PAUSE,
    RESUME,
    PAUSEPLAYER,
    RESUMEPLAYER,
    FULLSCREEN,
    HARLFSCREEN,
    ONLAYOUT,
    CLICK_AD,
    /**
     *
     * hide in half screen when  play ad
     * */
    HIDE_AD_REASON_SCREEN,
    /**
     *
     *  hide in half screen banner not visible
     */
    HIDE_AD_REASON_VIDEO_BAR;
}
