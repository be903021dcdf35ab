/*
 * Turns an AdConfig into an HTTP ad request and hands the answer back as an AdSlot. startRequest
 * drives the flow. fillRequestUrl writes the endpoint URL into the config's ad id, reportAdType
 * sets the landing page type, and buildRequestParams builds the query map. The request is then
 * sent with auth headers under requestTag. On success the response string goes to a ParseThread,
 * which reports the result and posts the AdSlot to the LoaderCallback on the main thread; errors
 * are reported and mapped to codes for notifyError. Most AdView lifecycle overrides here only log,
 * so subclasses supply the real display behaviour.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.CallSuper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.gson.JsonElement;
import com.renvivel.mgutil.CryptoUtils;
import com.renvivel.mgutil.DeviceUtils;
import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.json.JsonUtils;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.renvivel.task.TaskKey;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.constants.UrlBuilder;
import com.teltenix.model.AdPlayArgs;
import com.teltenix.model.AdSlot;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.event.ReportDelegate;
import com.teltenix.tracking.AdRequest;
import com.teltenix.vast.parser.VastParser;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按广告类型拼接请求地址和参数并发起请求，解析返回的广告数据
 * xml->AdSlot
 */
public class BaseAdsLoader implements AdView {
    public static final String TAG = "BaseAdsLoader";
    /**
     * Shared by every loader instance; postViewModel uses it so that onViewModel runs on the main
     * thread.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Config of the current request, replaced by each startRequest. The callbacks read it back
     * through getAdRequest at answer time, so a second request started before the first answers
     * makes the first answer's reports use the newer config.
     */
    public AdConfig adRequest;

    public ReportDelegate reporter;
    /**
     * Key attached to every request this loader sends; release hands the same key to
     * RequestUtils.addInterceptor.
     */
    public TaskKey requestTag;
    /**
     * Weak, so the loader does not hold the Activity. A cleared reference stops requests from
     * being sent and silences notifyError and postViewModel.
     */
    public WeakReference<Activity> activityRef;
    /**
     * Generated once per loader. It is the encryption key of the Authentication header, the
     * session id in the built params and the device token in reports.
     */
    public String deviceToken;

    /**
     * Views handed to the listener by notifyRequestSuccess; release clears the list and sets the
     * field to null.
     */
    public List<BaseAdView> adViews;
    /**
     * Set just before dispatch and cleared at the start of either network callback, before any
     * parsing begins.
     */
    public boolean requesting;
    public LoaderCallback callback;

    /**
     * The reporter comes from the AdsRequestManager instance obtained with this Activity.
     */
    public BaseAdsLoader(@NonNull Activity context) {
        activityRef = new WeakReference<>(context);
        reporter = AdsRequestManager.getInstance(context).getReportDelegate();
        deviceToken = SdkHelper.generateUniqueId();
        adViews = new ArrayList<>();
        requestTag = new TaskKey();
    }

    /**
     * @param container
     * @param id 渲染一个广告
     */
    @Override
    public void attachAt(ViewGroup container, int id) {
        // Only logs; nothing is added to the container here.
        if (adRequest != null) {
            SourceKitLogger.logDebug(TAG, "rendChild" + adRequest.getAdType() + id);
        }
    }

    /**
     * @param container 渲染一个广告
     */
    @CallSuper
    @Override
    public void attachTo(ViewGroup container) {
        // Only logs; @CallSuper requires overrides to call this.
        if (adRequest != null) {
            SourceKitLogger.logDebug(TAG, "rendView" + adRequest.getAdType());
        }
    }

    /**
     * @param configer 开始请求广告
     */
    @Override
    public void setConfig(AdConfig configer) {
        // Starts with no LoaderCallback, so for requests begun here notifyError and postViewModel
        // have no receiver. Outcomes then surface only through reports and listener events.
        startRequest(configer, null, TAG);
    }

    /**
     * Empty here, so a config change after the request has started has no effect.
     */
    @Override
    public void updateConfig(AdConfig params) {
    }

    /**
     * @param callback
     * @param source   开启请求广告
     *                 1.无网络返回 3001 "无网络"
     *                 2.xml数据解析错误 3003 "解析错误"
     *                 3.xml数据请求错误 3002 "网络错误"
     *                 4.业务错误 错误码+"业务错误"，其他错误 错误码+"其他异常"
     */
    public void startRequest(final AdConfig configer, LoaderCallback callback, final String source) {
        // Read once. If the Activity is gone, the URL and params are still prepared, but nothing
        // is sent and no error is raised.
        Context context = activityRef.get();
        adRequest = configer;
        this.callback = callback;
        SourceKitLogger.logDebug(TAG, "start requestAds type=" + configer.getAdType());
        // Order matters. fillRequestUrl must run first because the RequestBuilder below uses
        // getAdId as its URL, and reportAdType can write the live video type into the AdRequest
        // before buildRequestParams reads it.
        fillRequestUrl(configer);
        reportAdType(configer);
        Map<String, String> params = buildRequestParams(context, configer);

        // A null params map means an ad type that buildRequestParams does not handle; like a
        // missing Activity, it ends the call silently.
        if (context != null && params != null) {
            if (NetworkUtils.isNetworkConnected(context)) {
                // The connect timeout is taken from the config's getGravity value.
                final RequestBuilder builder = new RequestBuilder(configer.getAdId())
                        .setExtraParams(params)
                        .setConnectTimeout(configer.getGravity());

                builder.putParam("auver", "v1", FzHttpParams.Type.HEADER);
                builder.setTaskKey(requestTag);
                // The token embeds the current time, so it is rebuilt for each request. If
                // encryption throws, an empty header value is sent.
                builder.putParam("Authentication", generateAuthToken(context, deviceToken), FzHttpParams.Type.HEADER);

                requesting = true;
                RequestUtils.dispatchRequest(context, builder, new JsonCallback<JsonElement>() {
                    // Converts the JSON result to a String. The net callback event fires before
                    // parsing starts, and parseVast receives the request URL held in getAdId as
                    // its session id.
                    public void parseJson(JsonElement result) {
                        requesting = false;
                        String response = (String) JsonUtils.fromJson(result, (Type) String.class);
                        notifyNetCallback();
                        parseVast(response, configer.getAdId(), getAdRequest());
                    }

                    @Override
                    public void onSuccess(JsonElement result) {
                        parseJson(result);
                    }

                    @Override
                    public void onError(int errorType, int errorCode, @Nullable String errorMessage,
                                        @Nullable Throwable throwable, String requestId) {
                        requesting = false;
                        notifyNetCallback();
                        SourceKitLogger.logDebug(TAG, "requestAds error reason=" + errorCode);
                        // Mapping, traced: errorType 404 reports 404 and raises 3002. errorType
                        // 200 with errorCode 500 reports 500 and raises 500 as a business error.
                        // errorType 200 with errorCode 0 or 200 raises 200 as another error, with
                        // the message appended when present.
                        if (errorType != 200) {
                            reportFailure(getAdRequest(), requestId, errorMessage, errorType);
                            notifyError(3002, "网络错误");
                        } else {
                            if (errorCode != 0 && errorCode != 200) {
                                reportFailure(getAdRequest(), requestId, errorMessage, errorCode);
                                notifyError(errorCode, "业务错误");
                            } else {
                                reportFailure(getAdRequest(), requestId, errorMessage, errorType);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    notifyError(errorType, "其他异常" + errorMessage);
                                } else {
                                    notifyError(errorType, "其他异常");
                                }
                            }
                        }
                    }
                });
            } else {
                // Reached only when both the Activity and the params exist; no failure report is
                // sent in this case.
                notifyError(3001, "无网络");
            }
        }
    }

    /**
     * 生成请求头Authentication的值，失败时返回空串
     */
    public String generateAuthToken(Context context, String key) {
        // The plain text is the md5 hex of the device id, a caret, then whole seconds since the
        // epoch; for example, 12345678 ms gives a suffix of ^12345. It is encrypted with key, and
        // any exception yields an empty string instead of propagating.
        String token;
        try {
            token = CryptoUtils.encrypt(StringUtils.md5HexOrEmpty(DeviceUtils.getDeviceId(context)) + "^"
                    + String.valueOf(System.currentTimeMillis() / 1000L), key);
        } catch (Exception e) {
            SourceKitLogger.logDebug("mgmi", "generateAuthenticationtoken error");
            token = "";
        }
        return token;
    }

    /**
     * 代理监听errorCode
     */
    public void notifyError(int erroCode, String message) {
        // Runs on whichever thread calls it, with no main-thread hop; ParseThread calls it from
        // its background thread.
        if (callback != null && activityRef.get() != null) {
            callback.onError(erroCode, message);
        }
    }

    /**
     * 代理监听viewModel，在主线程回调
     */
    public void postViewModel(final AdSlot viewModel) {
        // Callback and Activity are checked when the task is posted; the Runnable does not check
        // them again when it runs.
        if (callback != null && activityRef.get() != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onViewModel(viewModel);
                }
            });
        }
    }


    /**
     * 拼接地址
     */
    public void fillRequestUrl(AdConfig configer) {
        // Overwrites the config's ad id with the full endpoint URL chosen by ad type; for example,
        // ADS_BOOT becomes the base URL plus /json/app/boot. Types not listed keep their previous
        // ad id.
        if (configer.getAdType().equals("ADS_NOFITY")
                || configer.getAdType().equals("ADS_BANNER")
                || configer.getAdType().equals("ADS_FLOAT")
                || configer.getAdType().equals("ADS_TYPE_SLIDEBANNER")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl() + "/m/page");
        } else if (configer.getAdType().equals("ADS_ONLINE_VIDEO")
                || configer.getAdType().equals("ADS_VIDEO_WIDGET")
                || configer.getAdType().equals("ADS_VIDEO_WIDGET_PROGRESS")) {
            // A retry count of 1 selects the live base URL. This read requires getAdExtra to be
            // non-null for the video types.
            if (configer.getAdExtra().getRetryCount() == 1) {
                configer.setAdId(AdConfigManager.getInstance().getLiveBaseUrl()
                        + "/app/live");
            } else {
                configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                        + "/app/player");
            }
        } else if (configer.getAdType().equals("ADS_TYPE_INCENTIVE_VIDEO")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                    + "/app/reward");
        } else if (configer.getAdType().equals("ADS_OFFVIDEO_ONLINE")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                    + "/app/player");
        } else if (configer.getAdType().equals("ADS_TYPE_DOWNLOADING_OFFLINEAD")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                    + "/off/player");
        } else if (configer.getAdType().equals("ADS_BOOT")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                    + "/json/app/boot");
        } else if (configer.getAdType().equals("ADS_TYPE_LOADING")) {
            configer.setAdId(AdConfigManager.getInstance().getBaseUrl()
                    + "/player/loading");
        }
    }

    /**
     * 上报广告请求的类型
     */
    public void reportAdType(AdConfig configer) {
        // Does nothing when there is no AdRequest. Retry count 1 takes precedence over page id,
        // and page id takes precedence over video type.
        AdRequest request = configer.getAdExtra();
        if (request != null) {
            // Besides the page type, this branch writes the video type live into the request that
            // buildRequestParams later reads.
            if (request.getRetryCount() == 1) {
                request.setVideoType("live");
                LandingReporter.getInstance().setPageType("2");
            } else {
                // Known page ids map to fixed codes; for example, a1003 gives 6. Any other
                // non-empty id gives 1000.
                if (!TextUtils.isEmpty(request.getPageId())) {
                    String mPageType = request.getPageId();
                    if (mPageType.equals("a1001")) {
                        LandingReporter.getInstance().setPageType("4");
                    } else if (mPageType.equals("a1003")) {
                        LandingReporter.getInstance().setPageType("6");
                    } else if (mPageType.equals("a1002")) {
                        LandingReporter.getInstance().setPageType("5");
                    } else if (mPageType.equals("a1005")) {
                        LandingReporter.getInstance().setPageType("8");
                    } else {
                        LandingReporter.getInstance().setPageType("1000");
                    }
                } else {
                    // With no page id, video type sc_room gives 7; everything else, including an
                    // empty type, gives 1.
                    if (!TextUtils.isEmpty(request.getVideoType()) && request.getVideoType().equals("sc_room")) {
                        LandingReporter.getInstance().setPageType("7");
                    } else {
                        LandingReporter.getInstance().setPageType("1");
                    }
                }
            }
        }
    }


    /**
     * @param adConfig 构建请求参数
     * @return 不支持的广告类型返回null
     */
    public Map<String, String> buildRequestParams(Context context, AdConfig adConfig) {
        // Uses the same type groups as fillRequestUrl; a type missing here returns null, and
        // startRequest then sends nothing. Several branches write a timeout or result code into
        // the config's AdRequest before building, so those values stay changed after the call.
        if (adConfig.getAdType().equals("ADS_NOFITY")
                || adConfig.getAdType().equals("ADS_BANNER")
                || adConfig.getAdType().equals("ADS_FLOAT")
                || adConfig.getAdType().equals("ADS_TYPE_SLIDEBANNER")) {
            return UrlBuilder.buildRequestUrl(context, adConfig.getAdExtra(), deviceToken);
        } else if (adConfig.getAdType().equals("ADS_ONLINE_VIDEO")
                || adConfig.getAdType().equals("ADS_VIDEO_WIDGET")
                || adConfig.getAdType().equals("ADS_VIDEO_WIDGET_PROGRESS")) {
            // Live case: a fixed position and a retry count of -1 are passed instead of values
            // from the request.
            if (adConfig.getAdExtra().getRetryCount() == 1) {
                return UrlBuilder.buildUrl(context,
                        new AdPlayArgs().setRequest(adConfig.getAdExtra())
                                .setAdView(adConfig.getAdView())
                                .setMaxRetry(110110)
                                .setPosition(4390)
                                .setRetryCount(-1).setSessionId(deviceToken));
            } else {
                // Within this group only ADS_ONLINE_VIDEO passes the test; the two widget types
                // take the else branch.
                if ((!adConfig.getAdType().equals("ADS_VIDEO_WIDGET")
                        && !adConfig.getAdType().equals("ADS_TYPE_INCENTIVE_VIDEO")
                        && !adConfig.getAdType().equals("ADS_VIDEO_WIDGET_PROGRESS"))) {
                    // Online video stores 4580 as the request timeout and passes the same number
                    // as the position; the retry count comes from the request's result code.
                    adConfig.getAdExtra().setTimeout(4580);
                    return UrlBuilder.buildUrl(context,
                            new AdPlayArgs()
                                    .setPosition(4580)
                                    .setRequest(adConfig.getAdExtra())
                                    .setAdView(adConfig.getAdView())
                                    .setRetryCount(adConfig.getAdExtra().getResultCode())
                                    .setMaxRetry(110110)
                                    .setSessionId(deviceToken));
                } else {
                    // Widget types keep the timeout already set on their request and pass it as
                    // the position.
                    return UrlBuilder.buildUrl(context, new AdPlayArgs()
                            .setRequest(adConfig.getAdExtra())
                            .setRetryCount(adConfig.getAdExtra().getResultCode())
                            .setPosition(adConfig.getAdExtra().getTimeout())
                            .setAdView(adConfig.getAdView())
                            .setMaxRetry(110110)
                            .setSessionId(deviceToken));
                }
            }
        } else if (adConfig.getAdType().equals("ADS_TYPE_INCENTIVE_VIDEO")) {
            return UrlBuilder.buildIncentiveUrl(context, new AdPlayArgs()
                    .setRequest(adConfig.getAdExtra())
                    .setAdView(adConfig.getAdView())
                    .setMaxRetry(110110)
                    .setPosition(4390)
                    .setRetryCount(-1)
                    .setSessionId(deviceToken));
        } else if (adConfig.getAdType().equals("ADS_OFFVIDEO_ONLINE")) {
            // Both values are overwritten on the request, so a result code or timeout set by the
            // caller does not survive this call.
            adConfig.getAdExtra().setResultCode(4590);
            adConfig.getAdExtra().setTimeout(4580);
            return UrlBuilder.buildUrl(context, new AdPlayArgs()
                    .setPosition(4580)
                    .setRequest(adConfig.getAdExtra())
                    .setAdView(adConfig.getAdView())
                    .setRetryCount(4590)
                    .setMaxRetry(110110)
                    .setSessionId(deviceToken));
        } else if (adConfig.getAdType().equals("ADS_TYPE_DOWNLOADING_OFFLINEAD")) {
            return UrlBuilder.buildOfflineUrl(context, new AdPlayArgs()
                    .setPosition(4590)
                    .setRequest(adConfig.getAdExtra())
                    .setAdView(adConfig.getAdView())
                    .setMaxRetry(110110)
                    .setSessionId(deviceToken));
        } else if (adConfig.getAdType().equals("ADS_BOOT")) {
            // Boot requests get timeout 4580 written into the request before buildBootUrl reads
            // it.
            AdRequest request = adConfig.getAdExtra();
            request.setTimeout(4580);
            return UrlBuilder.buildBootUrl(context, request, deviceToken);
        } else if (adConfig.getAdType().equals("ADS_TYPE_LOADING")) {
            AdRequest request = adConfig.getAdExtra();
            // Loading requests get an end time and a timeout set through chained setters.
            request.setEndTime(9000098).setTimeout(4580);
            return UrlBuilder.buildLoadingUrl(context, request, deviceToken);
        }
        // Any other type ends here, and null tells startRequest not to send.
        return null;
    }

    /**
     * @param content 解析广告数据
     * @param sessionId
     */
    public void parseVast(String content, String sessionId, AdConfig configer) {
        // Each call starts a new background thread. The outcome comes back asynchronously through
        // reports, postViewModel or notifyError.
        new ParseThread().parseVast(content, sessionId, configer);
    }


    /**
     * 上报广告请求成功
     */
    public void reportSuccess(AdConfig configer, String sessionId, AdSlot slot) {
        // Requests with a muted AdRequest are never reported. Otherwise an AdResponseData carrying
        // the device token, session id and slot is tagged by ad type and sent through reportPlay;
        // a null reporter drops it.
        if (configer != null && configer.getAdExtra() != null && configer.getAdExtra().isMuted()) {
            return;
        } else {
            AdResponseData data = new AdResponseData();
            data.setDeviceToken(deviceToken);
            data.setRequestId(sessionId);
            data.setAdSlot(slot);
            if (configer != null) {
                applyReportType(data, configer);
            }
            if (reporter != null) {
                reporter.reportPlay(data);
            }
        }
    }

    /**
     * 上报广告请求失败
     */
    public void reportFailure(AdConfig configer, String sessionId, String errorMessage, int code) {
        // Follows the same muting rule as reportSuccess; the error message and code go into the
        // data, which is sent through reportPause.
        if (configer != null && configer.getAdExtra() != null && configer.getAdExtra().isMuted()) {
            return;
        } else {
            AdResponseData data = new AdResponseData();
            data.setDeviceToken(deviceToken);
            data.setRequestId(sessionId);
            data.setErrorMessage(errorMessage);
            data.setErrorCode(code);
            if (configer != null) {
                applyReportType(data, configer);
            }
            if (reporter != null) {
                reporter.reportPause(data);
            }
        }
    }

    /**
     * Sets the live flag and numeric type from the ad type; for example, ADS_ONLINE_VIDEO gives
     * live true and type 4. ADS_TYPE_SLIDEBANNER, ADS_BOOT, ADS_TYPE_LOADING and unknown types
     * leave both fields untouched.
     */
    private void applyReportType(AdResponseData data, AdConfig adRequest) {
        if (adRequest != null) {
            if (adRequest.getAdType().equals("ADS_NOFITY")
                    || adRequest.getAdType().equals("ADS_BANNER")
                    || adRequest.getAdType().equals("ADS_FLOAT")) {
                data.setLive(false);
                data.setType(5);
            } else if (adRequest.getAdType().equals("ADS_ONLINE_VIDEO")
                    || adRequest.getAdType().equals("ADS_TYPE_INCENTIVE_VIDEO")) {
                data.setLive(true);
                data.setType(4);
            } else if (adRequest.getAdType().equals("ADS_OFFVIDEO_ONLINE")) {
                data.setLive(false);
                data.setType(4);
            } else if (adRequest.getAdType().equals("ADS_VIDEO_WIDGET")
                    || adRequest.getAdType().equals("ADS_VIDEO_WIDGET_PROGRESS")) {
                data.setLive(false);
                data.setType(4);
            } else if (adRequest.getAdType().equals("ADS_TYPE_DOWNLOADING_OFFLINEAD")) {
                data.setLive(false);
                data.setType(9);
            }
        }
    }

    /**
     * @param cancelBy
     * 请求广告失败
     */
    public void onRequestFail(boolean cancelBy, int code, String msg) {
        // When a listener is set, it receives AD_REQUEST_FAIL with the ad type, the code passed as
        // type and the message passed as source.
        SourceKitLogger.logDebug(TAG, "onRequestAdfail");
        if(adRequest!=null&&adRequest.getListener()!=null){
            adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL,new AdsParams().setAdType(adRequest.getAdType()).setType(code).setSource(msg));
        }
    }

    /**
     * 请求广告成功
     */
    public void notifyRequestSuccess() {
        // Sends the success event, then onADLoaded with adViews; after release that list is null.
        if(adRequest!=null&&adRequest.getListener()!=null){
            adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_SUCCESS,new AdsParams().setAdType(adRequest.getAdType()));
            adRequest.getListener().onADLoaded(adViews);
        }
    }

    /**
     * 网络请求完成
     */
    public void notifyNetCallback() {
        // Fired from both network callbacks before any parsing or error mapping, so listeners see
        // it even when parsing later fails.
        if(adRequest!=null&&adRequest.getListener()!=null){
            adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_NET_CALLBACK,new AdsParams().setAdType(adRequest.getAdType()));
        }
    }

    public void setAdsViewModelControl(AdSlot slot) {
        SourceKitLogger.logDebug(TAG, "setAdsViewModelControl");
    }

    /**
     * @param type 事件通知回调
     * @param content
     */
    @Override
    public void notifyEvent(NoticeControlEvent type, String content) {
        SourceKitLogger.logDebug(TAG, "noticeAdControl type=" + type + "extra" + content);
    }

    @Override
    public void updateProgress(int progress) {
        SourceKitLogger.logDebug(TAG, "updateNetWorkStatus");
    }

    public void destory() {
        SourceKitLogger.logDebug(TAG, "clearAdView");
    }

    /**
     * 取消请求并清空广告视图
     */
    @Override
    public void release() {
        // Hands requestTag, the key every request of this loader carries, to
        // RequestUtils.addInterceptor, then empties and drops the view list. A second call skips
        // the list step.
        RequestUtils.addInterceptor(requestTag);
        List<BaseAdView> adViews = this.adViews;
        if (adViews != null) {
            adViews.clear();
            this.adViews = null;
        }
    }

    @Override
    public void resume() {
        SourceKitLogger.logDebug(TAG, "resume");
    }

    /**
     * @param reason
     */
    @Override
    public void hideAd(HideAdReason reason) {
        SourceKitLogger.logDebug(TAG, "hideAdCustomer");
    }

    @Override
    public void showAd(HideAdReason reason) {
        SourceKitLogger.logDebug(TAG, "restoreAdCustomer");
    }


    @Override
    public void pause() {
        SourceKitLogger.logDebug(TAG, "pasue");
    }

    /**
     * @param errorType
     * @param errorMessage
     */
    @Override
    public void showError(int errorType, String errorMessage){
        SourceKitLogger.logDebug(TAG, "onAdLost");
    }

    public void onExpose() {
        SourceKitLogger.logDebug(TAG, "baseadsloader onExpose");
    }

    @Override
    public void onClick() {
        SourceKitLogger.logDebug(TAG, "baseadsloader onClick");
    }

    /**
     * The base loader never reports itself ready or showing.
     */
    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    public void onStart() {
    }

    public void onStop() {
    }

    @Override
    public void play() {
        SourceKitLogger.logDebug(TAG, "play");
    }

    @Override
    public void onFullScreen() {
        SourceKitLogger.logDebug(TAG, "onFullScreen");
    }

    @Override
    public void onHalfScreen() {
        SourceKitLogger.logDebug(TAG, "onHalfScreen");
    }

    @Override
    public void onLayout() {
        SourceKitLogger.logDebug(TAG, "onLayout");
    }

    public AdConfig getAdRequest(){
        return adRequest;
    }

    /**
     * Reflects the flag set around dispatch; it is already false while ParseThread is still
     * parsing.
     */
    public boolean isRequesting() {
        return requesting;
    }

    /**
     * Optional receiver passed to startRequest. onViewModel arrives on the main thread through
     * postViewModel, while onError arrives on whichever thread raised it.
     */
    public static interface LoaderCallback {
        /**
         * ad自定义的方法
         *
         * @param viewModel
         */
        void onViewModel(AdSlot viewModel);

        /**
         * ad请求错误码
         *
         * @param statusCode
         * @param msg
         */
        void onError(int statusCode, String msg);
    }

    /**
     * Its parseVast runs VAST parsing on a new thread named ParseModelThread.
     */
    protected final class ParseThread extends Thread {

        public ParseThread() {
        }

        public void parseVast(final String content, final String requestSessionId, final AdConfig adRequest) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    VastParser mParser = new VastParser();
                    // 100000 is the only result treated as success; any other result is reported
                    // with code 104000 and raised as 3003.
                    int result = mParser.parse(content);
                    if (result == 100000) {
                        AdSlot modelContext = mParser.getResponse();
                        // Success is reported before the slot is posted. The slot is delivered on
                        // the main thread, while errors are raised directly from this thread.
                        reportSuccess(adRequest, requestSessionId, modelContext);
                        postViewModel(modelContext);
                    } else {
                        reportFailure(adRequest, requestSessionId, "vast xml data error", 104000);
                        notifyError(3003, "解析错误");
                    }
                }

            }, "ParseModelThread").start();
        }
    }
}
