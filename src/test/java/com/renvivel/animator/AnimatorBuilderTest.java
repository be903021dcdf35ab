/*
 * Runs AnimatorBuilder patterns on a bare View under Robolectric and checks the view's end state.
 * Each check first idles one second of main-looper time, which the tests rely on to finish the
 * animation.
 */
package com.renvivel.animator;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AnimatorBuilderTest {

    @Test
    public void translationPatternSlidesTheViewBackToRest() {
        View view = new View(RuntimeEnvironment.getApplication());
        AnimatorBuilder builder = new AnimatorBuilder().setView(view)
                .setPattern(AnimatorPattern.TRANSLATIONXOUT).setDistance(100).setDuration(50)
                .applyPattern();
        builder.start();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // TRANSLATIONXOUT with distance 100 leaves translationX at 100.
        assertEquals(100f, view.getTranslationX(), 0.01f);

        // The same builder is reused: choosing TRANSLATIONX and applying again slides the view
        // back to 0.
        builder.setPattern(AnimatorPattern.TRANSLATIONX).applyPattern().start();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0f, view.getTranslationX(), 0.01f);
    }

    @Test
    public void scaleRightBottomGrowsFromTheBottomRightCorner() {
        View view = new View(RuntimeEnvironment.getApplication());
        // Laying out 40 by 30 bounds lets the pivot be checked against the right and bottom edges.
        view.layout(0, 0, 40, 30);
        new AnimatorBuilder().setView(view).setPattern(AnimatorPattern.SCALERIGHTBOTTOM)
                .applyPattern().start();
        // The pivot is asserted before the looper runs, so it must be set when start is called.
        assertEquals(40f, view.getPivotX(), 0f);
        assertEquals(30f, view.getPivotY(), 0f);
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1f, view.getScaleY(), 0.01f);
    }
}
