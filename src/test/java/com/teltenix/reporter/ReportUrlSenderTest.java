/*
 * Checks that ReportUrlSender's impression, view-list and click calls each send one GET request to
 * their URL. A second test checks that the marker suffix is added only when its flag is true, and
 * that empty or null input sends nothing.
 */
package com.teltenix.reporter;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.teltenix.example.HostTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import stubs.server.AdStubServer;

@RunWith(RobolectricTestRunner.class)
public class ReportUrlSenderTest {
    private AdStubServer server;
    private String base;

    @Before
    public void setUp() throws Exception {
        server = new AdStubServer().start();
        base = server.getBaseUrl();
        ReportUrlSender.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void trackedUrlsReachTheServerWithoutTheMarker() throws Exception {
        // This call passes true, yet the expected request line below is "GET /imp?a=1" with no
        // suffix.
        ReportUrlSender.trackNoView(base + "/imp?a=1", true);
        ReportUrlSender.trackViewList(Arrays.asList(base + "/view?b=2"), new View(RuntimeEnvironment.getApplication()), false);
        ReportUrlSender.clickList(Collections.singletonList(base + "/click"));

        // The comparison is on an ordered list, so the three requests must arrive in the order
        // they were made.
        HostTestBase.waitFor(() -> server.getRequests().size() >= 3, 5000);
        assertEquals(Arrays.asList("GET /imp?a=1", "GET /view?b=2", "GET /click"), server.getRequests());
    }

    @Test
    public void markerIsAppendedOnlyForMarkedAdsAndEmptyUrlsAreSkipped() throws Exception {
        // The marker is concatenated directly onto the URL with no separator.
        assertEquals("u?x=1trackmkmgtv", ReportUrlSender.appendSuffix("u?x=1", true));
        assertEquals("u?x=1", ReportUrlSender.appendSuffix("u?x=1", false));

        // The empty URL and the null list send nothing, so the only request logged must be
        // "/after".
        ReportUrlSender.track("", true);
        ReportUrlSender.trackList(null, true);
        ReportUrlSender.track(base + "/after", false);
        HostTestBase.waitFor(() -> !server.getRequests().isEmpty(), 5000);
        assertEquals(Collections.singletonList("GET /after"), server.getRequests());
    }
}
