/*
 * Wraps one loaded BaseAdView as a NativeADDataRef. The text getters read the view's current ad,
 * and getImgUrl returns the URL given at construction. onExposured must run before onClicked will
 * forward clicks to the view.
 */
package com.teltenix.ssp;

import android.view.View;

import com.teltenix.ads.api.adview.BaseAdView;

public class NativeAdData implements NativeADDataRef {

    public BaseAdView mBaseAdView;
    public String url;
    /**
     * Set by onExposured; nothing in this class clears it.
     */
    public boolean hasExpose = false;

    public NativeAdData(BaseAdView baseAdView, String imgUrl) {
        mBaseAdView = baseAdView;
        url = imgUrl;
    }

    @Override
    public String getDesc() {
        // Returns the current ad's VAST URL, or null when there is no view or no current ad.
        if (mBaseAdView != null && mBaseAdView.getCurrentAd() != null)
            return mBaseAdView.getCurrentAd().getVastUrl();
        return null;
    }

    @Override
    public String getImgUrl() {
        return url;
    }

    @Override
    public String getTitle() {
        if (mBaseAdView != null && mBaseAdView.getCurrentAd() != null)
            return mBaseAdView.getCurrentAd().getSlotTag();
        return null;
    }

    @Override
    public void onClicked(View v) {
        // Clicks only count after the ad has been exposed
        if (mBaseAdView != null && hasExpose) {
            mBaseAdView.onAdClick(mBaseAdView.getCurrentAd(), v, null);
        }
    }

    @Override
    public void onExposured(View v) {
        if (mBaseAdView != null) {
            hasExpose = true;
            mBaseAdView.reportExpose();
        }
    }
}
