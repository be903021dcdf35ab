/*
 * Loads a boot ad. It reuses the base class's URL, params and auth steps but expects a JSON
 * BootAdBean instead of VAST text. The response is classified by data.type: the image and video
 * codes build a render, wrap it in a BaseAdView and a BootAdView and request display, while other
 * codes are reported as failures. Unlike the base class, failures go to the config's AdsListener
 * through onRequestFail instead of a LoaderCallback. resume and pause are forwarded to the
 * BootAdView once one exists.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BootAdView;
import com.teltenix.ads.api.container.BaseAdView;
import com.teltenix.ads.api.render.BootRender;
import com.teltenix.ads.api.render.BootVideoRender;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.net.bean.BootAdBean;

import java.util.Map;

/**
 * 开机广告加载器
 *
 */

public class BootAdsLoader extends BaseAdsLoader {

    public static final String TAG3 = "BootAdsloader";
    /**
     * Compared as strings against data.type; only 1 and 2 lead to a shown ad.
     */
    public static final String TYPE_CODE_1 = "1";   // 图片
    public static final String TYPE_CODE_2 = "2";   // 视频
    public static final String TYPE_CODE_3 = "3";   // gdt sdk 广告

    /**
     * Set only when showBootAd gets as far as creating it; until then it is null, and resume and
     * pause do nothing.
     */
    public BootAdView bootAdView;

    public BootAdsLoader(Activity context) {
        super(context);
    }

    @Override
    public void resume() {
        if(bootAdView!=null){
            // Restarts the BootAdView tick instead of only logging like the base class.
            bootAdView.restartTick();
        }
    }

    @Override
    public void pause() {
        if(bootAdView!=null){
            bootAdView.pause();
        }
    }

    /**
     * 类型1、2展示开机广告，其余上报无广告
     *
     * @param bootAdBean
     * @param requestSessionId
     */
    private void dispatchBootAd(BootAdBean bootAdBean, String requestSessionId) {
        // A missing bean, data or type falls through to the no-ad failure 2002. Types 1 and 2
        // report success with a null slot before showing.
        if (bootAdBean != null && bootAdBean.data != null && bootAdBean.data.type != null) {
            if (TYPE_CODE_1.equals(bootAdBean.data.type) || TYPE_CODE_2.equals(bootAdBean.data.type)) {
                reportSuccess(adRequest, requestSessionId, null);
                showBootAd(bootAdBean);
                return;
            } else if (TYPE_CODE_3.equals(bootAdBean.data.type)) {
                // Type 3 gives code 2001 only when its URL contains the SDK marker checked here;
                // otherwise it falls through to the general no-ad failure 2002.
                if (!TextUtils.isEmpty(bootAdBean.data.url) && bootAdBean.data.url.contains("sdk://gdt")) {
                    reportFailure(adRequest, requestSessionId, "AD_VAST_REQUEST_ERROR_NOT_VAST_CONTENT", 103000);
                    onRequestFail(false,2001,"服务下发GDT导致无广告");
                    return;
                }
            }
        }
        reportFailure(adRequest, requestSessionId, "AD_VAST_REQUEST_ERROR_NOT_VAST_CONTENT", 103000);
        onRequestFail(false,2002,"无广告");
    }

    /**
     * 显示开机广告
     *
     * @param result
     */
    private void showBootAd(BootAdBean result) {
        Activity activity = activityRef.get();
        // An Activity that is gone by display time is also treated as no ad.
        if (activity == null || result == null || result.data == null) {
            onRequestFail(false,2002,"无广告");
            return;
        }
        // The exposure flag is reset so that this display starts unexposed.
        result.data.hasExposed = false;
        // This BaseAdView is the container variant, a different type from the adview one in the
        // base class; it takes the config's container and listener.
        final BaseAdView bootAdView = new BaseAdView<>(activity, adRequest.getContainer(), adRequest.getListener());
        // Only type 2 gets the video render. Type 1 and anything else that reaches here use the
        // image render, which can also take a logo view.
        if (!TextUtils.isEmpty(result.data.type) && result.data.type.equals(BootAdsLoader.TYPE_CODE_2)) {
            BootVideoRender bootVideoRender = new BootVideoRender(activity);
            if (adRequest.getDetailView() != null) {
                bootVideoRender.setAdView(adRequest.getDetailView());
            }
            bootVideoRender.setListener(adRequest.getListener());
            bootAdView.setRenderer(bootVideoRender);
        } else {
            BootRender bootImageRender = new BootRender(activity);
            bootImageRender.setListener(adRequest.getListener());
            if (adRequest.getDetailView() != null) {
                bootImageRender.setAdContainerView(adRequest.getDetailView());
            }
            if (adRequest.getView() != null) {
                bootImageRender.setLogoView(adRequest.getView());
            }
            bootAdView.setRenderer(bootImageRender);
        }
        // Replaces any earlier BootAdView reference; requestShow then starts display.
        this.bootAdView = new BootAdView(activity, bootAdView);
        this.bootAdView.setBootAd(result);
        this.bootAdView.setAdsListener(adRequest.getListener());
        this.bootAdView.requestShow();
    }


    @Override
    public void onRequestFail(boolean cancelBy, int code, String msg) {
        // Sends an AdsBean carrying the code, the message and the fixed type ADS_BOOT, instead of
        // the AdsParams used by the base class.
        if(adRequest!=null&&adRequest.getListener()!=null){
            adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL,new AdsBean().setErrorCode(code).setErrorMessage(msg).setAdType("ADS_BOOT"));
        }
    }

    @Override
    public void notifyNetCallback() {
        if(adRequest!=null&&adRequest.getListener()!=null){
            // Sends an empty AdsBean, with no ad type set.
            adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_NET_CALLBACK,new AdsBean());
        }
    }

    /**
     * @param params
     */
    @Override
    public void setConfig(AdConfig params) {
        // Uses the two-argument startRequest, so no LoaderCallback is set.
        startRequest(params, null);
    }

    /**
     * Prepares the request in the same order as the base startRequest: endpoint URL, page type,
     * then params.
     */
    public void startRequest(final AdConfig params, LoaderCallback callback) {
        Context context = activityRef.get();
        adRequest = params;
        this.callback = callback;
        SourceKitLogger.logDebug(TAG3, "start requestAds type=" + params.getAdType());
        fillRequestUrl(params);
        reportAdType(params);
        Map<String, String> requestParams = buildRequestParams(context, params);
        if (context != null && requestParams != null) {
            if (NetworkUtils.isNetworkConnected(context)) {
                final RequestBuilder builder = new RequestBuilder(params.getAdId())
                        .setExtraParams(requestParams)
                        .setConnectTimeout(params.getGravity());
                builder.putParam("auver", "v1", FzHttpParams.Type.HEADER);
                builder.setTaskKey(requestTag);
                builder.putParam("Authentication", generateAuthToken(context, deviceToken), FzHttpParams.Type.HEADER);
                requesting = true;
                // The network layer delivers a BootAdBean directly, so no ParseThread runs and
                // success handling stays on the callback's thread.
                RequestUtils.dispatchRequest(context, builder, new JsonCallback<BootAdBean>() {
                    public void parseBootAd(@NonNull BootAdBean bootAdBean) {
                        requesting = false;
                        notifyNetCallback();
                        // The session id passed on is getAdId, which fillRequestUrl set to the
                        // boot endpoint URL.
                        dispatchBootAd(bootAdBean, params.getAdId());
                    }

                    @Override
                    public void onSuccess(@NonNull BootAdBean result) {
                        parseBootAd((BootAdBean) result);
                    }

                    @Override
                    public void onError(int errorType, int errorCode, @Nullable String errorMessage,
                                        @Nullable Throwable throwable, String requestId) {
                        requesting = false;
                        notifyNetCallback();
                        // Uses the same mapping as the base class; for example, errorType 200 with
                        // errorCode 500 gives onRequestFail code 500. The request URL, not
                        // requestId, goes to reportFailure.
                        if (errorType != 200) {
                            reportFailure(getAdRequest(), params.getAdId(), errorMessage, errorType);
                           onRequestFail(false,3002,"网络错误");
                        } else {
                            if (errorCode != 0 && errorCode != 200) {
                                reportFailure(getAdRequest(), params.getAdId(), errorMessage, errorCode);
                                onRequestFail(false,errorCode,"业务错误");
                            } else {
                                reportFailure(getAdRequest(), params.getAdId(), errorMessage, errorType);
                                if (!TextUtils.isEmpty(errorMessage)) {
                                    onRequestFail(false,errorType,"其他错误"+errorMessage);
                                } else {
                                    onRequestFail(false,errorType,"其他错误");
                                }
                            }
                        }
                    }
                });
            } else {
                // Only the listener event is sent here; no failure report is made.
                onRequestFail(false,3001,"无网络");
            }
        }else{
            // Unlike the base class, a missing Activity or params map still tells the listener,
            // using an empty AdsBean with no code.
            AdsListener listener = params.getListener();
            if(listener!=null){
                AdsBean adsBean = new AdsBean();
                listener.onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL,adsBean);
            }
        }
    }

}
