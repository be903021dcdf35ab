/*
 * Checks that IpdxManager keeps the IP answer from a successful lookup, and that a later failed
 * lookup requests the error template while leaving that answer in place. The test host's server
 * answers the first lookup and records the error request.
 */
package com.teltenix.thirdparty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltenix.example.HostTestBase;

import org.junit.Test;

import java.util.Collections;
import java.util.concurrent.Callable;

/**
 * The IP lookup keeps the answer it fetched; a failed lookup sends the error templates.
 */
public class IpdxManagerTest extends HostTestBase {

    @Test
    public void lookupKeepsItsAnswerAndFailureSendsTheErrorTemplates() throws Exception {
        final IpdxManager manager = new IpdxManager(host.getApplication());
        // The [ERRORCODE] part of the template is left for the manager to fill in. The later check
        // only matches the prefix up to code=, so any code passes.
        manager.saveConfig(server.getBaseUrl() + "/ipdx",
                Collections.singletonList(server.getBaseUrl() + "/track/ipdx-error?code=[ERRORCODE]"), 60);
        manager.requestIpdx();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return manager.ipdxBean != null;
            }
        }, 5000));
        assertEquals("127.0.0.1", manager.ipdxBean.ip);
        assertEquals(2000000000, manager.ipdxBean.exptime);

        // This reuses the same error templates, but the lookup now goes to port 1 on the loopback
        // host, where the test expects no server, so the request fails.
        manager.saveConfig("http://127.0.0.1:1/ipdx", manager.errorUrls, 1 << 30);
        manager.requestIpdx();
        assertTrue(waitForRequest("GET /track/ipdx-error?code=", 5000));
        // The failed lookup must not clear the earlier answer.
        assertEquals("127.0.0.1", manager.ipdxBean.ip);
    }
}
