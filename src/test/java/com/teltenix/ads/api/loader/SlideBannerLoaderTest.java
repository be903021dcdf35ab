package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertTrue;

import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The slide banner: its first ad handed to the host in AD_REQUEST_SUCCESS, which draws it;
 * pausing reports the ad's close.
 */
public class SlideBannerLoaderTest extends HostTestBase {

    @Test
    public void firstAdGoesToTheHostAndPauseIsReported() throws Exception {
        host.requestAd("slidebanner");
        assertTrue(waitForLine("[slidebanner] AD_REQUEST_SUCCESS", 5000));
        assertTrue(host.printed("url=" + server.getBaseUrl() + "/media/landing.html"));
        assertTrue(host.printed("[host] draws slide banner: " + server.getBaseUrl() + "/media/landing.html"));
        host.loader.pause();
        assertTrue(waitForRequest("/track/banner-image-1/close", 3000));
    }
}
