/*
 * Video ad callbacks, plus queries the ad asks of the host: whether it is full screen, and its
 * full-screen and back button presses.
 */
package com.teltenix.ssp;

import android.support.annotation.NonNull;

/**
 * video ad event listener
 */
public interface MediaListener extends BasicADListener {
    void onAdPrepared();
    void onAdStart();
    void onAdClick();
    void onAdComplete();
    void onAdError(@NonNull AdError error);
    void onUpdateAdTime(int millis);
    boolean isFullScreen();
    void onClickFullScreenButton();
    void onClickBackButton();
}
