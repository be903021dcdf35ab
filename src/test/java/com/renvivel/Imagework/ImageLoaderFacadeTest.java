/*
 * Checks that ImageLoaderFacade fetches a PNG from a local HTTP server and shows it in a
 * SimpleDraweeView, and that downloadFile returns the cached file or reports failure. Before each
 * test a fresh ImageTestServer starts and the image loader is initialised, and after each test the
 * server is stopped. Each listener writes its outcome into an AtomicReference. waitFor idles the
 * main looper while it polls, so work posted there can run and set that reference.
 */
package com.renvivel.Imagework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.widget.FrameLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Loads through ImageLoaderFacade into the Fresco pipeline that FrescoImageLoader.init sets up.
 * Decoding needs Robolectric's native graphics, and the pipeline's native memory the shadow.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class ImageLoaderFacadeTest {

    private ImageTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new ImageTestServer();
        ImageTestServer.initImageLoader();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void loadsServedImageIntoDraweeViewWithOptions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SimpleDraweeView view = new SimpleDraweeView(activity);
        // The 100 by 100 layout gives the view a real size, so the later draw renders something
        // and pixel (50, 50) is its centre.
        activity.setContentView(view, new FrameLayout.LayoutParams(100, 100));
        final AtomicReference<String> result = new AtomicReference<>();
        // Options are copied from DEFAULT_OPTIONS with round corners and high priority. Rounding
        // only trims the corners, so the centre pixel checked below should still be the image's
        // solid colour.
        ImageLoaderFacade.loadUri(view, Uri.parse(server.url("a.png")),
                ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setPlaceholderImage(0)
                        .setRoundCorners(true).setPriority(ImageOptions.PRIORITY_HIGH).build(),
                new LoadListener() {
                    @Override
                    public void onSuccess() {
                        result.set("success");
                    }

                    @Override
                    public void onFailure() {
                        result.set("failure");
                    }
                });
        // waitFor gives up after 10 seconds without a result, so a load that never finishes fails
        // the assert on null instead of hanging the test.
        waitFor(result);
        assertEquals("success", result.get());

        // Drawing into an offscreen bitmap shows that the decoded pixels reached the view, not
        // only that the listener fired.
        Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(drawn));
        assertEquals(ImageTestServer.COLOR, drawn.getPixel(50, 50));
    }

    @Test
    public void downloadFileGivesTheCachedFileAndFailsForMissingUrl() throws Exception {
        // "b.png" ends in ".png", so the server sends the PNG, and the File given to onSuccess
        // must hold exactly those bytes.
        Object file = download(server.url("b.png"));
        // The message shows what came back instead, such as "failure" or null.
        assertTrue(String.valueOf(file), file instanceof File);
        assertArrayEquals(server.png, Files.readAllBytes(((File) file).toPath()));

        // "missing" has no ".png" suffix, so the server answers 404 and onFailure stores
        // "failure".
        assertEquals("failure", download(server.url("missing")));
    }

    /**
     * Returns the File from onSuccess, the string "failure", or null if neither callback ran
     * within waitFor's 10 seconds.
     */
    private static Object download(String url) {
        final AtomicReference<Object> result = new AtomicReference<>();
        ImageLoaderFacade.downloadFile(null, url, new FileCallback() {
            @Override
            public void onSuccess(File photoFile) {
                result.set(photoFile);
            }

            @Override
            public void onFailure() {
                result.set("failure");
            }
        });
        waitFor(result);
        return result.get();
    }

    /**
     * Runs the main looper until the reference is set, for at most 10 seconds.
     */
    public static void waitFor(AtomicReference<?> reference) {
        // The deadline is 10,000 ms away, and each pass idles the looper and then sleeps 20 ms, so
        // there are roughly 500 passes at most.
        long end = System.currentTimeMillis() + 10000;
        while (reference.get() == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, leaving whatever the reference holds for the
                // caller to assert on.
                return;
            }
        }
    }
}
