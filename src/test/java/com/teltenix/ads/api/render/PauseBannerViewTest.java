/*
 * Checks the pause-screen carousel's timing against Robolectric's paused main looper. Two ads are
 * rendered into a host set as the activity's content. Each tap on the close icon adds the ad shown
 * at that moment to a list, so the list records which page was current after each idle step. The
 * first ad's sequence is 15, above the 10 s limit, so pages turn every 10 s; the second ad's 0
 * plays no part in the timing.
 */
package com.teltenix.ads.api.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.mgutil.ClickPosition;
import com.teltenix.R;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.Companion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pause-screen carousel: pages turn at the first ad's interval (kept within 3 to 10 s), the
 * close icon reports the page shown, pausing stops the turning, removal takes it off the player.
 */
@RunWith(RobolectricTestRunner.class)
public class PauseBannerViewTest {

    @Test
    public void pagesTurnEveryTenSecondsAndCloseReportsTheShownAd() throws Exception {
        ImageTestServer.initImageLoader();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout host = new FrameLayout(activity);
        activity.setContentView(host);

        AdInfo2 first = ad("p1", 15);
        AdInfo2 second = ad("p2", 0);
        final List<AdInfo2> closed = new ArrayList<>();
        PauseBannerView carousel = new PauseBannerView(activity);
        // no AdsListener set: the half-screen size is used
        carousel.render(host, Arrays.asList(first, second), null, new BaseAdView.AdEventCallback() {
            @Override
            public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
            }

            @Override
            public void onAdCloseCallback(AdInfo2 adInfo) {
                closed.add(adInfo);
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onAdReady(AdInfo2 adInfo) {
            }
        });
        assertSame(carousel.renderedView, host.getChildAt(0));

        // With a 10 s interval, at 9 s page one is still shown; two more seconds make 11 s, past
        // the first turn, so the second close reports page two.
        idle(9000);
        close(carousel);
        idle(2000);
        close(carousel);
        assertEquals(Arrays.asList(first, second), closed);

        // paused (container start), the page stays; resumed (container restart), it turns again
        carousel.onPause();
        idle(15000);
        close(carousel);
        carousel.onResume();
        idle(10100);
        close(carousel);
        assertEquals(Arrays.asList(first, second, second, first), closed);

        carousel.removeView();
        assertEquals(0, host.getChildCount());
        // Removal clears layoutParams as well as taking the view off the host.
        assertNull(carousel.layoutParams);
    }

    private static void close(PauseBannerView carousel) {
        carousel.renderedView.findViewById(R.id.closeAdIcon).performClick();
    }

    /**
     * Each ad carries one 600x300 companion; sequence is the value the carousel reads as its turn
     * interval when this ad comes first.
     */
    private static AdInfo2 ad(String name, int sequence) {
        AdInfo2 ad = new AdInfo2();
        Companion companion = new Companion();
        // never served: each page falls back to the placeholder
        companion.setClickUrl("http://127.0.0.1:1/" + name + ".png");
        companion.setWidth(600);
        companion.setHeight(300);
        ad.addCompanion(companion);
        ad.setSequence(sequence);
        return ad;
    }

    /**
     * Advances the main looper so the carousel's delayed page turns run without real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
