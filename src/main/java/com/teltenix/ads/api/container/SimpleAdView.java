package com.teltenix.ads.api.container;

import android.app.Activity;

/**
 *
 * A class to hold an ad view for display.
 *
 */
public class SimpleAdView extends BaseAdView{

    /**
     * Construct a new ad view by an activity.
     *
     * @param activity The parent activity.
     */
    public SimpleAdView(Activity activity) {
        // No container or listener is given, so createView always asks the renderer for its view.
        super(activity,null,null);
    }
}
