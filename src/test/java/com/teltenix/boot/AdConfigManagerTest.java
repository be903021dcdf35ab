/*
 * Exercises the AdConfigManager singleton against a local AdStubServer that is started and stopped
 * around each test. The first test follows a host's start: loadSwitches reads stored settings,
 * prepareHost points the hosts at the server, requestConfig posts to /sdk/config and stores the
 * answer off the calling thread, and a fresh instance that loads switches again sees that answer.
 * The second test feeds parseConfig hand-written JSON to check the blacklist flag, blocked
 * position ids and the package whitelist.
 */
package com.teltenix.boot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.JsonParser;
import com.teltenix.constants.AdConstants;
import com.teltenix.example.ExampleHost;
import com.teltenix.example.HostTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.AdStubServer;

@RunWith(RobolectricTestRunner.class)
public class AdConfigManagerTest {

    private Application app;
    private AdStubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new server per test, so its request list starts empty; tearDown stops it.
        server = new AdStubServer().start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hostSettingPointsEveryHostAtTheServerAndRequestConfigKeepsTheAnswer() throws Exception {
        AdConfigManager manager = AdConfigManager.getInstance();
        // Before any host is prepared, the built-in constants are the addresses.
        manager.loadSwitches(app);
        assertEquals(AdConstants.MOBILE_API_HOST, manager.getBaseUrl());
        assertEquals(AdConstants.CRASH_REPORT_URL, manager.getCrashUrl());

        String base = server.getBaseUrl();
        ExampleHost.prepareHost(base);
        // The prepared host takes effect only once loadSwitches reads it again; the crash URL
        // becomes the base plus /d/crash.
        manager.loadSwitches(app);
        assertEquals(base, manager.getBaseUrl());
        assertEquals(base + "/d/crash", manager.getCrashUrl());
        assertFalse(manager.isNewFeatureEnabled());

        manager.requestConfig(app, "stub-app-key");
        // The config answer arrives on another thread, so the test waits, bounded by 10000, until
        // the new-feature switch turns on.
        HostTestBase.waitFor(manager::isNewFeatureEnabled, 10000);
        assertTrue(server.getRequests().get(0).startsWith("POST /sdk/config"));
        assertEquals(base, manager.getLiveBaseUrl());
        assertEquals(base + "/track/cdn", manager.getCdnUrl());
        assertEquals("stub", manager.getCxid());
        // [PAGE] stays in the monitor URL as a literal placeholder; nothing fills it in here.
        assertEquals(base + "/track/page?page=[PAGE]", manager.getRefreshMonitorUrls().get(0));
        assertTrue(manager.isSchemaFallback());
        assertTrue(manager.isIpdxEnabled());
        assertFalse(manager.isDebugMode());
        // the stand-in config registers nothing
        assertTrue(manager.isNotBlacklisted());
        assertFalse(manager.checkPackageWhitelist(app, app.getPackageName()));

        // kept for the next start
        AdConfigManager.instance = null;
        AdConfigManager.getInstance().loadSwitches(app);
        assertTrue(AdConfigManager.getInstance().isNewFeatureEnabled());
    }

    @Test
    public void registrationChecksPassOnlyWhatTheConfigRegisters() {
        AdConfigManager manager = AdConfigManager.getInstance();
        manager.loadSwitches(app);
        assertTrue(manager.isNotBlacklisted());
        // With no media section parsed, every pid passes, yet no package is whitelisted.
        assertTrue(manager.isPidAllowed("pos-1"));
        assertFalse(manager.checkPackageWhitelist(app, app.getPackageName()));

        // blockedPids shuts out only pos-9, and packages lists this app alone, so another package
        // name fails the whitelist.
        manager.parseConfig(new JsonParser().parse("{\"media\":{\"blacklisted\":false,\"blockedPids\":[\"pos-9\"],"
                + "\"packages\":[\"" + app.getPackageName() + "\"]}}"));
        assertTrue(manager.isNotBlacklisted());
        assertTrue(manager.isPidAllowed("pos-1"));
        assertFalse(manager.isPidAllowed("pos-9"));
        assertTrue(manager.checkPackageWhitelist(app, app.getPackageName()));
        assertFalse(manager.checkPackageWhitelist(app, "com.other.app"));

        // Setting blacklisted to true is what turns isNotBlacklisted false.
        manager.parseConfig(new JsonParser().parse("{\"media\":{\"blacklisted\":true,\"packages\":[\"" + app.getPackageName() + "\"]}}"));
        assertFalse(manager.isNotBlacklisted());
    }
}
