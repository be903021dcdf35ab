/*
 * Loads an online video ad and hands playback to an AdsViewController built on the activity.
 * setConfig starts the request and then records the request's extra through loadResponse. Results
 * are posted to mainHandler, and setAdsViewModelControl classifies them with checkAdState,
 * building a container and OnlineVideoAdManager for states -2, -1 and -4 and raising request
 * events for failures. Screen changes, progress, notices, errors and hides are forwarded to the
 * controller. reportResponse and loadResponse share one gate on the request's timeout and result
 * code.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.container.AdProgressView;
import com.teltenix.ads.api.container.LivePlayerAdContainer;
import com.teltenix.ads.api.container.OnlineContainer;
import com.teltenix.ads.api.container.OverseaContainer;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.control.AdsViewController;
import com.teltenix.ads.api.manager.OnlineVideoAdManager;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.model.AdSlot;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.tracking.AdRequest;

public class VideoAdLoader extends BaseAdsLoader {

    public static final String TAG = "VdoAdsloader";
    public AdsViewController adController;
    /**
     * Set only by loadResponse when its gate passes, and read by reportResponse.
     */
    public AdResponseData currentResponse;
    public VideoAdLoader(Activity parent) {
        super(parent);
        adController =  new AdsViewController(parent);
    }

    public static void deliverResponse(final VideoAdLoader loader, final AdSlot responseData) {
        loader.postResult(responseData);
    }

    private void postResult(final AdSlot adSlot) {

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

    @Override
    public void showAd(HideAdReason type) {
        if(adController != null) {
            adController.onHideAd(type);
        }
    }

    @Override
    public boolean isShowing() {
        return adController.isAdPlaying();
    }

    /**
     * Same as isShowing: ready only while the controller reports an ad playing.
     */
    @Override
    public boolean isReady() {
        return adController.isAdPlaying();
    }

    @Override
    public void onFullScreen() {
        super.onFullScreen();
        adController.pausePlay();
    }

    /**
     * Starts controller ads without calling super, unlike onFullScreen.
     */
    @Override
    public void onHalfScreen() {
        if(adController != null) {
            adController.startAds();
        }
    }

    @Override
    public void onLayout() {
        if(adController != null) {
            adController.stopAds();
        }
    }

    @Override
    public void onClick() {
        super.onClick();
        adController.resumePlay();
    }

    /**
     * Reports the open only for a stored response whose request has timeout 4580 and a result code
     * other than 4590. The same gate is used in loadResponse.
     */
    public void reportResponse() {
        // Runs on every failure through onRequestFail, so repeated failures report the same stored
        // response each time.
        if(reporter != null) {
            AdResponseData response = currentResponse;
            if(response == null || response.getRequest() == null) {
                return ;
            }
            if(response.getRequest() != null && response.getRequest().getTimeout() != 4580) {
                return;
            }
            if(response.getRequest() != null && response.getRequest().getResultCode() == 4590) {
                return;
            }
            reporter.reportOpen(response);
        }
    }

    @Override
    public void play() {
        // The controller is released after the base play.
        super.play();
        adController .release();
    }

    public void loadResponse(AdRequest result) {
        // Nothing is stored or reported without a reporter; adRequest must be set, since its ad id
        // goes into the bean with deviceToken.
        if(reporter != null) {
            if(result == null || result.getTimeout() != 4580) {
                return;
            }
            if(result.getResultCode() == 4590) {
                return;
            }
            currentResponse = new AdResponseData();
            currentResponse.setRequest(result);
            currentResponse.setAdId(adRequest.getAdId());
            currentResponse.setDeviceToken(deviceToken);
            // The finish report is sent before the controller receives the response bean.
            reporter.reportFinish(currentResponse);
            if(adController != null) {
                adController.setRequestBean(currentResponse);
            }
        }
    }

    @Override
    public void attachAt(ViewGroup parent, int position) {
        super.attachAt(parent, position);
        if(adController != null) {
            adController.showView(parent, position);
        }
    }

    @Override
    public void setConfig(AdConfig config) {
        // Responses reach setAdsViewModelControl only through the posted runnable; loadResponse
        // runs after startRequest returns.
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot adSlot) {
                deliverResponse(VideoAdLoader.this, adSlot);
            }

            @Override
            public void onError(int code, String msg) {
                onRequestFail(false, code, msg);
            }
        },TAG);

        loadResponse(config.getAdExtra());
    }

    @Override
    public void onRequestFail(boolean isVip, int errorcode, String msg) {

        // isVip picks VIP_START_POSITIVE_REQUESTED over START_POSITIVE_REQUESTED; both carry ad
        // type, code and message.
        if(adRequest != null && adRequest.getListener() != null) {
            if(isVip) {
                AdsListener.AdsEventType eventType = AdsListener.AdsEventType.VIP_START_POSITIVE_REQUESTED;
                adRequest.getListener().onAdListener(eventType, new AdsParams().setAdType("ADS_ONLINE_VIDEO").setType(errorcode).setSource(msg));
            }else {
                AdsListener.AdsEventType eventType = AdsListener.AdsEventType.START_POSITIVE_REQUESTED;
                adRequest.getListener().onAdListener(eventType, new AdsParams().setAdType("ADS_ONLINE_VIDEO").setType(errorcode).setSource(msg));
            }
        }
        // Runs even when there is no listener to notify.
        reportResponse();
    }
    @Override
    public void setAdsViewModelControl(AdSlot adSlot) {
        Activity context = (Activity) activityRef.get();
        if (context == null) {
            return;
        }
        // The base handling runs before the state check, for every state.
        super.setAdsViewModelControl(adSlot);
        int adState = AdsViewController.checkAdState(adSlot);
        // -3 fails with 2001 and no container; -2 builds one and fails as VIP with 2003; -1 builds
        // one and fails with 2002; -4 only builds one; other states do nothing more.
        if(adState == -3) {
            onRequestFail(false, 2001, "\u4e0b\u53d1ima\u9519\u8bef");
            return;
        }
        if(adState == -2) {
            showContainer(context, adSlot);
            onRequestFail(true, 2003, "vip \u514d\u5e7f\u544a");
            return;
        }

        if(adState == -1) {
            showContainer(context, adSlot);
            onRequestFail(false, 2002, "\u65e0\u5e7f\u544a");
            return;
        }

        if(adState == -4) {
            showContainer(context, adSlot);
        }



    }

    private void showContainer(Activity context, AdSlot adSlot) {
        PlayerBaseContainer newAdContainer = null;
        if(adSlot != null){
            // The slot keeps the request's extra as its listener, as in IncentiveVideoAdsLoader.
            adSlot.setListener(adRequest.getAdExtra());
        }
        // SDK types 1, 2 and 3 always pick OverseaContainer and read adRequest without a null
        // check; otherwise a hidden request gets AdProgressView, retry count 1 gets
        // LivePlayerAdContainer, and the rest OnlineContainer.
        if(MgAdSdk.getInstance().getSdkType() == 1
                || MgAdSdk.getInstance().getSdkType() == 2
                || MgAdSdk.getInstance().getSdkType() == 3) {
            SourceKitLogger.logDebug(TAG, "OverseaContainer");
            newAdContainer = new OverseaContainer(context,adController,
                    adRequest.getAdMaterial(),
                    adRequest.getListener(),
                    adRequest.getContainer());
        }else if(adRequest != null && !adRequest.isVisible()) {
            newAdContainer = new AdProgressView(context,adController,
                    adRequest.getAdMaterial(),
                    adRequest.getListener(),
                    adRequest.getContainer());
        }
        else if (adRequest != null && adRequest.getAdExtra() != null && adRequest.getAdExtra().getRetryCount() == 1) {
            SourceKitLogger.logDebug(TAG, "LivePlayerContainer");
            newAdContainer = new LivePlayerAdContainer(context, adController,
                    adRequest.getAdMaterial(),
                    adRequest.getListener(),
                    adRequest.getContainer());
        } else if (adRequest != null) {
            SourceKitLogger.logDebug(TAG, "OnlineContainer");
            newAdContainer = new OnlineContainer(context, adController,
                    adRequest.getAdMaterial(),
                    adRequest.getListener(),
                    adRequest.getContainer());
        }
        // With no adRequest no container exists and nothing is set up; setupAds must come before
        // prepareAds.
        if(newAdContainer != null) {
            OnlineVideoAdManager newAdsManager = new OnlineVideoAdManager(context, adSlot, newAdContainer, adController, adRequest.getAdExtra());

            adController.setupAds(adSlot, newAdsManager, newAdContainer,
                    adRequest.getListener(), adRequest.getAdMaterialBackup(), context);
            adController.prepareAds();
        }
    }

    @Override
    public void notifyEvent(NoticeControlEvent event, String content) {
        // Notices pass to the controller unchanged.
        adController.onNoticeEvent(event, content);
    }

    @Override
    public void showError(int errorCode, String description) {
        SourceKitLogger.logDebug(TAG, "onAdLost00");
        adController.onError(errorCode, description);
    }

    @Override
    public void updateProgress(int progress) {
        // The progress value becomes the controller's view state.
        if (adController != null) {
            adController.setViewState(progress);
        }
    }

    @Override
    public void hideAd( HideAdReason reason) {
        // The reason is passed to the controller's hideAd, when a controller exists.
        if(adController != null) {
            adController.hideAd(reason);
        }
    }
}
