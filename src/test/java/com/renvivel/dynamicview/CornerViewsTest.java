/*
 * Binds each kind of corner view to an OverlayAdInfo and checks what it shows and which Events it
 * reports. setUp draws three solid PNGs and serves them from a local HttpServer. bind adds the
 * view with createCornerView, then sets the callback, then the data. Images load through the
 * Fresco pipeline that ImageTestServer.initImageLoader starts, so waitFor idles the main looper
 * until enough events arrive. Every request path is logged in requests, which the vote test
 * searches for the vote it sent.
 */
package com.renvivel.dynamicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.sun.net.httpserver.HttpServer;
import com.teltenix.R;
import com.teltenix.model.ActionInfo;
import com.teltenix.model.Companion;
import com.teltenix.model.CompanionAd;
import com.teltenix.model.OverlayAdInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * Each corner view inflated from its layout, bound to an OverlayAdInfo as CornerRender binds it,
 * with its image served on 127.0.0.1, and its rendered/closed/error/dismiss callbacks seen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class CornerViewsTest {

    /**
     * The server is replaced in each setUp and stopped in tearDown; url reads its current port.
     */
    static HttpServer server;
    /**
     * Keys are request paths without the leading slash, such as "square.png", and are refilled on
     * every setUp.
     */
    static final Map<String, byte[]> images = new HashMap<>();
    /**
     * The server's handler thread appends while the test thread reads. The list is never cleared,
     * so it also keeps requests from earlier tests.
     */
    static final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * This is the activity's content view, and every test binds its corner into it.
     */
    FrameLayout container;

    /**
     * Records the corner callbacks under the meanings CornerRender gives them.
     */
    static class Events extends ItemController.SimpleCallback {
        final List<String> list = new CopyOnWriteArrayList<>();

        @Override
        public void onShow() {
            list.add("closed");
        }

        @Override
        public void onShowAt(int position) {
            // The bubble test clicks adapter position 1 and expects "item:2".
            list.add("item:" + position);
        }

        @Override
        public void onHide() {
            list.add("rendered");
        }

        /**
         * The code is the one the view reports, for example 301004 in the bad-ratio case and
         * 301007 for a 404 download.
         */
        @Override
        public void onHideAt(int code) {
            list.add("error:" + code);
        }
    }

    @Before
    public void setUp() throws Exception {
        ImageTestServer.initImageLoader();
        // All three images are filled with the same colour as ImageTestServer.COLOR, at sizes 40
        // by 40, 100 by 32 and 100 by 17.
        png("square.png", 40, 40);
        png("wide.png", 100, 32);
        png("strip.png", 100, 17);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            // "/missing.png" becomes "missing.png", which is not in images, so the server answers
            // 404.
            byte[] body = images.get(exchange.getRequestURI().getPath().substring(1));
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                exchange.getResponseHeaders().add("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
            }
            // The exchange is closed on both branches, which ends the response whether or not a
            // body was written.
            exchange.close();
        });
        server.start();
        // The container sits in a real activity window, so bound views are attached and can report
        // isShown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void png(String name, int w, int h) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF3399CC);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        images.put(name, out.toByteArray());
    }

    static String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/" + path;
    }

    /**
     * Builds an ad with one companion whose click URL is the served image. Width and height are 0
     * in most tests and 100 by 200 in the bad-ratio case.
     */
    static OverlayAdInfo ad(int type, String image, int width, int height) {
        OverlayAdInfo ad = new OverlayAdInfo();
        ad.setCloseTimeout(type);
        ad.setViewHeight(1);
        ad.setSlotTag("Corner title");
        Companion companion = new Companion();
        companion.setClickUrl(url(image));
        companion.setWidth(width);
        companion.setHeight(height);
        ad.addCompanion(companion);
        return ad;
    }

    <T extends View & CornerSchemeView> Events bind(T view, OverlayAdInfo ad) {
        Events events = new Events();
        // The view must be added to the container before setData, since some kinds report through
        // the callback during setData itself.
        view.createCornerView(container, new FrameLayout.LayoutParams(-2, -2));
        view.setCallback(events);
        view.setData(ad);
        return events;
    }

    static void waitFor(List<String> list, int size) {
        long end = System.currentTimeMillis() + 10000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
    }

    /**
     * The cast is unchecked: the caller's variable type chooses T, and a mismatch throws
     * ClassCastException at the assignment. Inflating with a null parent leaves the view detached
     * until bind adds it.
     */
    private <T extends View> T inflate(int layout) {
        return (T) LayoutInflater.from(container.getContext()).inflate(layout, null);
    }

    @Test
    public void pictureCornersRenderTheirImageAndReportClose() {
        // Each row holds the layout, the number passed to ad as type, and the image file to serve.
        Object[][] cases = {
                {R.layout.mgmi_connerview_layout_prepic, 2, "square.png"},
                {R.layout.mgmi_connerview_layout_large_icon, 4, "wide.png"},
                {R.layout.mgmi_connerview_layout, 1, "square.png"},
                {R.layout.mgmi_connerview_layout_fling, 8, "strip.png"},
        };
        for (Object[] c : cases) {
            container.removeAllViews();
            View view = inflate((Integer) c[0]);
            if (view instanceof FlingCornerView) {
                // As CornerRender starts it.
                ((FlingCornerView) view).setAnimatedIn(true);
            }
            Events events = bind((View & CornerSchemeView) view, ad((Integer) c[1], (String) c[2], 0, 0));
            waitFor(events.list, 1);
            assertEquals("type " + c[1], "[rendered]", events.list.toString());
            // bind attached the inflated view directly to the container.
            assertSame(container, view.getParent());
            assertTrue(((CornerSchemeView) view).isShown());

            // The close click reports "closed" at once, before any idling.
            view.findViewById(R.id.closeAdIcon).performClick();
            assertEquals("[rendered, closed]", events.list.toString());
            ((CornerSchemeView) view).setClickable2(false);
            // With setClickable2(false) the view leaves the container.
            assertEquals(0, container.getChildCount());
        }
    }

    @Test
    public void pictureCornerReportsBadRatioAndFailedDownload() {
        // A 100 by 200 companion size paired with the 40 by 40 square yields error 301004.
        Events badRatio = bind((FlipFramelayout) inflate(R.layout.mgmi_connerview_layout_prepic),
                ad(2, "square.png", 100, 200));
        waitFor(badRatio.list, 1);
        assertEquals("[error:301004]", badRatio.list.toString());

        // The image is served as 404, so the download fails with 301007.
        Events missing = bind((FlipRelative) inflate(R.layout.mgmi_connerview_layout_harfscreen),
                ad(1, "missing.png", 0, 0));
        waitFor(missing.list, 1);
        assertEquals("[error:301007]", missing.list.toString());
    }

    @Test
    public void cornerOpensTheSchemeByTapOrByRightwardFling() {
        FlipRelative flip = inflate(R.layout.mgmi_connerview_layout);
        bind(flip, ad(1, "square.png", 0, 0));
        final List<String> dismissed = new ArrayList<>();
        flip.setDismissListener(false, new DismissibleView.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed.add("tap");
            }
        });
        // The tap goes to the dismiss listener, which was registered with false.
        flip.performClick();
        // The title text comes from the slot tag set in ad.
        assertEquals("Corner title", ((TextView) flip.findViewById(R.id.connerTitle)).getText().toString());

        Electroniclayout shop = inflate(R.layout.mgmi_connerview_layout_electronic);
        OverlayAdInfo ad = ad(6, "square.png", 0, 0);
        // Caption "99" appears as "￥99", and the value passed to setImageUrl appears struck
        // through as "￥129".
        ad.setDynamicLayout(new BubbleItem().setTitle("Shoes").setCaption("99").setImageUrl("129"));
        Events events = bind(shop, ad);
        // This view reports "rendered" straight from bind, without the wait the picture corners
        // need.
        assertEquals("[rendered]", events.list.toString());
        assertEquals("￥99", ((TextView) shop.findViewById(R.id.message01)).getText().toString());
        TextView oldPrice = shop.findViewById(R.id.message02);
        assertEquals("￥129", oldPrice.getText().toString());
        assertTrue((oldPrice.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        shop.setDismissListener(true, new DismissibleView.DismissListener() {
            @Override
            public void onDismiss() {
                dismissed.add("fling");
            }
        });
        // The first gesture moves left from 110 to 10 and the second moves right from 10 to 110.
        // Only one "fling" entry is expected, so only one of the two dismisses.
        fling(shop, 110, 10);
        fling(shop, 10, 110);
        assertEquals("[tap, fling]", dismissed.toString());
    }

    /**
     * Down, move and up are sent 10 ms apart at y 10, with the move at the midpoint, for example
     * 60 for a gesture from 110 to 10.
     */
    private static void fling(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    private void layout() {
        // An exact 1000 by 1000 pass makes the RecyclerView create and place its children; it is
        // repeated after clicks so the rows rebind.
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1000, 1000);
    }

    private static ActionInfo option(String title, int counter) {
        ActionInfo action = new ActionInfo();
        action.setContent(title);
        action.setCounter(counter);
        // The vote path "/vote" has no image, so it gets a 404, but requests has already logged
        // the full URI with its query.
        action.setVoteUri(url("vote?o=" + title));
        return action;
    }

    @Test
    public void voteTurnsTheOptionsIntoResultsAndSendsTheVote() {
        OverlayAdInfo ad = ad(7, "square.png", 0, 0);
        CompanionAd vote = new CompanionAd();
        vote.setTitle("Who wins?");
        vote.setColor("ff5f00");
        vote.setBanner(url("square.png"));
        vote.setIcon(url("square.png"));
        vote.addVoteOption(option("A", 1));
        vote.addVoteOption(option("B", 2));
        // The counters 1, 2 and 5 add up to 8, and B's 2 of 8 equals the 25% asserted for the
        // second row.
        vote.addVoteOption(option("C", 5));
        ad.setOverlayConfig(vote);
        VoteFloatView view = inflate(R.layout.vote_float_harfscreen);
        view.setCompactMode(false);
        Events events = bind(view, ad);
        assertEquals("[rendered]", events.list.toString());
        layout();
        RecyclerView list = view.findViewById(R.id.listview);
        assertEquals(3, list.getChildCount());
        assertFalse(((VoteAdapter) list.getAdapter()).isResultMode());

        list.getChildAt(1).performClick();
        layout();
        // Idling 300 ms of looper time lets posted work run before result mode is checked.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(((VoteAdapter) list.getAdapter()).isResultMode());
        assertTrue(vote.getActions().get(0).isVoted());
        TextView share = list.getChildAt(1).findViewById(R.id.progressText);
        assertEquals("25%", share.getText().toString());
        // Waits until at least three requests are logged, then looks for the vote among them.
        waitFor(requests, 3);
        assertTrue(requests.toString(), requests.contains("/vote?o=B"));
    }

    @Test
    public void bubbleCornerAddsMessagesInTurnAndReportsClicks() {
        OverlayAdInfo ad = ad(3, "square.png", 0, 0);
        ad.addDynamicView(new AdContent("text").setContent("Hello").setSubtitle("Ann").setName(url("square.png")));
        ad.addDynamicView(new AdContent("image").setContent(url("square.png")).setSubtitle("Ann").setName(url("square.png")));
        // The third entry has an empty type and carries only a link and a click URL.
        ad.addDynamicView(new AdContent("").setLink("Yes").setClickUrl("No"));
        View root = inflate(R.layout.mgmi_bubble_layout);
        AutoplayerLayout bubble = root.findViewById(R.id.autoplayerout);
        Events events = bind(bubble, ad);
        // bind moved the bubble view itself, not the inflated root, into the container.
        assertSame(container, bubble.getParent());
        RecyclerView list = bubble.findViewById(R.id.autoplayerview);
        // Each round idles the looper, lays out, then advances SCROLL_DELAY, and the test expects
        // 3 items after three rounds.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            layout();
            ShadowLooper.idleMainLooper(AutoplayerRecyclerView.SCROLL_DELAY, TimeUnit.MILLISECONDS);
        }
        assertEquals(3, list.getAdapter().getItemCount());
        layout();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.content).performClick();
        // After the item click, the close icon adds "closed", and setClickable2(false) then
        // empties the container.
        bubble.findViewById(R.id.closeIcon).performClick();
        assertEquals("[item:2, closed]", events.list.toString());
        bubble.setClickable2(false);
        assertEquals(0, container.getChildCount());
    }
}
