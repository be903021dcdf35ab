/*
 * Tests the conversion reporter. A saved record holds a URL template with a [CLICK_STATUS] macro,
 * and each dispatched status sends that template to the local server with the macro replaced by a
 * number. The test expects these numbers: download start 1, cancel 2, complete 3, install start 4,
 * installed 5, pause 6.
 */
package com.teltenix.reporter;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.renvivel.database.DbManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.example.HostTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.server.AdStubServer;

@RunWith(RobolectricTestRunner.class)
public class ConvertionManagerTest {
    private AdStubServer server;
    private Application app;
    private ConvertionManager manager;

    @Before
    public void setUp() throws Exception {
        server = new AdStubServer().start();
        app = RuntimeEnvironment.getApplication();
        SdkHelper.init(app);
        // Clears both singletons, so getInstance builds a new manager and database handle instead
        // of reusing those from an earlier test.
        DbManager.instance = null;
        ConvertionManager.instance = null;
        manager = ConvertionManager.getInstance();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void savedConversionIsSentWithEachStatusUntilInstalled() throws Exception {
        manager.saveRecord(app, "trace-1", server.getBaseUrl() + "/conv?id=7&st=[CLICK_STATUS]");

        manager.dispatchConvertion(app, "trace-1", ConvertionType.CONVERTION_TYPE_DOWNLOAD_START, null, null);
        awaitRequest("GET /conv?id=7&st=1");
        manager.dispatchConvertion(app, "trace-1", ConvertionType.CONVERTION_TYPE_DOWNLOAD_COMPLETE, "com.example.game", null);
        awaitRequest("GET /conv?id=7&st=3");
        // Sent with an empty trace id, yet the request is still expected for id=7, which ties it
        // to the record through the package name given at download completion.
        manager.dispatchConvertion(app, "", ConvertionType.CONVERTION_TYPE_START_INSTALL, "com.example.game", null);
        awaitRequest("GET /conv?id=7&st=4");

        // The system's PACKAGE_ADDED broadcast reports the install and drops the record.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        ShadowLooper.idleMainLooper();
        awaitRequest("GET /conv?id=7&st=5");
        assertTrue(manager.downloadDao.queryByKey("trace-1").isEmpty());
    }

    @Test
    public void cancelAndPauseAreSentAndTemplatesWithoutStatusAreNot() throws Exception {
        manager.saveRecord(app, "trace-2", server.getBaseUrl() + "/conv?id=8&st=[CLICK_STATUS]");
        // This template has no [CLICK_STATUS] macro, so dispatching for trace-3 must produce no
        // request at all.
        manager.saveRecord(app, "trace-3", server.getBaseUrl() + "/plain?id=9");

        manager.dispatchConvertion(app, "trace-2", ConvertionType.CONVERTION_TYPE_USER_PAUSE_DOWNLOAD, null, null);
        manager.dispatchConvertion(app, "trace-3", ConvertionType.CONVERTION_TYPE_DOWNLOAD_START, null, null);
        manager.dispatchConvertion(app, "trace-2", ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
        awaitRequest("GET /conv?id=8&st=6");
        awaitRequest("GET /conv?id=8&st=2");
        // Every logged line is checked, and none may contain "/plain".
        for (String line : server.getRequests()) {
            assertTrue(line, !line.contains("/plain"));
        }
    }

    /**
     * Waits up to 5 seconds for an exact request line; on failure the message lists what the
     * server received.
     */
    private void awaitRequest(String line) throws Exception {
        assertTrue(line + " in " + server.getRequests(),
                HostTestBase.waitFor(() -> server.getRequests().contains(line), 5000));
    }
}
