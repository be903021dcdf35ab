/*
 * Drives the splash renderer under Robolectric's paused main looper. Each test builds a BootRender
 * whose listener records countdown ticks, and renders a BootAdBean into a FrameLayout with a
 * callback that records click, close and finish as words. The test then advances the looper by
 * fixed amounts to check what has happened by each moment. The lists countdown and events are
 * filled only through those two listeners, so assertions read them right after an idle call. Image
 * loading is set up and an activity is built before each test, and every render needs both.
 */
package com.teltenix.ads.api.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.mgutil.ClickPosition;
import com.teltenix.R;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.net.bean.BootAdBean;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The splash image's own rules: countdown length, countdown events, finish, close by the countdown
 * area, and removal from the host container.
 */
@RunWith(RobolectricTestRunner.class)
public class BootRenderTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards; it holds the PNG for
     * the cached-image test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Activity activity;
    /**
     * Remaining milliseconds from each AD_COUNTDOWN_NOTIFY event, in arrival order.
     */
    private final List<Long> countdown = new ArrayList<>();
    /**
     * Callback words in arrival order, compared as a whole through toString, so "[finish]" means
     * exactly one finish and nothing else.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The image loader must be ready before BootRender asks it for the splash image.
        ImageTestServer.initImageLoader();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void countdownOutsideFourToNineSecondsRunsThreeAndFinishes() {
        // Duration 10 lies outside the accepted range and the URL has no cache entry, so this test
        // takes the uncached path.
        BootAdBean bean = bean(10, "http://127.0.0.1:1/not-cached.png");
        BootRender render = newRender();
        render.render(new FrameLayout(activity), bean, null, callback());
        // 10 is not kept: 3 s is used and written back into the bean
        assertEquals(3, bean.data.duration);

        // One second into a three-second countdown, the remaining time has dropped by at least a
        // second, but the countdown is not over, so no finish has come yet.
        idle(1000);
        assertTrue(countdown.size() >= 3);
        assertTrue(countdown.get(0) <= 3000 && countdown.get(countdown.size() - 1) <= 2000);
        assertTrue(events.isEmpty());
        // Together 3.5 s have passed, beyond the 3 s length, so finish arrives as the only event,
        // with no close or click.
        idle(2500);
        assertEquals("[finish]", events.toString());
    }

    @Test
    public void cachedImageShowsInHostAndCountdownTapClosesIt() throws Exception {
        File image = temp.newFile("boot.png");
        // Writes a small blank PNG to disk so that a real file backs the cache entry below.
        ImageIO.write(new BufferedImage(108, 163, BufferedImage.TYPE_INT_RGB), "png", image);
        String url = "http://127.0.0.1:1/boot-cached.png";
        // Mapping the URL to the local file lets render find the image cached, without any network
        // fetch.
        ImageCache.getInstance().putPath(url, image.getAbsolutePath());
        BootAdBean bean = bean(5, url);
        FrameLayout host = new FrameLayout(activity);
        BootRender render = newRender();
        render.render(host, bean, null, callback());
        // 5 lies inside the accepted range, so the bean's duration is left as given.
        assertEquals(5, bean.data.duration);
        // a 1080:1632 image from the cache goes straight into the host
        assertSame(render.renderedView, host.getChildAt(0));

        render.onShow();
        // The counttimeframe view is the countdown area; tapping it is the close this test checks.
        render.renderedView.findViewById(R.id.counttimeframe).performClick();
        // Six seconds run past the 5 s countdown, yet close is the only event: closing through the
        // countdown area ends the ad without a later finish.
        idle(6000);
        assertEquals("[close]", events.toString());

        // Removal both detaches the view from the host and clears renderedView.
        render.removeView();
        assertEquals(0, host.getChildCount());
        assertNull(render.renderedView);
    }

    /**
     * The listener keeps only countdown ticks and ignores every other event type.
     */
    private BootRender newRender() {
        BootRender render = new BootRender(activity);
        render.setListener(new AdsListener() {
            @Override
            public void onAdListener(AdsEventType eventType, AdsBean config) {
                if (eventType == AdsEventType.AD_COUNTDOWN_NOTIFY) {
                    countdown.add(config.getTickTime());
                }
            }
        });
        return render;
    }

    /**
     * onAdShow is recorded as "click", and onAdReady records nothing.
     */
    private BaseAdView.AdEventCallback callback() {
        return new BaseAdView.AdEventCallback() {
            @Override
            public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                events.add("click");
            }

            @Override
            public void onAdCloseCallback(AdInfo2 adInfo) {
                events.add("close");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onAdReady(AdInfo2 adInfo) {
            }
        };
    }

    /**
     * A fresh DataBean with only url, duration and advertiser set.
     */
    private static BootAdBean bean(int duration, String url) {
        BootAdBean bean = new BootAdBean();
        bean.data = new BootAdBean.DataBean();
        bean.data.url = url;
        bean.data.duration = duration;
        bean.data.advertiser = "Brand";
        return bean;
    }

    /**
     * Runs every main-looper message due within ms, so delayed countdown posts fire without real
     * waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
