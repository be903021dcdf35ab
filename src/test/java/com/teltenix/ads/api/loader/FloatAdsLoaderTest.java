/*
 * Requests a float ad from the example host and checks it is drawn as an image inside a
 * DragContainerLayout in the ad area, narrower than that layout, with its impression sent. Drawing
 * happens after the request succeeds, so each view is polled with waitFor rather than looked up
 * once.
 */
package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertTrue;

import com.facebook.drawee.view.SimpleDraweeView;
import com.teltenix.ads.api.adview.DragContainerLayout;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The float ad: a draggable image over the host's view, its impression reported.
 */
public class FloatAdsLoaderTest extends HostTestBase {

    @Test
    public void floatAdShowsADraggableImage() throws Exception {
        host.requestAd("float");
        assertTrue(waitForLine("[float] AD_REQUEST_SUCCESS", 5000));
        assertTrue(host.loader instanceof FloatAdsLoader);
        // The layout is only searched for after it has been attached, which may come after
        // AD_REQUEST_SUCCESS.
        assertTrue(waitFor(() -> ExampleActivity.find(host.adArea, DragContainerLayout.class) != null, 3000));
        DragContainerLayout drag = ExampleActivity.find(host.adArea, DragContainerLayout.class);
        final SimpleDraweeView image = ExampleActivity.find(drag, SimpleDraweeView.class);
        assertTrue(waitFor(() -> image.getWidth() > 0, 2000));
        // An image narrower than its drag layout leaves room around it inside the layout.
        assertTrue(image.getWidth() < drag.getWidth());
        assertTrue(waitForRequest("/track/banner-image-1/impression", 3000));
    }
}
