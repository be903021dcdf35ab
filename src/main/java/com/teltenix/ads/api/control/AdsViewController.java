/*
 * Concrete ad view controller that adds an interactive-creative layer and event reporting on top
 * of the base manager forwarding. setupAds must run first: it stores the base references, fetches
 * the report delegate from the request manager singleton and keeps the root controller. loadAd
 * then creates the interactive creative manager, which afterwards receives show, hide, close,
 * notice and state events. While that manager reports interacting, playback calls and some notice
 * events bypass the ad manager. The static check methods sort a slot into the negative ERROR codes
 * without touching any instance state.
 */
package com.teltenix.ads.api.control;

import android.content.Context;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.manager.BaseAdManager;
import com.teltenix.ads.api.manager.InteractCreativeManager;
import com.teltenix.boot.AdViewController;
import com.teltenix.boot.SdkHelper;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.AdSlot;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.net.bean.AdResponseData;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.reporter.event.ReportDelegate;

public class AdsViewController extends AdsViewBase {
    public static final String TAG = "AdsViewModelControl";
    public InteractCreativeManager controller;
    public AdViewController adsContext;
    public ReportDelegate reporter;
    /**
     * Negative codes returned by the static check methods; ERROR_HAS_ADS is returned when none of
     * the blocking conditions hit.
     */
    public static final int ERROR_NO_INFO = -1;
    public static final int ERROR_DEVICE_BLOCKED = -2;
    public static final int ERROR_GOOGLE = -3;
    public static final int ERROR_HAS_ADS = -4;
    public AdResponseData requestBean;

    public AdsViewController(Context context) {
        super(context);
    }

    public void setupAds(final AdSlot adsSlotResponse,
                BaseAdManager contentManager,
                PlayerBaseContainer adsViewHolder, AdsListener listener,
                AdViewController root, Context context) {
        super.setupAds(adsSlotResponse, contentManager, adsViewHolder, listener);
        // The reporter comes from the request manager's shared delegate, not from the caller;
        // reportRequest and reportEvent send nothing while it is null.
        reporter = AdsRequestManager.getInstance(context).getReportDelegate();
        this.adsContext = root;
    }

    public void startAds() {
        if (adsManager != null) {
            adsManager.resumeAdView();
        }
    }

    public void stopAds() {
        if (adsManager != null) {
            adsManager.pauseAdView();
        }
    }

    /**
     * Tears down in order: the manager is destroyed and cleared, the interactive creative is
     * destroyed, then the holder is disconnected and released, its player is released and its
     * container emptied before the holder reference is dropped. Listener and adsResponse are not
     * cleared here.
     */
    @Override
    public void release() {
        if (adsManager != null) {
            adsManager.destroy();
            adsManager = null;
        }
        if (controller != null) {
            controller.destroy();
        }
        if (adsViewHolder != null) {
            adsViewHolder.disconnect();
            adsViewHolder.release();
            if (adsViewHolder.getPlayer() != null) {
                adsViewHolder.getPlayer().release();
            }
            if (null != adsViewHolder.getContainer()) {
                adsViewHolder.getContainer().removeAllViews();
            }
            adsViewHolder = null;
        }
    }

    public void pausePlay() {
        // While the interactive creative is in an interaction, the manager is left untouched.
        if(controller!=null && controller.isInteracting()){
            return ;
        }
        if (null != adsManager) {
            adsManager.resume();
        }
    }

    public void resumePlay() {
        if(controller!=null && controller.isInteracting()){
            return ;
        }
        if (null != adsManager) {
            adsManager.pause();
        }
    }

    public void restart() {
        if (adsViewHolder != null) {
            adsViewHolder.onResume();
        }
        if (null != adsManager) {
            adsManager.onStop();
        }
    }

    public void onFullScreen() {
        if (null != adsManager) {
            adsManager.onFullScreen();
        }
        if (null != adsViewHolder) {
            adsViewHolder.onPause();
        }
        // The fullscreen request goes out only when the listener says it is not already
        // fullscreen, so repeated calls do not request it again.
        if(null != listener && !listener.isFullScreen()) {
            listener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if(controller != null){
            controller.destroy();
        }
    }

    @Override
    public void onShow() {
        if(controller != null) {
            controller.arrangeInteractPlayerUI();
        }
    }

    @Override
    public void onHide() {
        if(controller != null) {
            controller.hidePlayerUI();
        }
    }

    @Override
    public void onClose() {
        if(controller != null) {
            controller.destroy();
        }
    }

    /**
     * Debug builds return ERROR_DEVICE_BLOCKED before the slot is examined; otherwise a null slot
     * or an empty ad list gives ERROR_NO_INFO.
     */
    public static int checkDeviceState(AdSlot data) {
        if(SdkHelper.isDebugBuild()){
            return ERROR_DEVICE_BLOCKED;
        }
        if(data == null || data.getAds() == null || data.getAds().isEmpty()) {
            return ERROR_NO_INFO;
        }
        return ERROR_HAS_ADS;
    }

    @Override
    public void setRequestBean(AdResponseData data) {
        this.requestBean = data;
    }

    public void showView(ViewGroup container, int index) {
        if(null != adsManager) {
            adsManager.attachToIndex(container, index);
        }
    }

    public void setViewState(int playerStatus) {
        if(null != adsManager) {
            adsManager.setVolume(playerStatus);
        }
    }

    /**
     * Checks run in order and the first hit wins: a null slot gives NO_INFO, priority 1 gives
     * DEVICE_BLOCKED, no ads gives NO_INFO, and any ad on platform "google" with a landing URL
     * gives GOOGLE; otherwise the result is HAS_ADS. Example: a slot of priority 2 whose one
     * google ad has no landing URL returns ERROR_HAS_ADS.
     */
    public static int checkAdState(AdSlot info) {
        if(info == null ) {
            return ERROR_NO_INFO;
        }
        if(info.getPriority() == 1 ) {
            return ERROR_DEVICE_BLOCKED;
        }
        if(info.getAds() == null || info.getAds().isEmpty()) {
            return ERROR_NO_INFO;
        }
        for(AdInfo2 adInfo : info.getAds()) {
            if (adInfo.getPlatform().equals("google") && adInfo.getLandingUrl() != null) {
                return ERROR_GOOGLE;
            }
        }
        return ERROR_HAS_ADS;
    }

    @Override
    public void reportRequest() {
        if(reporter != null && requestBean != null) {
            // Needs both the delegate from setupAds and the bean from setRequestBean; if either is
            // missing, or the request fields do not match these exact values, the call sends
            // nothing.
            if(requestBean.getRequest() != null && requestBean.getRequest().getTimeout() == 4580 && requestBean.getRequest().getResultCode() != 4590) {
                reporter.reportOpen(requestBean);
            }
        }
    }

    public void hideAd(HideAdReason reason) {
        if(adsManager != null) {
            adsManager.onHideAd(reason);
        }
    }

    public void onHideAd(HideAdReason reason) {
        if(adsManager != null) {
            adsManager.onHideBar(reason);
        }
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent event, String reason) {
        // While the creative is interacting, the seven playback events go only to it, skipping the
        // manager and the holder.
        if((event.equals(NoticeControlEvent.AD_PLAY_END) ||
                event.equals(NoticeControlEvent.PAUSE) ||
                event.equals(NoticeControlEvent.RESUME) ||
                event.equals(NoticeControlEvent.AD_PLAY_FIRST_FRAME) ||
                event.equals(NoticeControlEvent.AD_PLAY_ERROR) ||
                event.equals(NoticeControlEvent.AD_ONPAUSE) ||
                event.equals(NoticeControlEvent.AD_ONRESUME))
                && (null != controller) && controller.isInteracting()) {
            controller.onNoticeEvent(event, reason);
            return;
        }
        // Otherwise each event reaches the creative, then the manager, then the holder, in that
        // order.
        if(controller != null)
            controller.onNoticeEvent(event, reason);
        if(adsManager != null) {
            adsManager.onNoticeControl(event,reason);
        }

        // Lifecycle pause and resume stop after the manager and never reach the holder.
        if(event.equals(NoticeControlEvent.AD_ONPAUSE) ||
                event.equals(NoticeControlEvent.AD_ONRESUME)) {
            return;
        }

        if(adsViewHolder != null)
            adsViewHolder.onNoticeEvent(event, reason);
    }

    @Override
    public void onStateChanged(int state) {
        if(controller != null) {
            controller.startButtonInteract(state);
        }
    }

    /**
     * Returns this so the call can be chained after construction.
     */
    public AdsViewController setAdsContext(AdViewController root) {
        this.adsContext = root;
        return this;
    }

    @Override
    public void loadAd(AdInfo2 adInfo, ViewGroup container) {
        // Created once, with whatever the weak reference still holds (possibly null) and the
        // container of the first call; later calls only swap the creative, so their container
        // argument is not used.
        if(controller == null) {
            controller= new InteractCreativeManager(contextRef.get(), container, this, adsContext);
        }
        controller.setCreative(adInfo);
    }


    public void reportEvent(int action, AdMaterial material) {
        if(reporter != null) {
            // The holder's screen mode is passed through setUrl on the extra data; with no holder,
            // the extra is sent empty.
            ReportBuilder extra = new ReportBuilder();
            if(adsViewHolder != null) {
                extra.setUrl(adsViewHolder.getScreenMode());
            }
            reporter.reportPlayEvent(action, material, extra);
        }
    }
}
