/*
 * Checks how BaseAdView parses an ad's click target, which may be a web URL, a scheme URL, or
 * "web|||scheme". In these cases parseTargetUrl returns true only when an installed app handles
 * the scheme, giving targetType "1". A web page gives "2", and an unhandled scheme on its own
 * gives "3" with no URL. The error test fills [ERRORCODE], [ERRORMSG] and [ERRORURL] in an ad's
 * custom event URL and waits for a stub HTTP server to log the request.
 */
package com.teltenix.ads.api.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.FrameLayout;

import com.teltenix.boot.SdkHelper;
import com.teltenix.example.HostTestBase;
import com.teltenix.model.AdInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.AdStubServer;

/**
 * How a view reads an ad's click target ("web|||scheme"), and the error report templates it fills.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseAdViewTest {

    @Test
    public void clickTargetPrefersAnInstalledSchemeThenTheWebPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The test view wraps a container-level BaseAdView; see newView.
        BaseAdView<AdInfo2, com.teltenix.ads.api.container.BaseAdView> view = newView(activity);

        // A plain https target has no scheme part, so the result is false, with type "2" and the
        // URL kept as given.
        assertFalse(view.parseTargetUrl("https://web.example.test/a"));
        assertEquals("2", view.targetType);
        assertEquals("https://web.example.test/a", view.targetUrl);

        // a scheme no app handles, alone or behind a web page
        assertFalse(view.parseTargetUrl("demoapp://open"));
        assertEquals("3", view.targetType);
        // With nothing to open, targetUrl stays null.
        assertNull(view.targetUrl);
        // When the scheme cannot be resolved, the web half before the separator is used instead,
        // with type "2".
        assertFalse(view.parseTargetUrl("https://web.example.test/b|||demoapp://open"));
        assertEquals("https://web.example.test/b", view.targetUrl);
        assertEquals("2", view.targetType);

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "test.demoapp";
        app.activityInfo.name = "test.demoapp.Open";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("demoapp://open")), app);
        assertTrue(view.parseTargetUrl("https://web.example.test/b|||demoapp://open"));
        assertEquals("1", view.targetType);
        assertEquals("demoapp://open", view.targetUrl);
    }

    @Test
    public void renderErrorFillsTheAdsErrorTemplates() throws Exception {
        AdStubServer server = new AdStubServer().start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            SdkHelper.init(activity);
            BaseAdView<AdInfo2, com.teltenix.ads.api.container.BaseAdView> view = newView(activity);
            AdInfo2 ad = new AdInfo2();
            // A custom event URL carrying all three placeholders, aimed at the stub server.
            ad.addCustomEvent(server.getBaseUrl() + "/err?c=[ERRORCODE]&m=[ERRORMSG]&u=[ERRORURL]");

            view.reportErrors(ad, "303003", "http://cdn.example.test/a b.png", "render error");

            // Values are form-encoded: a space becomes "+", ":" becomes "%3A" and "/" becomes
            // "%2F", so "a b.png" turns into "a+b.png".
            String expected = "GET /err?c=303003&m=render+error&u=http%3A%2F%2Fcdn.example.test%2Fa+b.png";
            // The request can arrive after reportErrors returns, so the server's log is polled for
            // up to 5000 ms.
            HostTestBase.waitFor(() -> server.getRequests().contains(expected), 5000);
            assertTrue(server.getRequests().toString(), server.getRequests().contains(expected));
        } finally {
            // Stopped in finally so the server is released even when an assertion fails.
            server.stop();
        }
    }

    /**
     * Two classes share the simple name BaseAdView, so the container-level one is written in full.
     * It is built over a new FrameLayout with null as its third argument, then wrapped by the
     * adview-level one.
     */
    private static BaseAdView<AdInfo2, com.teltenix.ads.api.container.BaseAdView> newView(Activity activity) {
        com.teltenix.ads.api.container.BaseAdView delegate =
                new com.teltenix.ads.api.container.BaseAdView(activity, new FrameLayout(activity), null);
        return new BaseAdView<>(activity, delegate, null);
    }
}
