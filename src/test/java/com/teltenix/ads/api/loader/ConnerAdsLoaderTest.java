package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertTrue;

import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.ads.api.manager.OnlineVideoAdManager;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The corner ad over the content: once the content reaches the float slot's second, the
 * manager's ad cycle asks for it and shows it.
 */
public class ConnerAdsLoaderTest extends HostTestBase {

    @Test
    public void cornerAdShowsAtItsSecondOfTheContent() throws Exception {
        host.requestAd("video");
        assertTrue(waitForLine("[host] content plays from 0 s", 15000));
        assertTrue(waitForRequest("/track/corner-0/impression", 10000));
        OnlineVideoAdManager manager = (OnlineVideoAdManager) ((VideoAdLoader) host.loader).adController.adsManager;
        boolean shown = false;
        for (AdSlot slot : manager.adSlot.getAdViews()) {
            if (slot.getOffsetX() == 1 && slot.getAdInfo() != null && slot.getAdInfo().isAvailable()) {
                shown = true;
            }
        }
        assertTrue(shown);
    }
}
