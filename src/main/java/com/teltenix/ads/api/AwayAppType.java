package com.teltenix.ads.api;

/**
 *  广告落地页功能
 *   display download app
 *   display H5 landing page in host WebView
 *
 */
public enum AwayAppType {
    /**
     * There are only these two values, so a switch over this type needs no other case.
     */
    AWAY_APP_TYPE_YES,
    AWAY_APP_TYPE_NO
}
