/*
 * Runs a CountDownView with a two-second count inside a FrameLayout. The test records its listener
 * events, its onFinish call and each text written to its countdown TextView. Its timer runs on its
 * own thread, so the test sleeps in real time and drains the main looper until "finish" appears or
 * 6 s pass.
 */
package com.teltenix.ads.api.adview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.FrameLayout;

import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CountDownViewTest {

    /**
     * The mid-roll badge counts the seconds down once a second, then leaves the container and
     * finishes; a second start while counting is ignored.
     */
    @Test
    public void badgeCountsDownThenRemovesItselfAndFinishes() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        final List<String> events = new ArrayList<>();
        // The anonymous subclass overrides onFinish only to record "finish".
        CountDownView view = new CountDownView(activity, container) {
            @Override
            public void onFinish() {
                events.add("finish");
            }
        };
        view.setListener(new AdsListener() {
            @Override
            public void onAdListener(AdsEventType eventType, AdInfo config) {
                events.add(eventType.name());
            }
        });
        final List<String> shown = new ArrayList<>();
        // Every text written to the badge is recorded, including repeats of the same value.
        view.countdownText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                shown.add(s.toString());
            }
        });

        view.start(2);
        // The recorded texts begin at 2, not 9, which shows this second start had no effect.
        view.start(9);
        // start puts prepareView into the container as its first child and reports
        // AD_COUNTDOWN_NOTIFY once.
        assertSame(view.prepareView, container.getChildAt(0));
        assertEquals("[AD_COUNTDOWN_NOTIFY]", events.toString());

        // the timer checks at 0.5 s and then every second, on its own thread
        long end = System.currentTimeMillis() + 6000;
        // Each pass sleeps 50 ms of real time and then idles the main looper, so work the timer
        // posts there runs.
        while (!events.contains("finish") && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("[AD_COUNTDOWN_NOTIFY, finish]", events.toString());
        // The badge shows 2 twice and then 1, and no text is written for 0 before it leaves the
        // container.
        assertEquals("[2, 2, 1]", shown.toString());
        assertEquals(0, container.getChildCount());
        assertFalse(view.isCountingDown());
    }
}
