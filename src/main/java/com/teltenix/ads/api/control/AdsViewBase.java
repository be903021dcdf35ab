/*
 * Holds the ad slot, listener, view holder and ad manager handed over by setupAds, and forwards
 * playback calls to that manager; subclasses supply the reporting, visibility and creative-loading
 * callbacks. Every forwarding method checks the manager for null, so calls made before setupAds or
 * after release do nothing, and isAdPlaying returns false.
 */
package com.teltenix.ads.api.control;

import android.content.Context;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.manager.BaseAdManager;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdSlot;
import com.teltenix.net.bean.AdResponseData;

import java.lang.ref.WeakReference;

public abstract class AdsViewBase {
    public AdSlot adsResponse;
    public AdsListener listener;
    public PlayerBaseContainer adsViewHolder;
    public BaseAdManager adsManager;
    /**
     * Weak so that this object does not keep the Context alive; get() can return null once the
     * Context has been collected.
     */
    public WeakReference<Context> contextRef;

    public AdsViewBase(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * Only stores the four references; nothing starts until prepareAds or another forwarding call
     * is made.
     */
    public void setupAds(AdSlot adsSlotResponse,
                BaseAdManager contentManager,
                PlayerBaseContainer adsViewHolder,
                AdsListener adListener) {
        this.adsResponse = adsSlotResponse;
        this.listener = adListener;
        this.adsViewHolder = adsViewHolder;
        this.adsManager = contentManager;
    }

    public abstract void reportRequest();

    public abstract void setRequestBean(AdResponseData bean);

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onClose();

    public abstract void loadAd(AdInfo2 adInfo, ViewGroup container);

    public abstract void onNoticeEvent(NoticeControlEvent event, String reason);

    public abstract void onStateChanged(int state);

    /**
     * Drops the four references set by setupAds but keeps contextRef; the manager itself is not
     * stopped here.
     */
    public void release() {
        this.adsResponse = null;
        this.adsManager = null;
        this.adsViewHolder = null;
        this.listener = null;
    }

    public void onDestroyView() {
        if (adsManager != null){
            adsManager.replay();
        }
    }

    public AdsListener getListener(){
        return this.listener;
    }

    /**
     * Starts the manager given to setupAds, which requests and plays the first ad.
     */
    public void prepareAds() {
        if(adsManager != null) {
            adsManager.start();
        }
    }

    public void pauseAds() {
        if(adsManager != null) {
            adsManager.pause();
        }
    }

    public boolean isAdPlaying() {
        if(adsManager != null) {
            return adsManager.isAdPlaying();
        }
        return false;
    }

    public void onResume() {
        if(adsManager != null) {
            adsManager.onAdClosed();
        }
    }

    /**
     * Passes the error type and reason unchanged to the manager's onEvent.
     */
    public void onError(int errorType, String reason) {
        if(adsManager != null) {
            adsManager.onEvent(errorType, reason);
        }
    }
}
