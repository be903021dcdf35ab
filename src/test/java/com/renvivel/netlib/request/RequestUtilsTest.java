/*
 * Drives RequestUtils against a local HttpServer that picks a canned reply by path and records
 * each request as method, URI, the auver header and the body. Tests dispatch a RequestBuilder with
 * a Recorder and pump the main looper until the Recorder is called. They then check the typed
 * result, the error codes, the calling thread and what the server saw. Other tests cover URL
 * signing, cancellation through a TaskKey interceptor, and IgnoreExpirationTrustManager with two
 * fixed certificates. Each test gets a fresh server and fresh latches, and tearDown releases the
 * slow handler before stopping the server.
 */
package com.renvivel.netlib.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.SignUtils;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.netlib.base.IgnoreExpirationTrustManager;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.json.JsonInterface;
import com.renvivel.netlib.json.JsonUtils;
import com.renvivel.task.TaskKey;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.teltenix.boot.SdkHelper;
import com.teltenix.example.ExampleHost;
import com.teltenix.example.HostTestBase;
import com.teltenix.net.request.HttpRequestBuilder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

    /**
     * The target type for parsing the data element; its public fields take the JSON keys name and
     * count.
     */
    public static class Item implements JsonInterface {
        public String name;
        public int count;
    }

    /** Records what the SDK hands to its callback, and on which thread. */
    static class Recorder<T> extends JsonCallback<T> {
        /**
         * These fields are volatile because the callback thread writes them while the test thread
         * reads them.
         */
        volatile T success;
        /**
         * -1 marks a code that was never set, so a 0 passed to onError can be told apart from no
         * call.
         */
        volatile int httpCode = -1;
        volatile int errorCode = -1;
        volatile Thread thread;
        /**
         * Counts both callbacks, so a test can check that exactly one call happened; awaitCall
         * polls it.
         */
        int calls;

        @Override
        public void onSuccess(T result) {
            success = result;
            thread = Thread.currentThread();
            calls++;
        }

        @Override
        public void onError(int httpCode, int errorCode, String errorMsg, Throwable error, String requestId) {
            this.httpCode = httpCode;
            this.errorCode = errorCode;
            thread = Thread.currentThread();
            calls++;
        }
    }

    private HttpServer server;
    private String base;
    private final List<String> seen = new CopyOnWriteArrayList<>();
    /**
     * release holds the /slow handler until a test or tearDown counts it down. slowArrived signals
     * that the handler has been entered.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        SdkHelper.init(context);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor lets the /slow handler block without stalling other requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("auver") + " " + read(exchange.getRequestBody()));
            if (path.equals("/json")) {
                reply(exchange, 200, "{\"code\":0,\"msg\":\"\",\"data\":{\"name\":\"n1\",\"count\":3}}");
            } else if (path.equals("/list")) {
                reply(exchange, 200, "{\"code\":200,\"data\":{\"list\":[{\"name\":\"a\",\"count\":1},{\"name\":\"b\",\"count\":2}]}}");
            } else if (path.equals("/vast")) {
                reply(exchange, 200, "<VAST version=\"3.0\"><Ad type=\"front\"/></VAST>");
            } else if (path.equals("/biz")) {
                reply(exchange, 200, "{\"code\":5,\"msg\":\"no ads\"}");
            } else if (path.equals("/err")) {
                reply(exchange, 500, "oops");
            } else if (path.equals("/slow")) {
                slowArrived.countDown();
                try {
                    // The wait is capped at 5 s so that a test which never releases can't hang a
                    // server thread for long.
                    release.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException ignored) {
                }
                reply(exchange, 200, "{\"code\":0,\"data\":{\"name\":\"late\"}}");
            } else {
                // Unknown paths get an empty 200 reply.
                reply(exchange, 200, "");
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Frees any /slow handler that is still blocked before the server is stopped.
        release.countDown();
        server.stop(0);
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void reply(HttpExchange exchange, int code, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // HttpServer treats a length of 0 as chunked, so an empty body is sent as -1, meaning no
        // body.
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Runs the main looper until the callback was called (or 5 s passed). */
    private static void awaitCall(Recorder<?> recorder) throws Exception {
        HostTestBase.waitFor(() -> recorder.calls > 0, 5000);
    }

    /**
     * Dispatches to base plus path, waits until the recorder has been called, and returns it for
     * the asserts.
     */
    private <T> Recorder<T> dispatch(String path, Recorder<T> recorder) throws Exception {
        RequestUtils.dispatchRequest(context, new RequestBuilder(base + path), recorder);
        awaitCall(recorder);
        return recorder;
    }

    @Test
    public void jsonEnvelopeIsParsedToTheTypedResultOnTheMainLooper() throws Exception {
        // The empty body makes an anonymous subclass, which keeps Item in its generic superclass
        // signature at runtime; the other tests create their Recorders the same way.
        Recorder<Item> recorder = new Recorder<Item>() {
        };
        RequestBuilder builder = new RequestBuilder(base + "/json")
                .setExtraParams(new java.util.HashMap<>(Collections.singletonMap("k", "v")));
        // A HEADER-typed param is sent as a request header, not in the body.
        builder.putParam("auver", "v1", FzHttpParams.Type.HEADER);
        RequestUtils.dispatchRequest(context, builder, recorder);
        awaitCall(recorder);

        assertEquals(1, recorder.calls);
        assertEquals("n1", recorder.success.name);
        assertEquals(3, recorder.success.count);
        // The callback must be delivered on the main looper's thread.
        assertEquals(Looper.getMainLooper().getThread(), recorder.thread);
        // extra params go out as a form POST, typed header params as headers
        assertEquals("POST /json v1 k=v", seen.get(0));
    }

    @Test
    public void listTypeIsReadFromTheListKey() throws Exception {
        // /list wraps its items under data.list, and asking for List<Item> makes the result come
        // from that key.
        Recorder<List<Item>> recorder = dispatch("/list", new Recorder<List<Item>>() {
        });
        assertEquals(2, recorder.success.size());
        assertEquals("b", recorder.success.get(1).name);
    }

    @Test
    public void nonJsonBodyIsHandedOnAsAString() throws Exception {
        // as BaseAdsLoader does: a raw callback that reads the data element as a String
        Recorder recorder = dispatch("/vast", new Recorder() {
        });
        // A raw Recorder receives the data element itself, here a JsonElement holding the non-JSON
        // body, which JsonUtils turns back into the original text.
        assertEquals("<VAST version=\"3.0\"><Ad type=\"front\"/></VAST>",
                JsonUtils.fromJson((JsonElement) recorder.success, String.class));
    }

    @Test
    public void businessCodeAndHttp500ReachOnError() throws Exception {
        Recorder<Item> biz = dispatch("/biz", new Recorder<Item>() {
        });
        // A 200 reply carrying code 5 is a business error, so onError gets HTTP 200 and error code
        // 5. The code 0 from /json and the code 200 from /list both counted as success.
        assertNull(biz.success);
        assertEquals(200, biz.httpCode);
        assertEquals(5, biz.errorCode);

        Recorder<Item> http = dispatch("/err", new Recorder<Item>() {
        });
        // An HTTP 500 reaches onError with that status and error code 0.
        assertNull(http.success);
        assertEquals(500, http.httpCode);
        assertEquals(0, http.errorCode);
    }

    @Test
    public void readTimeoutEndsTheRequestWithoutRetries() throws Exception {
        // A 300 ms read timeout, set against a handler that blocks for up to 5 s.
        RequestBuilder builder = new RequestBuilder(base + "/slow").setReadTimeout(300);
        Recorder<Item> recorder = new Recorder<Item>() {
        };
        RequestUtils.dispatchRequest(context, builder, recorder);
        awaitCall(recorder);
        // The timeout is reported as HTTP code 0. The server saw only one request, so no retry was
        // sent.
        assertEquals(0, recorder.httpCode);
        assertEquals(1, seen.size());
    }

    @Test
    public void onlySignedHostsGetTheAuParameter() throws Exception {
        // For the signed host, signUrl appends auver and au after the existing query when an id
        // parameter is present.
        String signed = RequestUtils.signUrl("http://v.streamhost.example/t?a=1&id=42", context);
        String prefix = "http://v.streamhost.example/t?a=1&id=42&auver=v1&au=";
        assertTrue(signed, signed.startsWith(prefix));
        // The signed text is the md5 hex of the device id, a caret, and the current time in
        // seconds. It is signed with the id value 42 as the key and then URL-encoded.
        String text = StringUtils.md5HexOrEmpty(DeviceUtils.getDeviceId(context)) + '^'
                + System.currentTimeMillis() / 1000;
        assertEquals(StringUtils.urlEncode(SignUtils.sign(text, "42")), signed.substring(prefix.length()));
        // the id may also be the first parameter
        assertTrue(RequestUtils.signUrl("http://v.streamhost.example/t?id=42", context)
                .startsWith("http://v.streamhost.example/t?id=42&auver=v1&au="));

        // URLs on other hosts, here the local server, and strings with no host come back
        // unchanged.
        assertEquals(base + "/t?a=1&id=42", RequestUtils.signUrl(base + "/t?a=1&id=42", context));
        assertEquals("no-host&id=42", RequestUtils.signUrl("no-host&id=42", context));

        // signAndSend to another host sends the url unsigned
        Recorder recorder = new Recorder() {
        };
        // Method 1 goes out as GET here. The recorded line shows no auver header and an empty
        // body, so the URL was not signed.
        RequestUtils.signAndSend(new HttpRequestBuilder().setMethod(1).setUrl(base + "/track?x=1&id=42"), recorder);
        awaitCall(recorder);
        assertEquals("GET /track?x=1&id=42 null ", seen.get(0));
    }

    @Test
    public void cancelledRequestNeverCallsBack() throws Exception {
        // The key links this request to the interceptor added below.
        TaskKey key = new TaskKey();
        Recorder<Item> recorder = new Recorder<Item>() {
        };
        RequestUtils.dispatchRequest(context, new RequestBuilder(base + "/slow").setTaskKey(key), recorder);
        // Waits until the request has reached the server, so the cancel happens while the request
        // is in flight rather than before it is sent.
        assertTrue(slowArrived.await(5, TimeUnit.SECONDS));
        System.gc();
        // The key is registered as an interceptor before the reply is released, so the reply that
        // follows must not be delivered.
        RequestUtils.addInterceptor(key);
        release.countDown();
        // Leaves time for the reply to arrive and for any callback to be posted; none may reach
        // the recorder.
        ExampleHost.run(1000);
        assertEquals(0, recorder.calls);
        assertFalse(recorder.success != null);
    }

    /** Self-signed, valid for January 2020 only. */
    private static final String EXPIRED_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBQzCB66ADAgECAghvAdXLJL8PpTAKBggqhkjOPQQDAjAXMRUwEwYDVQQDEwxl\n"
            + "eHBpcmVkLnRlc3QwHhcNMjAwMTAxMDAwMDAwWhcNMjAwMTMxMDAwMDAwWjAXMRUw\n"
            + "EwYDVQQDEwxleHBpcmVkLnRlc3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAASX\n"
            + "cB7g/etPnmw8pgtXIyhzvvebLe0v2BgrfNWm1GkZ6+PEgnxCD3x3tMrcFGBOCNPV\n"
            + "bScfI6rANR3aZyU0Y0RnoyEwHzAdBgNVHQ4EFgQUEczpQCXfKXAvdcN6GYsmepKc\n"
            + "GcQwCgYIKoZIzj0EAwIDRwAwRAIgdbcXyl7eMPcEw6ZzH6a3R1l7/aIAXGbi4fMf\n"
            + "QJBqIugCIE7aD71ovNu6Wy4B2CAfEEEC7YjgWUnlZBgUAnD+lEFM\n"
            + "-----END CERTIFICATE-----\n";
    /** Self-signed, valid until 2036, trusted in place of the one above. */
    private static final String OTHER_PEM = "-----BEGIN CERTIFICATE-----\n"
            + "MIIBQTCB56ADAgECAghvaXCoea+AEzAKBggqhkjOPQQDAjAVMRMwEQYDVQQDEwpv\n"
            + "dGhlci50ZXN0MB4XDTI2MTIxODAxMDIxMloXDTM2MTIxNTAxMDIxMlowFTETMBEG\n"
            + "A1UEAxMKb3RoZXIudGVzdDBZMBMGByqGSM49AgEGCCqGSM49AwEHA0IABGJH5JD9\n"
            + "6ff0fkOqyWRVVOvP4BLTstdhOvwrguGf7jKC6hiZ5G4lw4X9mLPlIHAqWHcGIxWw\n"
            + "6t/b2bp5/uqD7W6jITAfMB0GA1UdDgQWBBR9XHpKdx1xaJYEwVa2AN0mfIRA8jAK\n"
            + "BggqhkjOPQQDAgNJADBGAiEAidQMiWGSMtkGb4hFS6/RYWWJ1jHxMi0WLFbVEey5\n"
            + "AGECIQC1afJI9facO2koOzFYfN3yDBmzbl+IWBw0asyyLmoKLw==\n"
            + "-----END CERTIFICATE-----\n";

    /**
     * Parses PEM text into an X509Certificate.
     */
    private static X509Certificate cert(String pem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(pem.getBytes(StandardCharsets.US_ASCII)));
    }

    /** The platform's answer for a chain that fails on its dates first, whatever else is wrong. */
    private static X509TrustManager expiryFirst(final X509Certificate trusted) {
        // checkServerTrusted always throws a CertificateException caused by expiry, so the wrapper
        // has to judge trust from getAcceptedIssuers.
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                throw new CertificateException(new CertificateExpiredException("expired"));
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[]{trusted};
            }
        };
    }

    @Test
    public void expiredServerChainPassesOnlyWhenItIsOtherwiseTrusted() throws Exception {
        X509Certificate[] chain = {cert(EXPIRED_PEM)};
        // The chain's own certificate is among the accepted issuers, so the expiry error is passed
        // over and no exception escapes.
        new IgnoreExpirationTrustManager(expiryFirst(chain[0])).checkServerTrusted(chain, "ECDHE_ECDSA");
        try {
            // With a different certificate accepted as issuer, the same expired chain must still
            // be rejected.
            new IgnoreExpirationTrustManager(expiryFirst(cert(OTHER_PEM))).checkServerTrusted(chain, "ECDHE_ECDSA");
            fail("an expired chain from an untrusted issuer was accepted");
        } catch (CertificateException expected) {
        }
    }
}
