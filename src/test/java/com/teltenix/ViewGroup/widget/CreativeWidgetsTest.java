/*
 * Exercises the creative widgets in a Robolectric activity with native graphics, against a local
 * test server that serves their images and pages. ImageWidget, LargeImageWidget, VideoWidget and
 * WebWidget each report to one recording listener, and the tests compare its ordered event list.
 * Image loading finishes outside the test's own steps, so waitFor alternates main-looper passes
 * with short real sleeps until enough events arrive. Each widget puts its view into the same
 * FrameLayout, so an empty container after the widget ends or finishes shows the view was removed.
 * The video and web tests pass a recording Player as the host's player.
 */
package com.teltenix.ViewGroup.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.View;
import android.widget.FrameLayout;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.R;
import com.teltenix.boot.AdViewController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The widgets of an interactive creative: shown (images from 127.0.0.1, video on the host's
 * player, a web page), ticking on their timer until their duration ends, clicked and closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class CreativeWidgetsTest {

    /**
     * A new server is started for each test in setUp and stopped in tearDown.
     */
    ImageTestServer server;
    Activity activity;
    FrameLayout container;
    /**
     * A copy-on-write list lets entries be added from any thread while the test thread reads its
     * size in waitFor.
     */
    final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * Maps each state callback to a single word, so expectations read as "[ready, show, click,
     * end]".
     */
    final CreativeWidget.CreativeStateListener recorder = new CreativeWidget.CreativeStateListener() {
        @Override
        public void onShow(WidgetParams params) {
            events.add("show");
        }

        @Override
        public void onClose(WidgetParams params) {
            events.add("close");
        }

        @Override
        public void onClick(WidgetParams params) {
            events.add("click");
        }

        @Override
        public void onUpdate(WidgetParams params) {
            events.add("update");
        }

        @Override
        public void onEnd(WidgetParams params) {
            events.add("end");
        }

        @Override
        public void onReady(WidgetParams params) {
            events.add("ready");
        }
    };

    @Before
    public void setUp() throws Exception {
        server = new ImageTestServer();
        // Sets up image loading before any widget requests an image.
        ImageTestServer.initImageLoader();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Points the widget at a path on the local server, with the given duration and a 100 by 100
     * layout.
     */
    private ModelWidgetParams params(String path, int duration) {
        return new ModelWidgetParams().withUrl(server.url(path)).withDuration(duration)
                .withLayoutParams(new FrameLayout.LayoutParams(100, 100));
    }

    /**
     * Waits until the list holds at least count events or 10 s of real time pass. It does not fail
     * on timeout; the assertion that follows shows what is missing. The last idle runs any work
     * posted just as the count was reached.
     */
    private void waitFor(int count) {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void imageWidgetShowsTicksAndEndsAfterItsDuration() {
        ImageWidget widget = new ImageWidget(activity, container, params("button.png", 2));
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        assertEquals("[ready, show]", events.toString());
        assertSame(container, widget.getImageView().getParent());
        // The click is recorded synchronously before start, so it lands third in the final list.
        widget.getImageView().performClick();

        // The real clock is used because the widget's ticks run on real time, not on the paused
        // looper clock.
        long started = System.currentTimeMillis();
        widget.start();
        assertTrue(widget.isRunning());
        waitFor(4);
        // Ticks at about 0.5 s and 1.5 s; the second reaches the duration.
        assertTrue(System.currentTimeMillis() - started >= 1400);
        assertEquals("[ready, show, click, end]", events.toString());
        // After end the widget is inactive and its image view has left the container.
        assertFalse(widget.isActive());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void imageWidgetWithMissingImageReportsUpdate() {
        // The server has nothing under "missing", so the load fails; the widget reports update
        // instead of show.
        ImageWidget widget = new ImageWidget(activity, container, params("missing", 2));
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        assertEquals("[ready, update]", events.toString());
    }

    @Test
    public void largeImageWidgetClicksClosesAndLeavesWhilePaused() {
        // A duration of 30 keeps the widget from ending while the click, close, pause and resume
        // steps run.
        LargeImageWidget widget = new LargeImageWidget(activity, container, params("large.png", 30));
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        // Both views are looked up inside the widget's inflated rootView; the image click gives
        // "click" and the closePlay click gives "close".
        widget.rootView.findViewById(R.id.image).performClick();
        widget.rootView.findViewById(R.id.closePlay).performClick();
        assertEquals("[ready, show, click, close]", events.toString());

        // Pausing straight after start removes the widget's view from the container.
        widget.start();
        widget.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
        // Resume puts the view back; waiting for six events allows for the two the re-attach
        // reports after the first four.
        widget.resume();
        waitFor(6);
        // The view's earlier image request may report its show again on re-attach.
        assertEquals("[ready, show]", events.subList(4, 6).toString());
        assertSame(container, widget.rootView.getParent());
        // finish removes the view again, leaving the container empty.
        widget.finish();
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
    }

    /**
     * The host's player as the widgets drive it: it records the calls and plays 10 s of media.
     */
    static class Player implements AdViewController {
        /**
         * Records show, hide, pause and resume calls, plus each text and URL pair, in order. The
         * other methods do nothing or return fixed values.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        View view;

        Player(Activity activity) {
            view = new View(activity);
        }

        public void show() { calls.add("show"); }
        public void hide() { calls.add("hide"); }
        public void pause() { calls.add("pause"); }
        public void resume() { calls.add("resume"); }
        public void setMuted(boolean muted) { }
        /**
         * The fixed values, 4000 of 10000 ms, are what the widget's progress bar is expected to
         * copy.
         */
        public int getCurrentPosition() { return 4000; }
        public int getDuration() { return 10000; }
        public boolean isPlaying() { return false; }
        public View createView(int type, String url) { return null; }
        public View getView() { return view; }
        public void release() { }
        public void setImageUrl(String url) { }
        public void setFullscreen(boolean fullscreen) { }
        public void setAutoPlay(boolean autoplay) { }
        /**
         * Recorded as "text url", for example "MID_VIDEO" followed by the clip's URL.
         */
        public void setTextAndUrl(String url, String text) { calls.add(text + " " + url); }
    }

    @Test
    public void videoWidgetPlaysOnTheHostPlayerWithItsOverlayUntilItsDurationEnds() {
        Player player = new Player(activity);
        VideoWidgetParams params = new VideoWidgetParams().withVideoUrl(server.url("clip.mp4"))
                .withLayoutParams(new FrameLayout.LayoutParams(160, 90));
        // The duration is set after the builder chain, since withDuration is not used on these
        // params.
        params.setDuration(2);
        VideoWidget widget = new VideoWidget(activity, container, params, player);
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        assertEquals("[ready, show]", events.toString());
        assertSame(container, widget.rootLayout.getParent());
        // startVideo passes the MID_VIDEO label and clip URL to the player and then calls show, in
        // that order.
        widget.startVideo();
        assertEquals("[MID_VIDEO " + server.url("clip.mp4") + ", show]", player.calls.toString());

        widget.start();
        // The first tick sets the bar from the player; the second ends the widget.
        long until = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s of real time until the first tick has copied the player's duration
        // into the bar.
        while (widget.progressBar.getMax() != 10000 && System.currentTimeMillis() < until) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertEquals(10000, widget.progressBar.getMax());
        assertEquals(4000, widget.progressBar.getProgress());
        // hideControls hides the overlay's controls by setting them to GONE.
        widget.hideControls();
        assertEquals(View.GONE, widget.controlView.getVisibility());
        // Clicking the root layout records "click"; the later tick that reaches the duration
        // records "end".
        widget.rootLayout.performClick();
        waitFor(4);
        assertEquals("[ready, show, click, end]", events.toString());
        // The player's last recorded call is hide, made as the widget ends.
        assertEquals("hide", player.calls.get(player.calls.size() - 1));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void webWidgetShowsItsPageOverThePausedPlayerAndCloses() {
        Player player = new Player(activity);
        WidgetParams params = new WidgetParams().setUrl(server.url("page.html"))
                .setLayoutParams(new FrameLayout.LayoutParams(300, 200));
        // withPlayer returns a CreativeWidget, so the WebWidget cast below is needed to reach its
        // views.
        CreativeWidget widget = new WebWidget(activity, container, params).withPlayer(player);
        widget.setStateListener(recorder);
        // One main-looper pass is enough here, since the test does not wait for an image before
        // ready and show.
        widget.sendShowMessage();
        ShadowLooper.idleMainLooper();
        assertEquals("[ready, show]", events.toString());
        assertTrue(widget.isActive());
        WebWidget web = (WebWidget) widget;
        assertSame(container, web.rootLayout.getParent());
        // The shadow WebView records the last URL given to it, which is the params URL.
        assertEquals(server.url("page.html"), Shadows.shadowOf(web.webView).getLastLoadedUrl());
        // Showing the web widget paused the player exactly once and made no other player calls.
        assertEquals("[pause]", player.calls.toString());

        web.closeButton.performClick();
        // The close click records "close"; finish then records "end" and removes the layout from
        // the container.
        widget.finish();
        ShadowLooper.idleMainLooper();
        assertEquals("[ready, show, close, end]", events.toString());
        assertEquals(0, container.getChildCount());
    }
}
