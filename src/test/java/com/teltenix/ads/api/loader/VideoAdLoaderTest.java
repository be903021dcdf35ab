package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltenix.ViewGroup.convenientbanner.ConvenientBanner;
import com.teltenix.example.ExampleActivity;
import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The online video ads on the host's player: the pre-roll's two ads played one after the
 * other with their reports, the content started after them, and the pause ad carousel when the
 * viewer pauses the content.
 */
public class VideoAdLoaderTest extends HostTestBase {

    @Test
    public void preRollPlaysOnTheHostPlayerThenContentThenPauseAd() throws Exception {
        host.requestAd("video");
        assertTrue(waitForLine("[video] START_PLAY_AD", 5000));
        assertTrue(host.loader instanceof VideoAdLoader);
        assertEquals(server.getBaseUrl() + "/media/ad.mp4", host.player.url);
        assertTrue(waitForLine("[video] AD_PLAYER_ON_FIRST_FRAME", 3000));
        assertTrue(waitForRequest("/track/front-1/complete", 5000));
        assertTrue(waitForRequest("/track/front-2/impression", 3000));
        assertTrue(waitForLine("[video] START_POSITIVE_REQUESTED", 6000));
        assertTrue(host.printed("[host] content plays from 0 s"));

        host.pauseContent();
        assertTrue(waitFor(() -> ExampleActivity.find(host.playerArea, ConvenientBanner.class) != null, 5000));
        assertTrue(waitForRequest("/track/pause-1/impression", 3000));
    }
}
