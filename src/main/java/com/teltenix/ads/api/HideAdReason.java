package com.teltenix.ads.api;

/**
 *   广告隐藏原因
 *   hide ad in some cases
 *   <p>
 *   1. video player not full the screen, hide ad view
 */
public enum  HideAdReason {

    /**
     *   hide in half screen when  play ad
     * */
    HIDE_AD_REASON_SCREEN,
    /**
     *   hide in half screen banner not visible
     */
    HIDE_AD_REASON_VIDEO_BAR,

}
