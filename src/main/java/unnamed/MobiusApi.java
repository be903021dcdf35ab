/*
 * Sends GET requests to a fixed API base with OkHttp. A lazily created singleton, guarded by a
 * lock, holds one client. Each fetch or send method fills RequestParams and calls requestAsync.
 * requestAsync builds the URL, enqueues the call and hands the response to the listener through
 * CallbackAdapter.
 */
package unnamed;

import unnamed.ErrorResult;
import cn.net.nianxiang.adsdk.RequestParams;

import okhttp3.OkHttpClient;
import okhttp3.Request;

public class MobiusApi {

    private static final String BASE_URL = "https://api.example/api";
    public static MobiusApi instance;

    public static synchronized MobiusApi getInstance() {
        if (instance == null) {
            instance = new MobiusApi();
        }
        return instance;
    }

    public OkHttpClient httpClient;

    public MobiusApi() {
        httpClient = new OkHttpClient();
    }

    public final void requestAsync(String url, RequestParams params, ResultListener resultListener) {
        try {
            // No separator is added: the path and toQueryString's output are appended to the base
            // as they are, for example base + "/media/config" + query.
            url = String.format("%s%s%s", BASE_URL, url, params.toQueryString());
            Request request = new Request.Builder().url(url).build();
            CallbackAdapter callback = new CallbackAdapter(resultListener);
            if (AdLog.isDebug()) {
                AdLog.log("NxAdSDK", "asyncGet " + url);
            }
            // enqueue returns at once; the listener is reached later through CallbackAdapter.
            httpClient.newCall(request).enqueue(callback);
        } catch (Throwable e) {
            if (AdLog.isDebug()) {
                AdLog.log("NxAdSDK", "asyncGet exception: ", e);
            }
            // Setup failures, such as null params or a malformed URL, are reported synchronously
            // on the caller's thread as an ErrorResult.
            resultListener.onResult(new ErrorResult(e));
        }
    }


    /**
     * 拉取广告位配置
     */
    public void fetchPlaceConfig(String placeId, final ResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("placeId", placeId);
        params.put("udid", DeviceIdentifier.getInstance().getUdid());
        requestAsync("/media/place/config", params, listener);
    }

    /**
     * 拉取媒体配置
     */
    public void fetchConfig(final ResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("udid", DeviceIdentifier.getInstance().getUdid());
        requestAsync("/media/config", params, listener);
    }

    /**
     * 发送事件数据
     */
    public void sendAdEvent(int eventType, String placeId, String adxId, String info,  ResultListener listener) {
        RequestParams params = new RequestParams();
        // RequestParams.toQueryString URL-encodes every value.
        params.put("type", eventType);
        params.put("placeId", placeId);
        params.put("adxId", adxId);
        params.put("info", info);
        requestAsync("/ad/event", params, listener);
    }
}
