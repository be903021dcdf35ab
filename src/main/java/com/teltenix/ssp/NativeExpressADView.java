/*
 * Wraps one BaseAdView. getValueTag exposes its session id for event matching, and render draws it
 * into a given ViewGroup.
 */
package com.teltenix.ssp;

import android.view.ViewGroup;

import com.teltenix.ads.api.adview.BaseAdView;

public class NativeExpressADView {
    public BaseAdView mBaseAdView;

    public NativeExpressADView(BaseAdView baseAdView) {
        mBaseAdView = baseAdView;
    }

    public String getValueTag() {
        return mBaseAdView.getSessionId();
    }

    public void render(ViewGroup viewGroup) {
        if (mBaseAdView != null)
            mBaseAdView.renderView(viewGroup);
    }

}
