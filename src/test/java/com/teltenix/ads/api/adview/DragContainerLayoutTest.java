package com.teltenix.ads.api.adview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DragContainerLayoutTest {

    /**
     * The float ad's image is dragged and let go: it slides to the nearer side, keeping its height.
     */
    @Test
    public void releasedImageSnapsToTheNearerSide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DragContainerLayout layout = new DragContainerLayout(activity);
        View image = new View(activity);
        layout.addView(image, new RelativeLayout.LayoutParams(200, 100));
        layout.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 1000, 1600);
        // placed against the right edge, 85dp from the top
        assertEquals(800, image.getLeft());
        int top = image.getTop();

        // dropped with its left at 350: the middle of the free width is 400, so it goes left
        drag(layout, 900, top + 50, 450, top + 550);
        assertEquals(0, image.getLeft());
        assertEquals(top + 500, image.getTop());

        // dropped with its left at 450: right of the middle, so it goes back to the right edge
        drag(layout, 100, top + 550, 550, top + 550);
        assertEquals(800, image.getLeft());
        assertEquals(top + 500, image.getTop());
    }

    private static void drag(DragContainerLayout layout, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // held still before letting go, so no fling
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_MOVE, toX, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, toX, toY, 0));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            layout.computeScroll();
        }
    }
}
