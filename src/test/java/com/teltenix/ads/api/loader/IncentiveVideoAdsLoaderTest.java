package com.teltenix.ads.api.loader;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltenix.example.HostTestBase;

import org.junit.Test;

/**
 * The rewarded video as IncentiveVideoAd asks for it: played on the host's player, paused
 * and resumed by the viewer, completed with its reports.
 */
public class IncentiveVideoAdsLoaderTest extends HostTestBase {

    @Test
    public void rewardPlaysPausesResumesAndCompletes() throws Exception {
        host.requestAd("reward");
        assertTrue(host.printed("[IncentiveVideoAd] onNoAd AdError{5006"));
        assertTrue(waitForLine("[reward] AD_PLAYER_ON_FIRST_FRAME", 6000));
        assertTrue(host.loader instanceof IncentiveVideoAdsLoader);

        // IncentiveVideoAd.doPause and doResume
        host.loader.onClick();
        assertTrue(waitForLine("[reward] ON_PAUSE_BYUSER", 1000) || !host.player.isPlaying());
        assertFalse(host.player.isPlaying());
        host.loader.onFullScreen();
        assertTrue(waitFor(() -> host.player.isPlaying(), 2000));

        assertTrue(waitForRequest("/track/reward-1/complete", 6000));
        assertTrue(waitForLine("[reward] START_POSITIVE_REQUESTED", 3000));
    }
}
