package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.JsonParser;
import com.renvivel.brower.CustomWebActivity;
import com.renvivel.dynamicview.ContainerLayout;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.HostTestBase;
import com.teltenix.ssp.SplashAd;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * The splash ad through SplashAd (its registration loaded by the test), BootAdsLoader and
 * BootRender: image drawn, countdown, click to the landing page; no ad from the server.
 */
public class BootAdsLoaderTest extends HostTestBase {

    @Test
    public void splashShowsCountsDownAndOpensTheLandingPageOnClick() throws Exception {
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"media\":{\"packages\":[\"" + host.getPackageName() + "\"]}}"));
        new SplashAd(host, host.splashArea, null, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.splashListener, 3000);
        assertTrue(waitForLine("[SplashAd] onADExposure", 5000));
        assertTrue(host.printed("[SplashAd] onADPresent"));
        assertTrue(waitForRequest("/track/boot-image/impression", 2000));
        assertTrue(host.printed("[SplashAd] onADTick"));

        // a tap in the middle of the ad (the countdown frame in its corner closes it instead)
        ContainerLayout bootView = ExampleActivity.find(host.splashArea, ContainerLayout.class);
        ExampleActivity.tap(bootView, 0.5f, 0.5f);
        assertTrue(waitForLine("[SplashAd] onADClicked", 2000));
        Intent landing = shadowOf(host).getNextStartedActivity();
        assertEquals(CustomWebActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(landing.toUri(0).contains("landing.html"));

        // the splash leaves the host's screen with the jump
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.splashArea.getChildCount() == 0;
            }
        }, 2000));
    }

    @Test
    public void noAdFromTheServerEndsInOnNoAd() throws Exception {
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"api\":\"" + server.getBaseUrl("noad")
                + "\"},\"media\":{\"packages\":[\"" + host.getPackageName() + "\"]}}"));
        new SplashAd(host, host.splashArea, null, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.splashListener, 3000);
        assertTrue(waitForLine("[SplashAd] onNoAd AdError{2002", 5000));
        assertEquals(0, host.splashArea.getChildCount());
    }
}
