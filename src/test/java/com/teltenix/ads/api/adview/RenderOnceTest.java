/*
 * Swaps the renderers of a float ad and a corner ad for stubs that only record "render", so the
 * event list counts renders. The float test shows HalfScreenAdView once and clicks its ad. The
 * click must reach the AdsListener with the companion's click-through URL and AWAY_APP_TYPE_YES.
 * The corner test drives ConnerAdView with a 100 ms TickTimer and runs a bounded number of
 * main-looper tasks, checking renders, the closed callback and the corner's status.
 */
package com.teltenix.ads.api.adview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.container.DefaultAdView;
import com.teltenix.ads.api.render.CornerRender;
import com.teltenix.ads.api.render.DragImageRender;
import com.teltenix.model.Companion;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.model.VideoClicks;
import com.teltenix.tracking.AdRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Showing a float or corner ad renders it once per request or tick (before, each render asked to be
 * shown again and looped), and a float click asks the host for the half-screen page.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderOnceTest {

    /**
     * Shared by the stub renderers, listeners and callbacks; JUnit makes a new test instance per
     * method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void floatAdRendersOnceAndClickAsksForTheHalfScreenPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        com.teltenix.ads.api.container.BaseAdView delegate =
                new com.teltenix.ads.api.container.BaseAdView(activity, new FrameLayout(activity), null);
        // The stub builds no views; it only records that render was called.
        delegate.setRenderer(new DragImageRender(activity) {
            @Override
            public void render(ViewGroup container, List list, AdsRenderListener listener, BaseAdView.AdEventCallback callback) {
                events.add("render");
            }
        });
        // One companion whose tracker holds a click-through URL and a click count of 1.
        VideoAdInfo ad = new VideoAdInfo();
        Companion companion = new Companion();
        VideoClicks clicks = new VideoClicks();
        clicks.setClickThrough("https://landing.example.test/page");
        clicks.setClickCount(1);
        companion.setTracker(clicks);
        ad.addCompanion(companion);
        HalfScreenAdView view = new HalfScreenAdView(activity, delegate, Collections.singletonList(ad));
        view.setAdsListener(new AdsListener() {
            @Override
            public void onAdListener(AdsEventType eventType, AdInfo config) {
                events.add(eventType + " " + config.getAdId() + " " + config.getAwayAppType());
            }
        });

        // requestShow renders synchronously and only once, so the list holds a single "render".
        view.requestShow();
        assertEquals("[render]", events.toString());

        // The listener's config carries the click-through URL where the ad id is read, as the
        // expected string shows; the second entry follows the single render.
        view.onAdClick(ad, null, null);
        assertEquals("JUMP_HARFSCREEN_SCHEMA https://landing.example.test/page " + AwayAppType.AWAY_APP_TYPE_YES,
                events.get(1));
    }

    @Test
    public void cornerAdRendersOncePerTick() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DefaultAdView delegate = new DefaultAdView(activity, new FrameLayout(activity), null);
        delegate.setRenderer(new CornerRender(activity) {
            @Override
            public void render(ViewGroup container, List<OverlayAdInfo> list, AdsRenderListener renderListener, BaseAdView.AdEventCallback clickCallback) {
                events.add("render");
            }
        });
        OverlayAdInfo corner = new OverlayAdInfo();
        // A 100 ms TickTimer drives the corner; the AdSlot holds three zeros and MODE_FIRST.
        ConnerAdView view = new ConnerAdView(activity, delegate, new AdSlot(0, 0, 0, AdSlot.MODE_FIRST),
                new AdRequest(), new TickTimer(100), Collections.singletonList(corner));
        view.setAdsListener(new AdsListener() {
        });
        // canDisplay always returns true, so whether the corner shows depends on the view alone;
        // onClosed is recorded.
        view.setCallback(new ConnerAdView.FloatCallback() {
            @Override
            public boolean canDisplay() {
                return true;
            }

            @Override
            public void onClosed() {
                events.add("closed");
            }

            @Override
            public void onDisplay(AdSlot strategy) {
            }
        });

        // Configuring the corner and running up to five tasks gives one render, then "closed",
        // with the status left at showing.
        view.onConfigured(corner);
        runTasks(5);
        assertEquals("[render, closed]", events.toString());
        assertEquals(ConnerAdView.CornerStatus.showing, view.status);

        // hidden, a tick only pauses the corner
        view.onResume();
        // No further render or closed is recorded while hidden, so the list stays at two entries.
        runTasks(5);
        assertEquals(ConnerAdView.CornerStatus.hided, view.status);
        assertEquals(2, events.size());
    }

    /**
     * Runs at most the given number of queued main-looper tasks and stops early once the looper is
     * idle, so a repeating tick cannot run without bound. For example, runTasks(5) with two queued
     * tasks runs only those two.
     */
    private static void runTasks(int most) {
        for (int i = 0; i < most && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }
}
