/*
 * Loads and shows banner ads. setConfig starts a request, and a successful slot is posted to the
 * main handler and then to setAdsViewModelControl. That method checks the first ad and then either
 * builds one SchemaAdView per ad or reports a failure through onRequestFail. The built views go
 * into the inherited adViews list: attachTo renders the first one into the container, play
 * destroys it before the base play runs, and release clears it before the base release. Helpers
 * for broadcast feedback, material handling and an image-ratio check work from the same adRequest
 * and activity reference.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.AdsErrorInfo;
import com.teltenix.ads.api.adview.SchemaAdView;
import com.teltenix.ads.api.container.SimpleAdView;
import com.teltenix.ads.api.render.BannerRender;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdSlot;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.tracking.AdRequest;

import java.io.File;
import java.util.Collections;
import java.util.List;

/**
 * Banner 广告加载器
 */
public class BannerAdLoader extends BaseAdsLoader {
    /**
     * Style codes as strings, the same form as the companion html-resource values compared below,
     * such as "5" and "6".
     */
    public final static String STYLE_0 = "0";
    public final static String STYLE_1 = "1";
    public final static String STYLE_2 = "2";
    public final static String STYLE_3 = "3";
    public final static String STYLE_4 = "4";
    public final static String STYLE_5 = "5";
    public final static String STYLE_6 = "6";

    public static final String BANNER_LOG_TAG = "BannerAdsloader";


    public BannerAdLoader(Activity activity) {
        super(activity);
    }

    /**
     * Does nothing if the activity is already gone. Otherwise view building runs through
     * mainHandler rather than on the callback's thread, and setAdsViewModelControl checks the
     * activity again when the post runs.
     */
    private void postResponse(final AdSlot adSlot) {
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
     * Broadcasts to the action named by the extra info's source, carrying its value, type and key
     * as taskid, messageid and adid, with status "show". It is skipped when the request, extra,
     * extra info or activity is missing.
     */
    private void sendShowFeedback() {
        Context context = activityRef.get();
        if (adRequest != null && adRequest.getAdExtra() != null && adRequest.getAdExtra().getExtraInfo() != null && context != null) {
            AdRequest.ExtraInfo extraInfo = adRequest.getAdExtra().getExtraInfo();
            Intent intent = new Intent(extraInfo.source);
            intent.putExtra("action", "feedback");
            intent.putExtra("taskid", extraInfo.value);
            intent.putExtra("messageid", extraInfo.type);
            intent.putExtra("adid",extraInfo.key);
            intent.putExtra("status", "show");
            context.sendBroadcast(intent);
        }
    }
    /**
     * Same broadcast and same guards as sendShowFeedback, but with status "error".
     */
    private void sendErrorFeedback() {
        Context context = activityRef.get();
        if (adRequest != null && adRequest.getAdExtra() != null && adRequest.getAdExtra().getExtraInfo() != null && context != null) {
            AdRequest.ExtraInfo extraInfo = adRequest.getAdExtra().getExtraInfo();
            Intent intent = new Intent(extraInfo.source);
            intent.putExtra("action", "feedback");
            intent.putExtra("taskid", extraInfo.value);
            intent.putExtra("messageid", extraInfo.type);
            intent.putExtra("adid",extraInfo.key);
            intent.putExtra("status", "error");
            context.sendBroadcast(intent);
        }
    }

    /**
     * The null and empty checks cover a release after a failed or cancelled request, when no views
     * were built.
     */
    @Override
    public void release() {
        // The first ad view is cleared before the base release empties the list.
        if (adViews != null && !adViews.isEmpty() && adViews.get(0) != null) {
            adViews.get(0).clearAdView();
        }
        super.release();
    }

    /**
     * The request runs through the base startRequest. A returned slot goes through
     * handleRequestSuccess to the main thread, and an error is logged and handed to onRequestFail
     * with its code and message.
     */
    @Override
    public void setConfig(AdConfig config) {
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot mgAdVideoProperties) {
                handleRequestSuccess(BannerAdLoader.this,mgAdVideoProperties);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                SourceKitLogger.logDebug(BANNER_LOG_TAG, "requestAds banner fail");
                onRequestFail(false, errorCode, errorMsg);
            }
        }, BANNER_LOG_TAG);
    }

    /**
     * Static entry that forwards the slot to the given loader's postResponse.
     */
    public static void handleRequestSuccess(BannerAdLoader self,AdSlot res){
        self.postResponse(res);
    }

    /**
     * The expected ratio is 1.7 for html resource "5", the companion's own width/height when both
     * are positive, and 3.5 otherwise. The image passes when its width/height is within 0.1 of
     * that. Example: for a 640x200 companion (3.2), a 650x200 image (3.25) passes, while 600x200
     * (3.0) fails. Non-positive image sizes always fail. The current companion and its html
     * resource must be non-null.
     */
    public boolean isRatioMatch(@NonNull AdInfo2 videoAds, int csWidth, int csHeight ) {
        float ratio;
        if (csWidth > 0 && csHeight > 0) {
            if(videoAds.getCurrentCompanion().getHtmlResource().equals("5")) {
                ratio = 1.7f;
            } else if (videoAds.getCurrentCompanion().getHeight() > 0 && videoAds.getCurrentCompanion().getWidth() > 0) {
                ratio = (float) videoAds.getCurrentCompanion().getWidth() / (float) videoAds.getCurrentCompanion().getHeight();
            } else {
                ratio = 3.5f;
            }

            //banner比例与设置比例差不大于0.1即合法
            return (Math.abs(ratio - (((float) csWidth) / ((float) csHeight))) > 0.1) ? false : true;
        }
        return false;
    }

    /**
     * Non-image styles are accepted at once. Image styles are accepted only when the file's pixel
     * size fits isRatioMatch. On acceptance the loader reports success, reports exposure and marks
     * the current ad started. On a mismatch it fails with 700004 and reports event 301004 against
     * the companion's resource URL.
     */
    private void handleMaterial(SchemaAdView schemaAdView, VideoAdInfo videoAd, File file) {
        if (BannerRender.isImageStyle(videoAd)) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;

            // With inJustDecodeBounds set, only outWidth and outHeight are filled. On a decode
            // error they are -1, so the ratio check returns false.
            BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
            if (isRatioMatch(videoAd,opts.outWidth,opts.outHeight)) {
                notifyRequestSuccess();

                schemaAdView.reportExpose();
                schemaAdView.getCurrentAd().setStarted(true);

            } else {

                onRequestFail(false, 700004, "素材比例不对");

                schemaAdView.reportAdEvent(videoAd, videoAd.getCurrentCompanion().getResourceUrl(), 301004);

            }
        } else {
            notifyRequestSuccess();
            schemaAdView.reportExpose();
            schemaAdView.getCurrentAd().setStarted(true);
        }
    }

    /**
     * Creates one view per ad; each view holds and renders its own ad.
     */
    private void createViews(Activity act, List<VideoAdInfo> videoAdList , boolean isMaterial){

        // A null list builds nothing. Each ad is given the config's width and height as its start
        // and last offsets, then gets its own SimpleAdView with a BannerRender, wrapped in a
        // SchemaAdView bound to that single ad.
        if (videoAdList != null) {
            for (VideoAdInfo videoAd : videoAdList) {
                videoAd.setStartOffset(adRequest.getWidth());
                videoAd.setLastOffset(adRequest.getHeight());
                com.teltenix.ads.api.container.BaseAdView csView = new SimpleAdView(act);
                BannerRender csRender = new BannerRender(act);
                csView.setRenderer(csRender);
                SchemaAdView streamView = new SchemaAdView(act, csView, Collections.singletonList(videoAd));
                // The source id is the extra's end time as a decimal string, so getAdExtra must be
                // non-null here.
                streamView.setSourceId(Integer.toString(adRequest.getAdExtra().getEndTime()));
                streamView.setAdsListener(adRequest.getListener());
                adViews.add(streamView);
                List<String> eventUrls = videoAd.getEventUrls("3");

                // With isMaterial set, an ad with no type "3" event URLs is reported as exposed
                // and marked started right away. showAds and showFallback both pass false, so this
                // step is skipped for them.
                if (isMaterial && (eventUrls == null || eventUrls.isEmpty())) {
                    streamView.reportExpose();
                    streamView.getCurrentAd().setStarted(true);
                }
            }
        }
    }

    /*判断广告列表首个广告的样式是否为6*/
    public static boolean isValidAdList(@NonNull List<VideoAdInfo> videoAds) {
        // An empty list throws IndexOutOfBoundsException at get(0) instead of returning false.
        if (videoAds == null
                || videoAds.get(0) == null
                || videoAds.get(0).getCurrentCompanion()== null
                || TextUtils.isEmpty(videoAds.get(0).getCurrentCompanion().getHtmlResource())
                || !videoAds.get(0).getCurrentCompanion().getHtmlResource().equals("6")) {
            return false;
        }
        return true;
    }


    /**
     * Views are built without early exposure, and success is reported only after every ad has its
     * view.
     */
    private void showAds(Activity act, List<VideoAdInfo> videoAdList) {
        createViews(act,videoAdList,false) ;
        notifyRequestSuccess();
    }


    /**
     * The list must be non-empty, because the first view reports the error code as a string, the
     * first ad's landing URL and the message.
     */
    private void showFallback( List<VideoAdInfo> videoAdList,int code,String message) {
        Activity act = activityRef.get();
        createViews(act,videoAdList,false);
        adViews.get(0).reportErrors(videoAdList.get(0), String.valueOf(code),videoAdList.get(0).getLandingUrl(),message);
    }

    /**
     * Returns quietly when the activity is gone or adRequest is null, fails with 3003 for a null
     * slot, and acts only when the type is TYPE_BANNER. If the first ad comes from platform "gdt",
     * the fallback views are built and the request fails with 2001. A first ad that lacks a
     * companion, resource URL or html resource fails with 4004. Otherwise every ad in the list is
     * shown.
     */
    @Override
    public void setAdsViewModelControl(AdSlot res ){
        Activity activity = activityRef.get();
        if (activity == null) {
            return; //  context is null  just return
        }

       if(res == null){
           onRequestFail(false,AdsErrorInfo.ERROR_3003,"数据错误");
           return;
       }

        if (adRequest == null) {
            return; // may request has canceled
        }
        if (adRequest.getAdType().equals(AdConfig.TYPE_BANNER)) {
            List<VideoAdInfo> videoAdList =  res.getVideoAds();
            if (videoAdList != null && videoAdList.size() > 0 && videoAdList.get(0) != null) {
                if( videoAdList.get(0).getPlatform().equals("gdt")){  //广点通的 服务返回有广告 我们显示不下来 属于失败的  并上报
                    showFallback(videoAdList,500001,"feature error");
                    onRequestFail(false, AdsErrorInfo.ERROR_2001, "服务下发GDT导致无广告");
                    return;
                }
                if (videoAdList.get(0).getCurrentCompanion() == null || TextUtils.isEmpty(videoAdList.get(0).getCurrentCompanion().getResourceUrl())
                        || TextUtils.isEmpty(videoAdList.get(0).getCurrentCompanion().getHtmlResource())) {

                    onRequestFail(false, AdsErrorInfo.ERROR_4004, "no style tag");

                    return;
                } else {
                    showAds(activity,videoAdList);
                }
            } else {
                // With no usable ad, a timeout value other than 200 is passed on as the error
                // code, with the request id as the message. For example, 500 fails with code 500,
                // while exactly 200 fails with 2002.
                if (res.getTimeoutMs() != 200) {
                    onRequestFail(false, res.getTimeoutMs(), res.getRequestId());
                } else {
                    onRequestFail(false, AdsErrorInfo.ERROR_2002, "无广告");
                }
            }
        }
    }



    /**
     * After the base attach, only the first view is rendered into the group, even when several ads
     * were built.
     */
    @Override
    public void attachTo(ViewGroup group) {
        super.attachTo(group);
        if (this.adViews != null && !this.adViews.isEmpty() && this.adViews.get(0) != null) {
            this.adViews.get(0).renderView(group);
        }
    }

    /**
     * The first ad view is destroyed before the base play runs.
     */
    @Override
    public void play() {
        if (this.adViews != null && !this.adViews.isEmpty() && this.adViews.get(0) != null) {
            this.adViews.get(0).destroy();
        }
        super.play();
    }


}
