/*
 * Builds a looping three-item banner in a Robolectric activity, with pages made by a holder
 * factory. It checks the text on the pages and the item positions passed to the page-change
 * listener. It also checks timed turning that wraps from the last item to the first, and that
 * stopTurning halts it. Time moves only through ShadowLooper idling, so each turn follows a fixed
 * amount of simulated main-looper time.
 */
package com.teltenix.ViewGroup.convenientbanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.teltenix.ViewGroup.convenientbanner.holder.CBViewHolderCreator;
import com.teltenix.ViewGroup.convenientbanner.holder.Holder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The carousel as LoopSchemeView and PauseBannerView drive it: pages made by holders, item
 * positions to the listener, timed turning that loops, and turning stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class ConvenientBannerTest {

    /**
     * createView keeps the TextView it makes so updateUI can later write "position:data" into it;
     * for item 0 holding "x" the page reads "0:x". The creator returns a new holder on each call,
     * so no two pages share this field.
     */
    static class TextHolder implements Holder<String> {
        TextView view;

        @Override
        public View createView(Context context, String data) {
            view = new TextView(context);
            return view;
        }

        @Override
        public void updateUI(Context context, int position, String data) {
            view.setText(position + ":" + data);
        }
    }

    @Test
    public void turnsThroughItsPagesInALoopUntilStopped() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConvenientBanner banner = new ConvenientBanner(activity);
        activity.setContentView(banner);
        final List<Integer> selected = new ArrayList<>();
        banner.setCanLoop(true);
        banner.setManualPageable(true);
        // setPages returns the banner itself, which is why the indicator alignment can be chained
        // onto it.
        banner.setPages(new CBViewHolderCreator() {
            @Override
            public Object createHolder() {
                return new TextHolder();
            }
        }, Arrays.asList("x", "y", "z")).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // The listener receives item positions in the 0 to 2 range, as the expected list shows,
        // not raw pager indexes.
        banner.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Runs the main-thread work queued during setup so the pager lays out and its holders fill
        // their pages before the texts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(pageTexts(banner).contains("0:x"));

        // Jumping to the last item produces the first reported position, 2.
        banner.setCurrentItem(2);
        banner.startTurning(1000L);
        assertTrue(banner.isTurning());
        // Each 1000 ms of looper time matches the 1000 ms interval passed to startTurning, so the
        // two calls give exactly two turns: 2 to 0, then 0 to 1.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        // From the last item the loop goes on to the first.
        assertEquals(Arrays.asList(2, 0, 1), selected);
        // Item 1 holds "y", so its page reads "1:y".
        assertTrue(pageTexts(banner).contains("1:y"));

        banner.stopTurning();
        assertFalse(banner.isTurning());
        // Three full intervals pass with turning stopped; the list stays at three entries, so no
        // turn was still queued.
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(3, selected.size());
    }

    /**
     * Reads the text of every child the pager currently holds. The pager keeps only some pages as
     * children, so callers test with contains rather than comparing the whole list.
     */
    private static List<String> pageTexts(ConvenientBanner banner) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < banner.viewPager.getChildCount(); i++) {
            texts.add(((TextView) banner.viewPager.getChildAt(i)).getText().toString());
        }
        return texts;
    }
}
