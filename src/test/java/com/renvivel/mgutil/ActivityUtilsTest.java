/*
 * Robolectric tests of ActivityUtils. resolveViewIntent returns null until an activity with a
 * matching VIEW filter for the scheme is registered in the shadow package manager, and then
 * returns a ResolveInfo from that package. startActivityIntent from the application context adds
 * FLAG_ACTIVITY_NEW_TASK, and it returns false for a null context or a null intent.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityUtilsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void viewIntentResolvesOnlyToAnAppThatHandlesTheScheme() {
        // No installed activity handles the market scheme yet, so nothing resolves.
        assertNull(ActivityUtils.resolveViewIntent(app, "market://details?id=x"));

        ComponentName store = new ComponentName("com.example.store", "com.example.store.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit activity intents resolve only to filters that include CATEGORY_DEFAULT, so the
        // filter needs it in order to match.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("market");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, filter);
        assertEquals("com.example.store",
                ActivityUtils.resolveViewIntent(app, "market://details?id=x").activityInfo.packageName);
    }

    @Test
    public void startFromTheApplicationAddsNewTask() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/"));
        assertTrue(ActivityUtils.startActivityIntent(app, intent));
        // An application context is not an activity, so the started intent must carry the new-task
        // flag.
        assertTrue((shadowOf(app).getNextStartedActivity().getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertFalse(ActivityUtils.startActivityIntent(null, intent));
        assertFalse(ActivityUtils.startActivityIntent(app, null));
    }
}
