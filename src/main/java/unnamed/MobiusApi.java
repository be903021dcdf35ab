package unnamed;

import unnamed.ErrorResult;
import cn.net.nianxiang.adsdk.RequestParams;

import java.net.URLEncoder;

public class MobiusApi {

    private static final String BASE_URL = "https://api.example/api";
    public static MobiusApi instance;

    /**
     * Lazily created singleton; synchronized so two threads cannot each create their own instance.
     */
    public static synchronized MobiusApi getInstance() {
        if (instance == null) {
            instance = new MobiusApi();
        }
        return instance;
    }

    public HttpClient2 httpClient;

    public MobiusApi() {
        httpClient = new HttpClient2();
    }

    public final void requestAsync(String url, RequestParams params, ResultListener resultListener) {
        try {
            // The three parts are joined with no separator added, so url must begin with "/" and
            // the query text is whatever toQueryString returns.
            url = String.format("%s%s%s", BASE_URL, url, params.toQueryString());
            Request2 request = new Request2.Builder().url(url).build();
            CallbackAdapter callback = new CallbackAdapter(resultListener);
            if (AdLog.isDebug()) {
                AdLog.log("NxAdSDK", "asyncGet " + url);
            }
            httpClient.newCall(request).enqueue(callback);
        } catch (Throwable e) {
            if (AdLog.isDebug()) {
                AdLog.log("NxAdSDK", "asyncGet exception: ", e);
            }
            resultListener.onResult(new ErrorResult(e));
        }
    }


    /**
     * 拉取广告位配置
     */
    public void fetchPlaceConfig(String placeId, final ResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("placeId", placeId);
        // The udid is URL-encoded before it is added.
        params.put("udid", URLEncoder.encode(DeviceIdentifier.getInstance().getUdid()));
        requestAsync("/media/place/config", params, listener);
    }

    /**
     * 拉取媒体配置
     */
    public void fetchConfig(final ResultListener listener) {
        RequestParams params = new RequestParams();
        params.put("udid", URLEncoder.encode(DeviceIdentifier.getInstance().getUdid()));
        requestAsync("/media/config", params, listener);
    }

    /**
     * 发送事件数据
     */
    public void sendAdEvent(int eventType, String placeId, String adxId, String info,  ResultListener listener) {
        RequestParams params = new RequestParams();
        // Unlike the udid, these values are added without URL encoding here.
        params.put("type", eventType);
        params.put("placeId", placeId);
        params.put("adxId", adxId);
        params.put("info", info);
        requestAsync("/ad/event", params, listener);
    }
}
