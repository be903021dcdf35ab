/*
 * Drives ScreenOrientationContainer inside a Robolectric activity. fullScreen and halfScreen must
 * set the activity's requested orientation and switch the window's FLAG_FULLSCREEN on or off.
 * Configuration changes must reach the listener only when the orientation differs from the one
 * last reported.
 */
package com.renvivel.viewgroup.dynamicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The rewarded video's container turns its Activity and reports only real orientation changes.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenOrientationContainerTest {

    @Test
    public void fullAndHalfScreenTurnTheActivityAndChangesAreReportedOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScreenOrientationContainer container = new ScreenOrientationContainer(activity);
        // Records each orientation the listener receives, in order, so the final string check
        // covers both how many changes were reported and their sequence.
        final List<Integer> changes = new ArrayList<>();
        container.setOrientationListener(new ScreenOrientationContainer.OrientationListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                changes.add(orientation);
            }
        });

        container.fullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        // Copying the live configuration keeps every other field as the activity has it, so
        // orientation is the only difference. It also leaves the resources' own Configuration
        // object unmodified.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        container.onConfigurationChanged(landscape);
        // The identical landscape configuration is delivered a second time; the expected list
        // holds LANDSCAPE once, so this repeat must be dropped.
        container.onConfigurationChanged(landscape);

        container.halfScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        // Masking with FLAG_FULLSCREEN gives 0 only when halfScreen has cleared that bit.
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Built from the landscape copy, so the orientation field is the only change from the last
        // configuration delivered.
        Configuration portrait = new Configuration(landscape);
        portrait.orientation = Configuration.ORIENTATION_PORTRAIT;
        container.onConfigurationChanged(portrait);
        // Built from the constants so the text matches List.toString, for example "[2, 1]" for
        // landscape then portrait; it also fails if the duplicate landscape had been reported.
        assertEquals("[" + Configuration.ORIENTATION_LANDSCAPE + ", " + Configuration.ORIENTATION_PORTRAIT + "]",
                changes.toString());
    }
}
