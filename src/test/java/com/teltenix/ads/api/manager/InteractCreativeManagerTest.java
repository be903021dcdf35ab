/*
 * Plays the video pre-roll and checks that its first interactive button is shown and reports
 * start. A click on the button is then expected to report the click and open a LargeImageWidget as
 * the controller's current interaction.
 */
package com.teltenix.ads.api.manager;

import static org.junit.Assert.assertTrue;

import com.teltenix.ViewGroup.widget.LargeImageWidget;
import com.teltenix.ads.api.loader.VideoAdLoader;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The pre-roll's interactive buttons: shown at their second, and a click expands the large
 * image interact it names.
 */
public class InteractCreativeManagerTest extends HostTestBase {

    @Test
    public void buttonShowsAndItsClickOpensTheLargeImage() throws Exception {
        host.requestAd("video");
        assertTrue(waitForRequest("/track/button1/start", 6000));
        // The interact controller is reached through the video loader's ad controller, so
        // host.loader must be a VideoAdLoader by now.
        final InteractCreativeManager interact = ((VideoAdLoader) host.loader).adController.controller;
        // A non-null parent means the button image has been added to a view.
        assertTrue(waitFor(() -> interact.interactWidgets.get(0).getImageView().getParent() != null, 3000));

        interact.interactWidgets.get(0).getImageView().performClick();
        assertTrue(waitForRequest("/track/button1/click", 3000));
        assertTrue(interact.currentWidget instanceof LargeImageWidget);
        assertTrue(interact.isInteracting());
    }
}
