/*
 * Checks that OverlayAdInfo counts every tracked click but copies the tracking options' current
 * item into its dynamic views only on the second click.
 */
package com.teltenix.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayAdInfoTest {

    @Test
    public void secondOptionCopiesTheBuiltItemIntoTheDynamicViews() {
        OverlayAdInfo ad = new OverlayAdInfo();
        AdViewModel options = new AdViewModel();
        ad.setTrackingInfo(options);

        // After the first click the dynamic views are still null; the second adds one item and the
        // third adds none, which gives one item and a count of 3.
        ad.trackClick("http://127.0.0.1/link");
        assertNull(ad.getDynamicViews());
        ad.trackClick("http://127.0.0.1/click");
        ad.trackClick("http://127.0.0.1/later");

        assertEquals(1, ad.getDynamicViews().size());
        assertSame(options.getCurrentItem(), ad.getDynamicViews().get(0));
        assertEquals(3, ad.clickCount);
    }
}
