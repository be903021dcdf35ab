/*
 * Runs banner ads end to end on HostTestBase's example host against its test server. The server
 * path passed in selects the response: "native" returns two ads and "noad" returns none. load
 * builds a banner AdViewConfig, points the api host at that path with parseConfig, and creates the
 * loader through MgAdSdk. waitForLine and waitForRequest poll the host's printed lines and the
 * server's received requests until a timeout, because loading and tracking run asynchronously. The
 * NativeExpressAD and NativeAd tests set the config themselves and report through the host's own
 * listeners.
 */
package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.JsonParser;
import com.renvivel.dynamicview.ContainerLayout;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.ExampleHost;
import com.teltenix.example.HostTestBase;
import com.teltenix.ssp.NativeADDataRef;
import com.teltenix.ssp.NativeAd;
import com.teltenix.ssp.NativeExpressAD;
import com.teltenix.tracking.AdRequest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner ads from /m/page as the ssp classes ask for them (type BANNER through
 * MgAdSdk.createAd): the loaded ad views, the banner drawn into the host's container, a native
 * ad's data with its exposure and click; a template ad (NativeExpressAD, registration loaded by
 * the test) rendered and clicked; no ad from the server.
 */
public class BannerAdLoaderTest extends HostTestBase {

    /**
     * Filled only through the onADLoaded override in load. The first test reads index 1 from it,
     * and the no-ad test expects it empty.
     */
    private final List<BaseAdView> loaded = new ArrayList<>();

    private AdView load(String base) {
        AdViewConfig config = new AdViewConfig();
        // Two ads are requested; the first test expects the server's two ads in a single
        // onADLoaded.
        config.setAdNum(2);
        config.withAdExtra(new AdRequest(ExampleActivity.APP_ID, ExampleActivity.POS_ID));
        config.withAdType(AdConfig.TYPE_BANNER);
        // super keeps the "[banner]" lines that waitForLine looks for, and the override also keeps
        // the views for the test.
        config.setListener(host.new Printer("banner") {
            @Override
            public void onADLoaded(List<BaseAdView> ads) {
                super.onADLoaded(ads);
                loaded.addAll(ads);
            }
        });
        // The api host has to be set before createAd, so that the request goes to the chosen
        // server path.
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"api\":\"" + base + "\"}}"));
        AdView loader = MgAdSdk.getInstance().createAd(host, config);
        loader.setConfig(config);
        return loader;
    }

    @Test
    public void bannerAndNativeAdsFromOneRequest() throws Exception {
        AdView loader = load(server.getBaseUrl("native"));
        assertTrue(waitForLine("[banner] onADLoaded 2", 5000));
        assertTrue(loader instanceof BannerAdLoader);

        // banner: the loader draws its first ad into the host's container
        loader.attachTo(host.adArea);
        assertTrue(waitForLine("[banner] " + AdsListener.AdsEventType.AD_RENDER_SUCCESS, 5000));
        SimpleDraweeView image = ExampleActivity.find(host.adArea, SimpleDraweeView.class);
        assertNotNull(image);
        assertTrue(image.getHeight() > 0);
        // The first ad's impression is expected to be reported once it has been drawn into the
        // container.
        assertTrue(waitForRequest("/native/track/native-1/impression", 2000));

        // native: the host draws the second ad's data, reports its exposure, then its click
        BaseAdView second = loaded.get(1);
        // For this ad the companion's click URL holds the image address, which is the image a
        // native host would draw.
        assertEquals(server.getBaseUrl("native") + "/media/ad.png", second.getCurrentAd().getCurrentCompanion().getClickUrl());
        View view = new View(host);
        // The exposure is reported before the click, matching the order the native test below
        // requires.
        second.reportExpose();
        assertTrue(waitForRequest("/native/track/native-2/impression", 2000));
        second.onAdClick(second.getCurrentAd(), view, null);
        assertTrue(waitForLine("[banner] JUMP_SCHEMA", 2000));
        assertTrue(host.printed("url=" + server.getBaseUrl("native") + "/media/landing.html"));
    }

    @Test
    public void templateAdRendersAndItsClickNamesItsView() throws Exception {
        // Besides the api host, the host's package is listed under media packages before the ssp
        // classes are used.
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"api\":\"" + server.getBaseUrl("native")
                + "\"},\"media\":{\"packages\":[\"" + host.getPackageName() + "\"]}}"));
        NativeExpressAD express = new NativeExpressAD(host, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.expressListener, 2);
        express.loadAd(2);
        assertTrue(waitForLine("[NativeExpressAD] onADLoaded 2", 5000));
        // The second template view is rendered, so the impression checked is native-2's, not
        // native-1's.
        host.expressViews.get(1).render(host.adArea);
        assertTrue(waitForLine("[NativeExpressAD] onRenderSuccess", 5000));
        assertTrue(waitForRequest("/native/track/native-2/impression", 2000));
        // The tap on the rendered layout is expected to both call onADClicked and report a
        // nonlinear click.
        ExampleActivity.tap(ExampleActivity.find(host.adArea, ContainerLayout.class));
        assertTrue(waitForLine("[NativeExpressAD] onADClicked", 2000));
        assertTrue(waitForRequest("/native/track/native-2/nonlinear-click", 2000));
    }

    @Test
    public void nativeAdHandsItsDataToTheHostAndCountsClicksAfterExposure() throws Exception {
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"api\":\"" + server.getBaseUrl("native")
                + "\"},\"media\":{\"packages\":[\"" + host.getPackageName() + "\"]}}"));
        new NativeAd(host, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.nativeListener, 2).loadAd(2);
        assertTrue(waitForLine("[NativeAd] onADLoaded 2", 5000));
        NativeADDataRef data = host.nativeAds.get(0);
        assertEquals("Native one", data.getTitle());
        assertEquals("First native ad", data.getDesc());
        assertEquals(server.getBaseUrl("native") + "/media/ad.png", data.getImgUrl());

        View view = new View(host);
        // This click comes before any exposure, and after the queued work has run no activity has
        // been started.
        data.onClicked(view);
        ExampleHost.run(200);
        assertNull(shadowOf(host).getNextStartedActivity());
        data.onExposured(view);
        assertTrue(waitForRequest("/native/track/native-1/impression", 2000));
        // The same click after onExposured starts the landing activity, with the page URL in its
        // "url" extra.
        data.onClicked(view);
        ExampleHost.run(200);
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(server.getBaseUrl("native") + "/media/landing.html", landing.getStringExtra("url"));
    }

    @Test
    public void noAdFromTheServerFailsTheRequest() throws Exception {
        // The server returns no ad, so the request fails with code 2002 and onADLoaded never adds
        // to loaded.
        load(server.getBaseUrl("noad"));
        assertTrue(waitForLine("[banner] AD_REQUEST_FAIL code=2002", 5000));
        assertTrue(loaded.isEmpty());
    }
}
