package com.teltenix.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.exception.CrashHandler;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The SDK's start from the host (config from the stand-in server, SDK parts set up, the IP
 * lookup once the kept config turns it on) and the registration checks in front of every ad.
 */
public class MGTVAdFactoryTest extends HostTestBase {

    @Test
    public void initLoadsConfigAndSetsUpTheSdk() throws Exception {
        assertTrue(server.getRequests().get(0).startsWith("POST /sdk/config"));
        assertEquals("stub", AdConfigManager.getInstance().getCxid());
        assertEquals(server.getBaseUrl() + "/d/crash", AdConfigManager.getInstance().getCrashUrl());
        assertEquals(host.getApplication(), SdkHelper.getAppContext());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertEquals("1.0.0", MGTVAdFactory.getSdkVersion());
        // the first start knew no config yet; the next one starts the IP lookup the config names
        assertFalse(waitForRequest("/ipdx", 300));
        host.startSdk();
        assertTrue(waitForRequest("GET /ipdx", 5000));
    }

    @Test
    public void registrationChecksStopTheAdBeforeAnyRequest() throws Exception {
        String pkg = host.getPackageName();
        // the stand-in config registers no package: 5006
        new SplashAd(host, host.splashArea, null, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.splashListener, 3000);
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"media\":{\"blacklisted\":true,\"packages\":[\"" + pkg + "\"]}}"));
        new IncentiveVideoAd(host, host.playerArea, AdConfig.TYPE_INCENTIVE_VIDEO, ExampleActivity.POS_ID, host.rewardListener, 0, false);
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"media\":{\"blockedPids\":[\"" + ExampleActivity.POS_ID + "\"],\"packages\":[\"" + pkg + "\"]}}"));
        new NativeExpressAD(host, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.expressListener, 1);
        assertTrue(host.printed("[SplashAd] onNoAd AdError{5006"));
        assertTrue(host.printed("[IncentiveVideoAd] onNoAd AdError{5008"));
        assertTrue(host.printed("[NativeExpressAD] onNoAd AdError{5007"));
        assertFalse(waitForRequest("/m/page", 300));
        assertFalse(waitForRequest("/json/app/boot", 10));

        // a registered package passes, and the splash ad is asked for
        AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"media\":{\"packages\":[\"" + pkg + "\"]}}"));
        new SplashAd(host, host.splashArea, null, null, ExampleActivity.APP_ID, ExampleActivity.POS_ID, host.splashListener, 3000);
        assertTrue(waitForRequest("POST /json/app/boot", 5000));
        assertTrue(waitForLine("[SplashAd] onADPresent", 5000));
    }
}
