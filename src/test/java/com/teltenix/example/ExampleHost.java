package com.teltenix.example;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.boot.AdConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import stubs.server.AdStubServer;

/**
 * Runs the example host under Robolectric with the stand-in server:
 * {@code mvn -q test -Dtest=ExampleHost -Dexample.ad=splash} (kinds: splash, banner, native,
 * express, float, slidebanner, loading, video, reward; {@code -Dexample.variant=boot-video} or
 * another stubs/data folder picks the server's variant answers). The picture of the window goes
 * to target/example/KIND.png, taken example.shot ms (600) after the ad shows; the host then runs
 * example.ms ms (6000) more, e.g. 28000 for the video's corner and mid-roll ads; example.log=true
 * adds the SDK's log.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowNativeMemoryChunk.class,
        instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public class ExampleHost {

    /**
     * Length the host's player reports for the served video (the JVM decodes no video).
     */
    public static final int VIDEO_MS = 2000;

    private AdStubServer server;

    @Before
    public void setUp() throws Exception {
        server = new AdStubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The host's set-up: the SDK's hosts (manifest meta-data), the folder Fresco's native loader
     * needs, and what the host player can know about the served video.
     */
    public static void prepareHost(String baseUrl) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = new Bundle();
        metaData.putString(AdConfigManager.META_AD_HOST, baseUrl);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
        app.getApplicationInfo().nativeLibraryDir = Files.createTempDirectory("lib").toString();
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                return new ShadowMediaPlayer.MediaInfo(VIDEO_MS, 100);
            }
        });
    }

    /**
     * Lets the main looper run for ms while the network and timer threads work; its clock keeps
     * pace with real time, which the SDK's timers also use.
     */
    public static void run(long ms) throws InterruptedException {
        long start = System.nanoTime();
        long last = start;
        while (System.nanoTime() - start < ms * 1000000L) {
            Thread.sleep(10);
            long now = System.nanoTime();
            shadowOf(Looper.getMainLooper()).idleFor((now - last) / 1000000L, TimeUnit.MILLISECONDS);
            last = now - (now - last) % 1000000L;
        }
    }

    @Test
    public void run() throws Exception {
        String kind = System.getProperty("example.ad", "splash");
        if (Boolean.getBoolean("example.log")) {
            ShadowLog.stream = System.out;
        }
        String variant = System.getProperty("example.variant", "");
        String base = variant.isEmpty() ? server.getBaseUrl() : server.getBaseUrl(variant);
        prepareHost(base);

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        activity.startSdk();
        HostTestBase.waitFor(() -> AdConfigManager.getInstance().getCxid() != null, 5000);
        System.out.println("[host] config loaded, ad host " + AdConfigManager.getInstance().getBaseUrl());

        activity.requestAd(kind);
        HostTestBase.waitFor(() -> activity.shown || activity.ended, 10000);
        // a little longer (or as long as asked), so the image is drawn and the first ticks or
        // quartiles show in the log
        run(Long.getLong("example.shot", 600));
        File png = activity.savePng(new File("target/example/" + kind + (variant.isEmpty() ? "" : "-" + variant) + ".png"));
        assertTrue("the ad did not show", activity.shown);
        assertTrue(png.length() > 0);
        run(Long.getLong("example.ms", 6000));
        System.out.println("[host] done");
    }
}
