/*
 * Callbacks for the incentive video lifecycle, from preparation through progress and click to
 * completion, error and close.
 */
package com.teltenix.ssp;

import android.support.annotation.NonNull;

public interface IncentiveVideoListener extends BasicADListener {
    void onAdPrepared();
    void onAdStart();
    void onAdClick();
    void onAdComplete();
    void onAdError(@NonNull AdError error);
    void onUpdateAdTime(int millis);
    void onAdClosed();
}
