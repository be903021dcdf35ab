/*
 * Drives a SchemaAdView by hand to check the events it sends through its AdsListener. The
 * SimpleAdView's renderer is replaced so that render only stores the render listener and the click
 * callback it is given. The test then calls those two objects directly. The events list collects
 * one string per event in arrival order, so each index checked depends on every call made before
 * it. renderView must run first, because renders.get(0) exists only after it.
 */
package com.teltenix.ads.api.adview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.container.SimpleAdView;
import com.teltenix.ads.api.render.BannerRender;
import com.teltenix.model.Companion;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.model.VideoClicks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The banner's schema view: one render result per ad, a click asks for the ad's page by its click
 * type, and the feedback action closes the banner and opens the feedback page.
 */
@RunWith(RobolectricTestRunner.class)
public class SchemaAdViewTest {

    @Test
    public void clickJumpsByTypeAndFeedbackClosesThenOpensThePage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object[]> renders = new ArrayList<>();
        SimpleAdView delegate = new SimpleAdView(activity);
        // Nothing is drawn: the override keeps the listener and callback that SchemaAdView passes
        // in, so the test can act as the renderer.
        delegate.setRenderer(new BannerRender(activity) {
            @Override
            public void render(ViewGroup container, List info, AdsRenderListener listener, BaseAdView.AdEventCallback clickListener) {
                renders.add(new Object[]{listener, clickListener});
            }
        });
        VideoAdInfo ad = new VideoAdInfo();
        Companion companion = new Companion();
        companion.setClickUrl("http://127.0.0.1:1/banner.png");
        VideoClicks clicks = new VideoClicks();
        clicks.setClickThrough("https://landing.example.test/banner");
        // With this click type on the tracker, the first click is expected as
        // JUMP_HARFSCREEN_SCHEMA; clearing it further down turns the same click into JUMP_SCHEMA.
        clicks.setCustomClick("2");
        clicks.setClickCount(1);
        companion.setTracker(clicks);
        ad.addCompanion(companion);
        // This event URL is what the feedback action later sends, URL-encoded, as the adUrl
        // parameter of the page it opens.
        ad.addEventUrl(null, "fb", "http://127.0.0.1:1/fb?id=1");
        final List<String> events = new ArrayList<>();
        SchemaAdView view = new SchemaAdView(activity, delegate, Collections.singletonList(ad));
        view.setAdsListener(new AdsListener() {
            @Override
            public void onAdListener(AdsEventType eventType, AdInfo config) {
                // Each event is logged as its type, then the ad id and away-app type when a config
                // comes with it; CLOSE_AD arrives without one and is logged as the bare type.
                events.add(eventType + (config == null ? "" : " " + config.getAdId() + " " + config.getAwayAppType()));
            }
        });

        view.renderView(new FrameLayout(activity));
        BannerRender.AdsRenderListener listener = (BannerRender.AdsRenderListener) renders.get(0)[0];
        BaseAdView.AdEventCallback callback = (BaseAdView.AdEventCallback) renders.get(0)[1];
        listener.onRenderSuccess("u", ad);
        // The error comes after a success for the same ad, and the assertion expects it to add no
        // event.
        listener.onRenderError("u", ad, 301004);
        assertEquals("[AD_RENDER_SUCCESS]", events.toString());

        // On the click callback, onAdShow acts as the click: it logs a jump to the tracker's
        // click-through URL with AWAY_APP_TYPE_YES.
        callback.onAdShow(ad, null);
        assertEquals("JUMP_HARFSCREEN_SCHEMA https://landing.example.test/banner AWAY_APP_TYPE_YES", events.get(1));
        // a tracker without a click type jumps through the schema
        clicks.setCustomClick(null);
        callback.onAdShow(ad, null);
        assertEquals("JUMP_SCHEMA https://landing.example.test/banner AWAY_APP_TYPE_YES", events.get(2));

        // onAdReady acts as the feedback action and logs two events in order: CLOSE_AD at index 3,
        // then the page jump with AWAY_APP_TYPE_NO at index 4.
        callback.onAdReady(ad);
        assertEquals("CLOSE_AD", events.get(3));
        assertEquals("JUMP_SCHEMA https://www.videosite.example/v/m/v/2017/tucao/?adUrl="
                + "http%3A%2F%2F127.0.0.1%3A1%2Ffb%3Fid%3D1 AWAY_APP_TYPE_NO", events.get(4));
    }
}
