/*
 * Contract for ad views: start, resume, pause, expose the root view, destroy.
 */
package com.teltenix.ads.api.adview;

import android.view.View;

public interface AdViewLifecycle {
    void onStart();
    void onResume();
    void onPause();
    View getView();
    void destroy();
}
