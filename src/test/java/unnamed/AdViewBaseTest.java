/*
 * Drives AdViewBase under Robolectric through an anonymous subclass with an empty renderView, so
 * only the base class's loading, exposure, click and error handling are tested. A LocalServer
 * serves the ad image and records each request. The shared MobiusApi client is routed to that
 * server, so event calls can be read back with nextEvent. The listener appends each callback to
 * events, which the tests poll with waitFor.
 */
package unnamed;

import static com.teltenix.example.HostTestBase.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdViewBaseTest {

    /**
     * Synchronized because callbacks may add to the list while the test thread polls it in
     * waitFor.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final AdListener listener = new AdListener() {
        @Override
        public void onAdExposed() {
            events.add("exposed");
        }

        @Override
        public void onAdClicked() {
            events.add("clicked");
        }

        @Override
        public void onAdError(int code, String msg) {
            events.add("error " + code);
        }
    };

    /**
     * The next NxAd event the server got, decoded, skipping image requests.
     */
    private static String nextEvent(LocalServer server) throws Exception {
        // Each server.next waits up to 5 s and gives null on timeout, which ends the loop and is
        // returned as is.
        String r;
        do {
            r = server.next();
        } while (r != null && !r.startsWith("/api/"));
        // Decoding turns the percent-encoded info parameter back into raw JSON, so the asserts can
        // compare it literally.
        return r == null ? null : URLDecoder.decode(r, "UTF-8");
    }

    private static AdViewBase adView(Activity activity, FrameLayout parent, AdListener listener) {
        return new AdViewBase(activity, parent, listener) {
            @Override
            public void renderView() {
            }
        };
    }

    @Test
    public void imageShownExposureOnceVisibleThenClickWithTouchPoints() throws Exception {
        try (LocalServer server = new LocalServer()) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // A real 4×4 PNG, so the downloaded bytes decode into a bitmap and an ImageView is
            // shown.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            server.files.put("/ad.png", png.toByteArray());
            // MobiusApi is a shared instance, so every event call from the ad view now reaches
            // this server.
            MobiusApi.getInstance().httpClient = server.redirectingClient();
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout parent = new FrameLayout(activity);
            // Starts hidden, so the image arrives while the ad is not visible.
            parent.setVisibility(View.GONE);
            activity.setContentView(parent, new FrameLayout.LayoutParams(300, 200));

            AdViewBase ad = adView(activity, parent, listener);
            ad.bindAd(new AdData("ad-view-1", "t1", Arrays.asList(server.url("/ad.png"))));
            // bindAd is expected to have put a RelativeLayout as the parent's first child, and the
            // image view goes into it once loaded.
            RelativeLayout container = (RelativeLayout) parent.getChildAt(0);
            waitFor(() -> container.getChildCount() > 0, 5000);
            assertTrue(container.getChildAt(0) instanceof ImageView);
            // Not visible when the image arrived: no exposure yet, and clicks are not counted.
            assertFalse(ad.exposed);

            parent.setVisibility(View.VISIBLE);
            waitFor(() -> events.contains("exposed"), 5000);
            // Exposure sends event type 1 with the ad id, and the track value in info.
            assertTrue(nextEvent(server).startsWith("/api/ad/event?type=1&adxId=ad-view-1&info={\"track\":\"t1\"}"));

            long now = SystemClock.uptimeMillis();
            // Down at (10, 20), then up 50 ms later at (12, 22). The click event's info must carry
            // these as down and up.
            parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
            parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 22, 0));
            waitFor(() -> events.contains("clicked"), 5000);
            // The click sends two events in no fixed order, so both are read and each expected one
            // is looked for in either slot.
            List<String> sent = Arrays.asList(nextEvent(server), nextEvent(server));
            assertTrue(sent.toString(), sent.contains(
                    "/api/ad/event?type=2&adxId=ad-view-1&info={\"track\":\"t1\",\"down\":\"10,20\",\"up\":\"12,22\"}"));
            assertTrue(sent.toString(), sent.get(0).startsWith("/api/ad/event?type=3") || sent.get(1).startsWith("/api/ad/event?type=3"));
            // Exact equality also proves that exposure fired once and that no error was reported.
            assertEquals(Arrays.asList("exposed", "clicked"), events);
        }
    }

    @Test
    public void missingImageAndMissingUrlAreReportedAsErrors() throws Exception {
        try (LocalServer server = new LocalServer()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout parent = new FrameLayout(activity);
            activity.setContentView(parent);

            // A 404 for the image should give error 1002. The next ad, which has no image URL at
            // all, should give 1003.
            adView(activity, parent, listener).bindAd(new AdData("ad-view-2", "t2", Arrays.asList(server.url("/gone.png"))));
            adView(activity, parent, listener).bindAd(new AdData("ad-view-3", "t3", Collections.<String>emptyList()));
            waitFor(() -> events.size() == 2, 5000);
            // containsAll is used because the two ads report in no fixed order.
            assertTrue(events.toString(), events.containsAll(Arrays.asList("error 1002", "error 1003")));
        }
    }
}
