/*
 * Builds NotificationTempActivity from intents that carry a click URL, two report URLs, a feedback
 * action and a task id. It then checks where the user is sent, which feedback broadcast goes out
 * and how many reports reach the local server. One test runs three clicks: a market link that a
 * registered activity can handle, a web link, and a scheme that nothing handles.
 */
package com.teltenix.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.teltenix.boot.SdkHelper;
import com.teltenix.example.HostTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.AdStubServer;

/**
 * The notification click bridge reports its click URLs, opens the target and broadcasts
 * feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationTempActivityTest {

    private Application app;
    private AdStubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkHelper.init(app);
        server = new AdStubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The two report URLs point at the local server, so that each click's reports can be counted
     * in its request log.
     */
    private Intent click(String url) {
        String base = server.getBaseUrl();
        return new Intent(app, NotificationTempActivity.class)
                .putExtra(NotificationKeys.KEY_CLICK_URL, url)
                .putExtra(NotificationKeys.KEY_CLICK_REPORT_URL1, base + "/click1")
                .putExtra(NotificationKeys.KEY_CLICK_REPORT_URL2, base + "/click2")
                .putExtra("feedbackAction", "host.push.FEEDBACK")
                .putExtra("taskid", "t1");
    }

    /**
     * Counts logged request lines that begin with "GET " plus the path, so "/click1" matches "GET
     * /click1" and also any longer path that starts with it.
     */
    private long reached(String path) {
        return server.getRequests().stream().filter(r -> r.startsWith("GET " + path)).count();
    }

    /**
     * Returns the most recent broadcast; if nothing was broadcast, get(-1) throws.
     */
    private Intent lastFeedback() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        return sent.get(sent.size() - 1);
    }

    @Test
    public void clickReportsOpensTheTargetAndFeedsBack() throws Exception {
        // Registers an activity with a VIEW filter for the market scheme and the default category,
        // so the package manager can resolve the market link to it.
        ComponentName store = new ComponentName("store.app", "store.app.Main");
        IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
        market.addDataScheme("market");
        market.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(store, market);

        NotificationTempActivity activity = Robolectric.buildActivity(NotificationTempActivity.class,
                click("market://details?id=x")).create().get();
        // The activity has already finished by the time create returns.
        assertTrue(activity.isFinishing());
        assertEquals(Uri.parse("market://details?id=x"), shadowOf(app).getNextStartedActivity().getData());
        assertEquals("host.push.FEEDBACK", lastFeedback().getAction());
        assertEquals("click", lastFeedback().getStringExtra("status"));
        assertEquals("t1", lastFeedback().getStringExtra("taskid"));

        // a web link goes to the host app's own browser
        Robolectric.buildActivity(NotificationTempActivity.class, click("https://example.test/p")).create();
        // Unlike the market case, the web link is not the intent's data but the extra_url extra of
        // a fixed host component.
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals("com.mgtv.auth.AuthActivity", web.getComponent().getClassName());
        assertEquals("https://example.test/p", web.getStringExtra("extra_url"));

        // nothing handles the link: only the error feedback
        Robolectric.buildActivity(NotificationTempActivity.class, click("nothing://here")).create();
        // Only the status is checked here; the action and task id come from the same click()
        // intent as before.
        assertEquals("error", lastFeedback().getStringExtra("status"));

        // each click reports both urls
        HostTestBase.waitFor(() -> reached("/click1") >= 3 && reached("/click2") >= 3, 5000);
        // The exact count of 3 also catches duplicate reports, and the request list serves as the
        // failure message.
        assertEquals(server.getRequests().toString(), 3, reached("/click1"));
        assertEquals(server.getRequests().toString(), 3, reached("/click2"));
    }
}
