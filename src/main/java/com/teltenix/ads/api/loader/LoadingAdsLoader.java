/*
 * Serves the loading-screen ad from entries cached in GlobalAdsInfoManager and refreshes that
 * cache over the network. When the new-feature flag is on, setConfig matches a cached entry to the
 * config and turns it into an AdInfo2 with one Companion. It then builds a RenderAdView with an
 * ImageRender and reports request success or failure to the listener. updateConfig and
 * updateRemoteInner send the remote request; its list goes to downloadAds and is reported through
 * reportPlay, or through reportPause on error. attachTo renders the view, play destroys it, and
 * half-screen and full-screen notices reach it.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.base.FzHttpParams;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.RenderAdView;
import com.teltenix.ads.api.container.BaseAdView;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.ImageRender;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.Companion;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.net.bean.LoadingAdsBean;
import com.teltenix.tracking.AdRequest;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LoadingAdsLoader extends BaseAdsLoader {

    public static final String TAG6 = "LoadingAdsLoader";
    /**
     * Set only when setConfig finds a match; play destroys it and sets it back to null.
     */
    public RenderAdView adView;


    public LoadingAdsLoader(Activity activity) {
        super(activity);
    }


    @Override
    public void setConfig(AdConfig adConfig) {
        if (AdConfigManager.getInstance().isNewFeatureEnabled()) {
            LoadingAdsBean loadingAdsBean = GlobalAdsInfoManager.getInstance().matchAd(adConfig);
            // A null match, including an empty cache, reports AD_REQUEST_FAIL and leaves any
            // earlier adView untouched.
            if (loadingAdsBean != null) {
                AdInfo2 adInfo = new AdInfo2();
                Companion companion = new Companion();

                companion.setWidth(loadingAdsBean.width);
                companion.setHeight(loadingAdsBean.height);
                // The entry's url, the same field downloadAds fetches images from, becomes the
                // companion's click url.
                companion.setClickUrl(loadingAdsBean.url);

                adInfo.addCompanion(companion);

                adInfo.setWidth(loadingAdsBean.width);
                adInfo.setHeight(loadingAdsBean.height);

                if (loadingAdsBean.impression != null && loadingAdsBean.impression.size() > 0) {
                    for (String value : loadingAdsBean.impression) {
                        // Each impression url is added under an empty event name.
                        adInfo.addEventUrl("", value);
                    }
                }

                if (loadingAdsBean.error != null && loadingAdsBean.error.size() > 0) {
                    for (String error : loadingAdsBean.error) {
                        adInfo.addCustomEvent(error);
                    }
                }

                BaseAdView baseContainer = new BaseAdView<>(activityRef.get(), adConfig.getContainer(), adConfig.getListener());
                ImageRender imageRender = new ImageRender(activityRef.get());
                imageRender.setListener(adConfig.getListener());
                baseContainer.setRenderer(imageRender);
                // The view receives this loader and a one-item list, so it only ever holds this
                // ad.
                this.adView = new RenderAdView(this, activityRef.get(), baseContainer, Collections.singletonList(adInfo));
                this.adView.setCurrentAd(adInfo);
                this.adView.setAdsListener(adConfig.getListener());

                adConfig.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_SUCCESS, new AdsParams().setAdType("ADS_TYPE_LOADING"));
            } else {
                adConfig.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL, new AdsParams().setAdType("ADS_TYPE_LOADING"));
            }
        } else {

            adConfig.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL, new AdsParams().setAdType("ADS_TYPE_LOADING"));

        }
    }

    @Override
    public void updateConfig(AdConfig adConfig) {
        SourceKitLogger.logDebug(TAG6, "updateRemote");
        super.updateConfig(adConfig);
        // A missing extra is filled with a new AdRequest before the request is built from this
        // config.
        if (adConfig.getAdExtra() == null) {
            AdRequest adRequest = new AdRequest();
            adConfig.withAdExtra(adRequest);
        }
        // clear is true here, so downloadAds also passes the urls of the previously cached entries
        // to the download task.
        requestAds(adConfig, true);
    }

    public void updateRemoteInner(AdConfig adConfig) {
        super.updateConfig(adConfig);
        SourceKitLogger.logDebug(TAG6, "updateRemoteInner");
        if (adConfig.getAdExtra() == null) {
            AdRequest adRequest = new AdRequest();
            adConfig.withAdExtra(adRequest);
        }
        // clear is false here, so only the new urls reach the download task.
        requestAds(adConfig, false);
    }


    @Override
    public void play() {
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
    }

    @Override
    public void notifyEvent(NoticeControlEvent event, String params) {
        // Events other than these two are ignored.
        if (event.equals(NoticeControlEvent.HARLFSCREEN)) {
            if (adView != null) {
                adView.enterHalfScreen();
            }
        } else if (event.equals(NoticeControlEvent.FULLSCREEN)) {
            if (adView != null) {
                adView.enterFullScreen();
            }
        }
    }


    @Override
    public void attachTo(ViewGroup root) {
        super.attachTo(root);
        if (adView != null) {
            adView.renderView(root);
        }
    }

    @Override
    public void reportFailure(AdConfig config, String adId, String msg, int codeHttp) {
        AdResponseData adResponseData = new AdResponseData();
        adResponseData.setDeviceToken(deviceToken);
        adResponseData.setAdId(adId);
        adResponseData.setErrorMessage(msg);
        adResponseData.setErrorCode(codeHttp);
        adResponseData.setLive(false);
        // reportImpression sets the same type 4 and live=false as this failure report.
        adResponseData.setType(4);
        if (reporter != null) {
            reporter.reportPause(adResponseData);
        }
    }

    public void reportImpression(String adId) {
        AdResponseData adResponseData = new AdResponseData();
        adResponseData.setDeviceToken(deviceToken);
        adResponseData.setAdId(adId);
        adResponseData.setLive(false);
        adResponseData.setType(4);
        if (reporter != null) {
            reporter.reportPlay(adResponseData);
        }
    }

    private void requestAds(final AdConfig config, boolean clear) {

        Context context = activityRef.get();

        // adRequest is replaced before the context check, so it changes even when no request is
        // sent.
        adRequest = config;

        fillRequestUrl(config);
        reportAdType(config);

        final Map<String, String> data = buildRequestParams(context, config);

        // The request is skipped when the activity is gone or no params were built, after
        // fillRequestUrl and reportAdType have already run.
        if (context == null || data == null) {
            return;
        }
        {
            final RequestBuilder builder = new RequestBuilder(config.getAdId()).setExtraParams(data);
            builder.putParam("auver", "v1", FzHttpParams.Type.HEADER);
            builder.setTaskKey(requestTag);
            builder.putParam("Authentication", generateAuthToken(context, deviceToken), FzHttpParams.Type.HEADER);

            RequestUtils.dispatchRequest(context, builder, new JsonCallback<List<LoadingAdsBean>>() {
                public void onAdsLoaded(List<LoadingAdsBean> responseData) {
                    // The whole response list replaces the cache before the impression is
                    // reported, once per successful response.
                    GlobalAdsInfoManager.getInstance().downloadAds(context, responseData, clear);
                    reportImpression(config.getAdId());
                }

                @Override
                public void onSuccess(List<LoadingAdsBean> responseData) {
                    onAdsLoaded((List) responseData);
                }

                @Override
                public void onError(int httpCode,
                                    int code,
                                    @Nullable String msg,
                                    @Nullable Throwable t,
                                    String response) {
                    // With HTTP 200 the body code is reported, otherwise the HTTP status; for
                    // example, 200 with code 5 reports 5 and 404 reports 404.
                    reportFailure(adRequest, config.getAdId(), msg, httpCode == 200 ? code : httpCode);
                }
            });
        }
    }
}
