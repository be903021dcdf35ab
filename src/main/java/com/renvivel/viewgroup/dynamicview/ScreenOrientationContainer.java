package com.renvivel.viewgroup.dynamicview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Full-size container of a rewarded video that turns its Activity between landscape full screen
 * and portrait, and tells its listener each time the orientation actually changes.
 */
public class ScreenOrientationContainer extends FrameLayout {

    public Activity activity;
    public OrientationListener orientationListener;
    public int orientation;

    /**
     * Told the new Configuration orientation (ORIENTATION_LANDSCAPE or ORIENTATION_PORTRAIT).
     */
    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }

    public ScreenOrientationContainer(Activity activity) {
        super(activity);
        this.activity = activity;
        orientation = activity.getResources().getConfiguration().orientation;
    }

    public void setOrientationListener(OrientationListener listener) {
        this.orientationListener = listener;
    }

    /**
     * Landscape with the status bar hidden.
     */
    public void fullScreen() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * Portrait with the status bar shown again.
     */
    public void halfScreen() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation != orientation) {
            orientation = newConfig.orientation;
            if (orientationListener != null) {
                orientationListener.onOrientationChanged(orientation);
            }
        }
    }
}
