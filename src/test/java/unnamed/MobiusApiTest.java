/*
 * Routes the shared MobiusApi client to a LocalServer, then checks the exact request each call
 * sends and the result passed to its callback.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MobiusApiTest {

    @Test
    public void eventAndConfigCallsReachTheServerWithEncodedValues() throws Exception {
        try (LocalServer server = new LocalServer()) {
            server.files.put("/api/media/config", "{\"success\":true}".getBytes("UTF-8"));
            MobiusApi api = MobiusApi.getInstance();
            api.httpClient = server.redirectingClient();
            LinkedBlockingQueue<RequestResult> results = new LinkedBlockingQueue<>();

            // Each value is URL-encoded. The space in "place 1" becomes +, the & and = in the ad
            // id become %26 and %3D, and the JSON info is percent-encoded.
            api.sendAdEvent(2, "place 1", "a&b=c", "{\"k\":\"v\"}", results::add);
            String event = server.next();
            assertEquals("/api/ad/event?type=2&placeId=place+1&adxId=a%26b%3Dc&info=%7B%22k%22%3A%22v%22%7D", event);
            // The server has no file for /api/ad/event, so the callback gets a 404 result.
            assertEquals(404, results.poll(5, TimeUnit.SECONDS).code);

            api.fetchConfig(results::add);
            String config = server.next();
            // Decoded before comparing, because the udid may contain characters that get encoded.
            assertEquals("/api/media/config?udid=" + DeviceIdentifier.getInstance().getUdid(),
                    URLDecoder.decode(config, "UTF-8"));
            RequestResult ok = results.poll(5, TimeUnit.SECONDS);
            assertTrue(ok.isSuccess());
            // The result carries the served body as text.
            assertEquals("{\"success\":true}", ok.body);
        }
    }
}
