package com.teltenix.reporter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ReportUrlSenderTest {
    private HttpServer server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private String base;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        ReportUrlSender.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void trackedUrlsReachTheServerWithoutTheMarker() throws Exception {
        ReportUrlSender.trackNoView(base + "/imp?a=1", true);
        ReportUrlSender.trackViewList(Arrays.asList(base + "/view?b=2"), new View(RuntimeEnvironment.getApplication()), false);
        ReportUrlSender.clickList(Collections.singletonList(base + "/click"));

        assertEquals("/imp?a=1", received.poll(5, TimeUnit.SECONDS));
        assertEquals("/view?b=2", received.poll(5, TimeUnit.SECONDS));
        assertEquals("/click", received.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void markerIsAppendedOnlyForMarkedAdsAndEmptyUrlsAreSkipped() throws Exception {
        assertEquals("u?x=1trackmkmgtv", ReportUrlSender.appendSuffix("u?x=1", true));
        assertEquals("u?x=1", ReportUrlSender.appendSuffix("u?x=1", false));

        ReportUrlSender.track("", true);
        ReportUrlSender.trackList(null, true);
        ReportUrlSender.track(base + "/after", false);
        assertEquals("/after", received.poll(5, TimeUnit.SECONDS));
        assertTrue(received.isEmpty());
    }
}
