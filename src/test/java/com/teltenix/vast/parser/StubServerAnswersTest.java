package com.teltenix.vast.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.annotation.Nullable;

import com.google.gson.JsonElement;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.json.JsonHelper;
import com.renvivel.netlib.json.JsonUtils;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.example.HostTestBase;
import com.teltenix.model.AdSlot;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.bean.LoadingAdsBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.AdStubServer;

/**
 * Every data file of the stand-in server, fetched through the SDK's request path, is an envelope
 * that the SDK's JSON callback accepts. VAST answers then go through VastParser, boot and loading
 * answers through their beans.
 */
@RunWith(RobolectricTestRunner.class)
public class StubServerAnswersTest {

    @Test
    public void everyAdPathAnswersDataTheSdkParses() throws Exception {
        AdStubServer server = new AdStubServer().start();
        final Map<String, Object> answers = new ConcurrentHashMap<>();
        Map<String, File> files = new HashMap<>();
        try {
            collect(server.dataDir, "", files);
            for (final Map.Entry<String, File> entry : files.entrySet()) {
                String[] nameAndValue = entry.getKey().split("#");
                Map<String, String> params = new HashMap<>();
                if (nameAndValue.length > 1) {
                    params.put("slot", nameAndValue[1]);
                }
                RequestUtils.dispatchRequest(RuntimeEnvironment.getApplication(),
                        new RequestBuilder(server.getBaseUrl() + nameAndValue[0]).setExtraParams(params),
                        new JsonCallback<JsonElement>() {
                            @Override
                            public void onSuccess(JsonElement data) {
                                answers.put(entry.getKey(), data);
                            }

                            @Override
                            public void onError(int httpCode, int errorCode, @Nullable String errorMsg,
                                                @Nullable Throwable error, String requestId) {
                                answers.put(entry.getKey(), "error " + httpCode + " " + errorCode + " " + errorMsg);
                            }
                        });
            }
            HostTestBase.waitFor(() -> answers.size() >= files.size(), 20000);
        } finally {
            server.stop();
        }
        assertEquals(files.keySet(), answers.keySet());
        assertTrue(files.size() > 30);
        for (Map.Entry<String, Object> answer : answers.entrySet()) {
            String key = answer.getKey();
            assertTrue(key + ": " + answer.getValue(), answer.getValue() instanceof JsonElement);
            JsonElement data = (JsonElement) answer.getValue();
            boolean noAd = key.startsWith("/noad/");
            if (files.get(key).getName().endsWith(".xml")) {
                String xml = (String) JsonUtils.fromJson(data, String.class);
                assertTrue(key, xml.contains("<VAST") && !xml.contains(AdStubServer.PLACEHOLDER));
                assertEquals(key, noAd ? 0 : 1, Math.min(1, parsedAds(key, xml)));
            } else if (key.endsWith("/json/app/boot")) {
                assertTrue(key, data.getAsJsonObject().getAsJsonObject("data").has("type"));
                assertFalse(key, JsonHelper.parseObject(data, BootAdBean.class) == null);
            } else if (key.endsWith("/player/loading")) {
                assertEquals(key, noAd, data.getAsJsonArray().size() == 0);
                assertFalse(key, JsonHelper.parseList(data.getAsJsonArray(), LoadingAdsBean.class) == null);
            }
        }
    }

    private static void collect(File dir, String prefix, Map<String, File> files) {
        for (File file : dir.listFiles()) {
            String name = file.getName();
            if (file.isDirectory() && !name.equals(AdStubServer.MEDIA)) {
                collect(file, prefix + "/" + name, files);
            } else if (name.endsWith(".xml") || name.endsWith(".json")) {
                String[] parts = name.substring(0, name.lastIndexOf('.')).split("\\.");
                String key = prefix + "/" + parts[0].replace('_', '/') + (parts.length > 1 ? "#" + parts[1] : "");
                files.put(key, file);
            }
        }
    }

    /**
     * The number of ads VastParser finds.
     */
    private static int parsedAds(String key, String xml) {
        VastParser parser = new VastParser();
        assertEquals(key, 100000, parser.parse(xml));
        AdSlot slot = parser.getResponse();
        return slot.getAds().size() + slot.getExtendedAds().size() + slot.getOverlayAds().size()
                + slot.getVideoAds().size() + slot.getAdViews().size();
    }
}
