/*
 * Loads a slide banner ad and reports the outcome to the request's listener instead of rendering
 * it. setConfig starts the request, and the result is posted to mainHandler while the activity
 * reference is live. setAdsViewModelControl takes the first video ad, stores it as currentAd and
 * turns it into AdsParams for an AD_REQUEST_SUCCESS event, or sends AD_REQUEST_FAIL with a code.
 * pause and resume report on currentAd with url "2".
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.model.AdSlot;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.reporter.ReportBuilder;

import java.util.List;

public class SlideBannerLoader extends BaseAdsLoader {
    public static final String TAG = "SlideBannerLoader";

    public SlideBannerLoader(Activity activity) {
        super(activity);
    }


    /**
     * Reports only once a successful load has set currentAd.
     */
    @Override
    public void pause() {
        super.pause();
        if(reporter != null && currentAd != null) {
            ReportBuilder report = new ReportBuilder().setUrl("2");
            reporter.reportAdPause(currentAd, report);
        }
    }



    @Override
    public void resume() {
        super.resume();
        if(reporter != null && currentAd != null) {
            ReportBuilder report = new ReportBuilder().setUrl("2");
            reporter.reportAdResume(currentAd, report);
        }
    }

    @Override
    public void setConfig(AdConfig config) {
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot adSlot) {
                deliverResponse(SlideBannerLoader.this, adSlot);
            }

            @Override
            public void onError(int code, String msg) {
                // Request errors are reported as non-VIP with the loader's own code and message.
                onRequestFail(false, code, msg);
            }
        }, TAG);
    }

    @Override
    public void onRequestFail(boolean isVip, int errorcode, String msg) {
        if(adRequest != null && adRequest.getListener() != null) {
            AdsListener.AdsEventType eventType = AdsListener.AdsEventType.AD_REQUEST_FAIL;
            adRequest.getListener().onAdListener(eventType, new AdsParams().setType(errorcode).setSource(msg).setAdType("ADS_TYPE_SLIDEBANNER"));
        }
    }

    public static void deliverResponse(final SlideBannerLoader loader, final AdSlot responseData) {
        loader.postResult(responseData);
    }

    private void postResult(final AdSlot adSlot) {
        // When the activity has been collected the result is dropped, so the listener gets neither
        // success nor failure.
        Context context = activityRef.get();
        if (context != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setAdsViewModelControl(adSlot);
                }
            });
        }
    }

    /**
     * Replaced only on success; a later failure keeps the previous ad for pause and resume
     * reports.
     */
    public VideoAdInfo  currentAd;
    /**
     * Returns null for null info. Click and landing fields stay unset when missing, and
     * awayAppType is set only with click info: external "1" gives YES, any other value NO.
     */
    private AdsParams buildAdInfo(VideoAdInfo info) {
        if(info == null) {
            return null;
        }
        AdsParams params = new AdsParams();
        // the params' image url (getImageUrl) is the ad's image, for the host to draw
        if (info.getCurrentCompanion() != null) {
            params.setDeepLink(info.getCurrentCompanion().getClickUrl());
        }
        params.setSequence(info.getAlpha());
        if(info.getTracker() != null) {
            params.setClickUrl(info.getTracker().getClickThrough());
            params.setPageUrl(info.getLandingUrl());
            // The click-through serves as both click url and ad id.
            params.setAdId(info.getTracker().getClickThrough());
            if("1".equals(info.getTracker().getCustomClick())) {
                params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES);
            }else {
                params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_NO);
            }
        }
        return params;
    }

    @Override
    public void setAdsViewModelControl(AdSlot responseData) {
        // A null slot fails with 3003; a null or empty list or a null first ad fails with 2002.
        if (responseData == null) {
            onRequestFail(false, 3003, "\u65e0\u5e7f\u544a");
        } else {

            List<VideoAdInfo> vastInfos = responseData.getVideoAds();
            if (vastInfos != null && vastInfos.size() > 0 && vastInfos.get(0) != null) {
                currentAd = vastInfos.get(0);
                // params is never null here because currentAd was checked above.
                AdsParams params = buildAdInfo(currentAd);
                if(adRequest != null && adRequest.getListener() != null) {
                    AdsListener.AdsEventType eventType = AdsListener.AdsEventType.AD_REQUEST_SUCCESS;
                    adRequest.getListener().onAdListener(eventType, params);
                }
            } else {
                onRequestFail(false, 2002, "\u65e0\u5e7f\u544a");
            }
        }
    }


}
