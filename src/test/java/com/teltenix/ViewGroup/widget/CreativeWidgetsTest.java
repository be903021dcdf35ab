package com.teltenix.ViewGroup.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.widget.FrameLayout;

import com.renvivel.Imagework.ImageLoaderHolder;
import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.R;
import com.teltenix.boot.SdkHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The image widgets of an interactive creative: shown with their image from 127.0.0.1, ticking
 * on their timer until their duration ends, clicked and closed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class CreativeWidgetsTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    ImageTestServer server;
    Activity activity;
    FrameLayout container;
    final List<String> events = new CopyOnWriteArrayList<>();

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
        Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().nativeLibraryDir = temp.newFolder("lib").getAbsolutePath();
        SdkHelper.init(app);
        ImageLoaderHolder.getLoader().init(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ModelWidgetParams params(String path, int duration) {
        return new ModelWidgetParams().withUrl(server.url(path)).withDuration(duration)
                .withLayoutParams(new FrameLayout.LayoutParams(100, 100));
    }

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
        widget.getImageView().performClick();

        long started = System.currentTimeMillis();
        widget.start();
        assertTrue(widget.isRunning());
        waitFor(4);
        // Ticks at about 0.5 s and 1.5 s; the second reaches the duration.
        assertTrue(System.currentTimeMillis() - started >= 1400);
        assertEquals("[ready, show, click, end]", events.toString());
        assertFalse(widget.isActive());
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void imageWidgetWithMissingImageReportsUpdate() {
        ImageWidget widget = new ImageWidget(activity, container, params("missing", 2));
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        assertEquals("[ready, update]", events.toString());
    }

    @Test
    public void largeImageWidgetClicksClosesAndLeavesWhilePaused() {
        LargeImageWidget widget = new LargeImageWidget(activity, container, params("large.png", 30));
        widget.setStateListener(recorder);
        widget.refreshView();
        waitFor(2);
        widget.rootView.findViewById(R.id.image).performClick();
        widget.rootView.findViewById(R.id.closePlay).performClick();
        assertEquals("[ready, show, click, close]", events.toString());

        widget.start();
        widget.pause();
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
        widget.resume();
        waitFor(6);
        // The view's earlier image request may report its show again on re-attach.
        assertEquals("[ready, show]", events.subList(4, 6).toString());
        assertSame(container, widget.rootView.getParent());
        widget.finish();
        ShadowLooper.idleMainLooper();
        assertEquals(0, container.getChildCount());
    }
}
