/*
 * Checks that ReportUtils.report posts a crash JSON body to the crash host read from
 * AdConfigManager, and returns true only for a 2xx reply. A local HttpServer records each request
 * as method, URI, Content-Type and body. It answers 200 on /crash and 500 on any other path, so
 * the configured path decides the outcome.
 */
package com.renvivel.mgutil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.teltenix.boot.AdConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ReportUtilsTest {

    @Test
    public void crashJsonIsPostedAndOnly2xxCountsAsSent() throws Exception {
        // A copy-on-write list is used because the server handler runs on a different thread from
        // the asserts.
        final List<String> seen = new CopyOnWriteArrayList<>();
        // Port 0 lets the OS pick a free port, which is then read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"));
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/crash") ? 200 : 500, -1);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // report reads the crash host from this config, so parseConfig must run before each
            // report call.
            AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"crash\":\"" + host + "/crash\"}}"));
            // called on the main thread, as an uncaught exception there would
            assertTrue(ReportUtils.report(RuntimeEnvironment.getApplication(), "123", "{\"mf\":\"x\"}"));
            // The nonce argument appears as the nonce query parameter, so 123 gives
            // /crash?nonce=123, and the body is sent as UTF-8 JSON.
            assertEquals("POST /crash?nonce=123 application/json; charset=utf-8 {\"mf\":\"x\"}", seen.get(0));

            AdConfigManager.getInstance().parseConfig(new JsonParser().parse("{\"hosts\":{\"crash\":\"" + host + "/down\"}}"));
            // The /down path answers 500, so report must return false.
            assertFalse(ReportUtils.report(RuntimeEnvironment.getApplication(), "124", "{}"));
        } finally {
            // The server is stopped in finally so that a failed assert doesn't leave the port
            // bound.
            server.stop(0);
        }
    }
}
