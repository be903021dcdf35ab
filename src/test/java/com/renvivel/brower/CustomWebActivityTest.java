/*
 * Drives CustomWebActivity's WebView callbacks by hand through Robolectric's WebView shadow,
 * because that shadow fetches nothing. It checks the progress bar, title, error layout, the
 * hand-off of a non-web scheme to another app, and the dialog shown for an APK download. SdkHelper
 * is initialised with the application before the activity is built.
 */
package com.renvivel.brower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;

import com.renvivel.mgutil.ScreenUtils;
import com.teltenix.R;
import com.teltenix.boot.SdkHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The landing browser's page, title, progress and error view, other schemes handed on, and
 * a download link asked through ConfirmDialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomWebActivityTest {

    @Before
    public void setUp() throws Exception {
        SdkHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void pageShowsTitleProgressErrorAndHandsOnOtherSchemesAndDownloads() {
        // Robolectric's WebView loads nothing: the page's address is never fetched
        String page = "http://127.0.0.1:1/page.html";
        // EXTRA_URL names the page the activity opens; the "ad-9" id is only passed along here.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CustomWebActivity.class)
                .putExtra(CustomWebActivity.EXTRA_URL, page).putExtra(CustomWebActivity.EXTRA_UUID, "ad-9");
        CustomWebActivity activity = Robolectric.buildActivity(CustomWebActivity.class, intent).setup().get();
        MyWebView web = activity.webView;
        // Setting up the activity loads EXTRA_URL, which the shadow records as its last loaded
        // URL.
        assertEquals(page, shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, page, null);
        assertEquals(View.VISIBLE, activity.progressView.getVisibility());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 50);
        // Progress 50 sets the bar to half the screen width by integer division, so a 480-pixel
        // screen gives 240.
        assertEquals(ScreenUtils.getScreenWidth(activity) / 2, activity.progressView.getLayoutParams().width);
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "Served");
        assertEquals("Served", activity.titleView.getText().toString());
        shadowOf(web).getWebViewClient().onPageFinished(web, page);
        assertEquals(View.GONE, activity.progressView.getVisibility());

        // An error reported for a URL other than the loaded page still shows the error layout.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", page + "x");
        assertEquals(View.VISIBLE, activity.errorLayout.getVisibility());

        // another app's scheme goes to that app; a web link stays in the page
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        // An ACTION_VIEW filter with the market scheme and the DEFAULT category, registered for a
        // fake component, lets the package manager resolve market links to an activity.
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("store.app", "store.app.Main"));
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("store.app", "store.app.Main"), market);
        // A market link is taken out of the WebView: the call returns true and starts an activity
        // whose data is that URI.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=x"));
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(activity).getNextStartedActivity().getData());
        // The page's own http URL returns false and stays in the WebView.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page));

        // an APK download asks first
        shadowOf(web).getDownloadListener().onDownloadStart("http://127.0.0.1:1/a.apk", "ua", "", "application/vnd.android.package-archive", 10);
        // The download listener's APK prompt is the latest AlertDialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling lets any work posted by the button click run before the dialog's state is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(activity.downloadDialog.isShowing());
    }
}
