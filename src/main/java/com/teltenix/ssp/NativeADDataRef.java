package com.teltenix.ssp;

import android.view.View;

/**
 * One native ad's data for the host to draw. The host calls onExposured when the ad is seen and
 * onClicked on a click; clicks before the exposure are ignored.
 */
public interface NativeADDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    void onExposured(View view);

    void onClicked(View view);
}
