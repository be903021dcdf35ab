package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.cache.ImageCache;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.HostTestBase;
import com.teltenix.tracking.AdRequest;

import org.junit.Test;

/**
 * The loading ad list fetched ahead and its images cached; an ad matched to the host's id
 * shown from the cache; no match for another host.
 */
public class LoadingAdsLoaderTest extends HostTestBase {

    @Test
    public void cachedListIsMatchedToTheHostAndShown() throws Exception {
        host.requestAd("loading");
        assertTrue(waitForRequest("POST /player/loading", 5000));
        assertTrue(waitFor(() -> ImageCache.getInstance().getPath(server.getBaseUrl() + "/media/ad.png") != null, 5000));
        assertTrue(waitForLine("[loading] AD_REQUEST_SUCCESS", 5000));
        SimpleDraweeView image = ExampleActivity.find(host.adArea, SimpleDraweeView.class);
        assertNotNull(image);
        assertTrue(waitForRequest("/track/loading-host7/impression", 3000));

        // host 9 is excluded from the open ad and not among the others' targets
        AdViewConfig other = new AdViewConfig();
        other.withAdType(AdConfig.TYPE_LOADING).withAdExtra(new AdRequest().setVolume(9));
        other.setListener(host.new Printer("host9"));
        MgAdSdk.getInstance().createAd(host, other).setConfig(other);
        assertTrue(host.printed("[host9] " + AdsListener.AdsEventType.AD_REQUEST_FAIL));
    }
}
