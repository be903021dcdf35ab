/*
 * Binds the base ad view to a corner renderer and overlay ad info. Its release only defers to the
 * base, which removes and hides the renderer before calling reset.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.render.CornerRender;
import com.teltenix.model.OverlayAdInfo;

/**
 *
 * A class to hold an ad view for display.
 *
 */
public class DefaultAdView extends BaseAdView<CornerRender, OverlayAdInfo>{


    public DefaultAdView(Activity activity, ViewGroup viewGroup, AdsListener adsListener) {
        super(activity, viewGroup, adsListener);
    }

    @Override
    public void release() {
        super.release();
    }
}
