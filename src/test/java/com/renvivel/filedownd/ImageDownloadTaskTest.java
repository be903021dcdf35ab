/*
 * A Robolectric test of ImageDownloadTask against a local image server. run is given two new URLs
 * and one old one; afterwards the old URL's cached file is gone, and ImageCache maps each new URL
 * to a file holding exactly the server's PNG bytes. The downloads finish on their own time, so the
 * test polls the cache. ImageCache's singleton is cleared before each test so earlier entries
 * cannot answer the lookups.
 */
package com.renvivel.filedownd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.renvivel.Imagework.ImageTestServer;
import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.cache.ImageCache;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowNativeMemoryChunk.class, instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class ImageDownloadTaskTest {

    /**
     * Holds the stale file; JUnit deletes the folder after the test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private ImageTestServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = new ImageTestServer();
        // What SDK start does: keep the app context, then initialise the image loader.
        app = ImageTestServer.initImageLoader();
        // Cleared after the loader is set up, so getInstance builds a new cache.
        ImageCache.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void preCachesNewUrlsAndDeletesStaleFiles() throws Exception {
        File stale = temp.newFile("stale.png");
        // Maps the old URL to an existing file, so the task has a cached path to delete.
        ImageCache.getInstance().putPath(server.url("old.png"), stale.getAbsolutePath());
        String first = server.url("first.png");
        String second = server.url("second.png");

        // The first list holds URLs to fetch, the second URLs whose cached files are to be
        // dropped. run is called directly on the test thread.
        new ImageDownloadTask(app, Arrays.asList(first, second),
                Collections.singletonList(server.url("old.png"))).run();

        // Polls every 20 ms until both paths are cached or 10 seconds pass. On a timeout,
        // assertNotNull below names the missing URL.
        long end = System.currentTimeMillis() + 10000;
        while ((ImageCache.getInstance().getPath(first) == null || ImageCache.getInstance().getPath(second) == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(stale.exists());
        for (String url : Arrays.asList(first, second)) {
            String path = ImageCache.getInstance().getPath(url);
            assertNotNull(url, path);
            assertArrayEquals(server.png, Files.readAllBytes(new File(path).toPath()));
        }
    }
}
