package com.teltenix.example;

import static org.junit.Assert.assertTrue;

import com.renvivel.Imagework.ShadowNativeMemoryChunk;
import com.teltenix.boot.AdConfigManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.Callable;

import stubs.server.AdStubServer;

/**
 * Base of the job tests: the stand-in server, the example host pointed at it and the SDK
 * started by the host, with its config loaded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", shadows = ShadowNativeMemoryChunk.class,
        instrumentedPackages = ShadowNativeMemoryChunk.CLASS_NAME)
public abstract class HostTestBase {

    protected AdStubServer server;
    protected ExampleActivity host;

    /**
     * The server's variant folder the host points at; none by default.
     */
    protected String variant() {
        return null;
    }

    @Before
    public void startHost() throws Exception {
        server = new AdStubServer().start();
        ExampleHost.prepareHost(variant() == null ? server.getBaseUrl() : server.getBaseUrl(variant()));
        host = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        host.startSdk();
        assertTrue("config", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AdConfigManager.getInstance().getCxid() != null;
            }
        }, 5000));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Runs the host until condition holds, for at most ms.
     */
    public static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            ExampleHost.run(20);
        }
        return true;
    }

    /**
     * Runs the host until it printed text.
     */
    protected boolean waitForLine(final String text, long ms) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return host.printed(text);
            }
        }, ms);
    }

    /**
     * Runs the host until the server got a request whose line contains text.
     */
    protected boolean waitForRequest(final String text, long ms) throws Exception {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (String line : server.getRequests()) {
                    if (line.contains(text)) {
                        return true;
                    }
                }
                return false;
            }
        }, ms);
    }
}
