/*
 * Drives an incentive video ad through an AdsViewController created with the loader, which owns
 * playback and views. setConfig starts the request and reports the load. The result is posted to
 * mainHandler, where the code from checkAdState decides between starting the ad with a new
 * OnlineAdView and IncentiveVideoAdManager, reporting a failure event, or both. Lifecycle calls,
 * notice events, errors and progress go on to the controller, and play releases it. Reporter calls
 * happen only when the request's timeout is 4580 and its result code is not 4590.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.container.OnlineAdView;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.control.AdsViewController;
import com.teltenix.ads.api.manager.IncentiveVideoAdManager;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.model.AdSlot;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.tracking.AdRequest;

public class IncentiveVideoAdsLoader extends BaseAdsLoader {
    public static final String TAG5="IncentiveVideoAdsloader";
    /**
     * Built by reportLoad and read by reportPlayback, so a playback report needs an earlier load
     * report that passed the same test.
     */
    public AdResponseData adInfo;
    public AdsViewController incentiveAds;

    public IncentiveVideoAdsLoader(Activity activity) {
        super(activity);
        incentiveAds = new AdsViewController(activity);
    }

    @Override
    public void setConfig(AdConfig config) {
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot source) {
                loadAdFor(IncentiveVideoAdsLoader.this, source);
            }

            @Override
            public void onError(int code, String msg) {
                onRequestFail(false, code, msg);
            }
        }, TAG5);
        // reportLoad runs on every setConfig, whatever the request later returns.
        reportLoad(config.getAdExtra());
    }
    private static void loadAdFor(IncentiveVideoAdsLoader target, final AdSlot source){
        target.postLoad(source);
    }

    private void postLoad(final AdSlot source){
        Context ct = activityRef.get();
        if (ct == null){
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                setAdsViewModelControl(source);
            }
        });
    }

    @Override
    public boolean isShowing() {
        return incentiveAds.isAdPlaying();
    }

    @Override
    public boolean isReady() {
        // Readiness uses the same playing check as isShowing.
        return incentiveAds.isAdPlaying();
    }

    @Override
    public void onFullScreen() {
        super.onFullScreen();
        incentiveAds.pausePlay();
    }

    @Override
    public void pause() {
        if (incentiveAds != null) {
            incentiveAds.pauseAds();
        }
    }

    @Override
    public void onStop() {
        if (incentiveAds != null) {
            incentiveAds.stopAds();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        incentiveAds.resumePlay();
    }

    public void reportPlayback(){
        // Fires only when adInfo holds a request that passes the timeout and result-code test
        // reportLoad also applies.
        if (reporter!=null&&adInfo!=null&&adInfo.getRequest()!=null&&adInfo.getRequest().getTimeout()==4580
                &&adInfo.getRequest().getResultCode() != 4590){
            reporter.reportOpen(adInfo);
        }
    }
    @Override
    public void play() {
        super.play();
        incentiveAds.release();
    }

    public void reportLoad(AdRequest request){
        if ( reporter!=null&&request!=null
                &&request.getTimeout()==4580
                &&request.getResultCode() != 4590){

            adInfo=new AdResponseData();
            adInfo.setRequest(request);
            // The ad id comes from the adRequest field, not from the request argument.
            adInfo.setAdId(adRequest.getAdId());
            adInfo.setDeviceToken(deviceToken);
            reporter.reportFinish(adInfo);
            // The controller receives the response only when a load report was actually sent.
            if (incentiveAds != null) {
                incentiveAds.setRequestBean(adInfo);
            }
        }
    }

    @Override
    public void attachAt(ViewGroup root, int index) {
        super.attachAt(root, index);
        if (incentiveAds != null){
            incentiveAds.showView(root, index);
        }
    }

    @Override
    public void onRequestFail(boolean isVip,int code,String msg) {
        // isVip selects the VIP event type, and both events carry the incentive ad type, the code
        // and the message.
        if (adRequest!=null&&adRequest.getListener()!=null){
            if (isVip){
                adRequest.getListener().onAdListener(AdsListener.AdsEventType.VIP_START_POSITIVE_REQUESTED,new AdsParams().setAdType("ADS_TYPE_INCENTIVE_VIDEO").setType(code).setSource(msg));
            }
            else {
                adRequest.getListener().onAdListener(AdsListener.AdsEventType.START_POSITIVE_REQUESTED,new AdsParams().setAdType("ADS_TYPE_INCENTIVE_VIDEO").setType(code).setSource(msg));
            }
        }
        // Every failure also attempts the playback report, which does nothing unless reportLoad
        // stored adInfo.
        reportPlayback();
    }

    @Override
    public void setAdsViewModelControl(AdSlot adVMConstrol) {
        Activity context=activityRef.get();
        if (context==null){
            return;
        }
        /** 父类 广告配置 */
        super.setAdsViewModelControl(adVMConstrol);
        // Codes -2 and -1 start the incentive flow and then report a VIP or no-ad failure, -3 only
        // reports a failure, -4 only starts, and any other code does nothing.
        int headCode = AdsViewController.checkAdState(adVMConstrol);
        if (headCode == -2) {
            startIncentive(context, adVMConstrol);
            onRequestFail(true, 2003, "vip \u514d\u5e7f\u544a");
        } else if (headCode == -1) {
            startIncentive(context, adVMConstrol);
            onRequestFail(false, 2002, "\u65e0\u5e7f\u544a");
        } else if (headCode == -3) {
            onRequestFail(false, 2001, "\u4e0b\u53d1ima\u9519\u8bef");
        } else if (headCode == -4) {
            startIncentive(context, adVMConstrol);
        }

    }

    private void startIncentive(Activity context, AdSlot adVMConstrol) {
        // The slot's listener is set from the request extra before the manager is built from that
        // slot.
        if (adVMConstrol != null && adRequest != null) {
            adVMConstrol.setListener(adRequest.getAdExtra());
        }
        PlayerBaseContainer container = null;

        if (adRequest != null) {
            SourceKitLogger.logDebug(TAG5,"OnlineContainer");
            container = new OnlineAdView(context, incentiveAds, adRequest.getAdMaterial(), adRequest.getListener(),adRequest.getContainer());
        }

        // container stays null only when adRequest is null, and then nothing is set up, which
        // keeps the later adRequest calls from running on null.
        if (container != null){
            IncentiveVideoAdManager manager = new IncentiveVideoAdManager(context, adVMConstrol, container, incentiveAds,adRequest.getAdExtra());
            // enabled is the inverse of the request's visible flag, while active copies its
            // clickable flag.
            if (!adRequest.isVisible()) {
                container.enabled = true;
            } else {
                container.enabled = false;
            }
            if (adRequest.isClickable()) {
                container.active = true;
            } else {
                container.active = false;
            }
            // setupAds has to run before prepareAds, which starts the manager.
            incentiveAds.setupAds(adVMConstrol,manager,container,adRequest.getListener(),adRequest.getAdMaterialBackup(),context);
            incentiveAds.prepareAds();
        }
    }

    @Override
    public void notifyEvent(NoticeControlEvent event, String params) {
        incentiveAds.onNoticeEvent(event, params);
    }

    @Override
    public void showError(int what, String msgs) {
        SourceKitLogger.logDebug(TAG5,"onAdLost00");
        incentiveAds.onError(what, msgs);
    }

    @Override
    public void updateProgress(int progress) {
        if (incentiveAds != null) {
            incentiveAds.setViewState(progress);
        }
    }
}
