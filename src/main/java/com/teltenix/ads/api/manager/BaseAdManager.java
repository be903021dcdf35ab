/*
 * Abstract base for ad managers that stores the request configuration and the view callback for
 * its subclasses. It gives empty default bodies to most lifecycle, display and event hooks, so a
 * subclass overrides only the ones it reacts to. Starting, pausing, resuming, destroying,
 * requesting an ad, handling notice-control events and reporting playing, supported, active and
 * buffering state are left abstract.
 */
package com.teltenix.ads.api.manager;

import android.view.ViewGroup;

import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.tracking.AdRequest;

public abstract class BaseAdManager implements AdManagerContract {

    /**
     * Both fields are public, so subclasses and callers can read or replace them directly; the
     * constructor stores whatever it is given, including null.
     */
    public AdsViewBase callback;
    public AdRequest config;


    public BaseAdManager(AdRequest config, AdsViewBase callback)
    {
        this.config = config;
        this.callback = callback;
    }

    /**
     * Returns this so the call can be chained with other setup calls.
     */
    public BaseAdManager setConfig(AdRequest config) {
        this.config = config;
        return this;
    }

    public AdRequest getConfig() {
        return this.config;
    }

    @Override
    public void onPrepared() {

    }

    public void onReady2() {

    }

    public void onLoaded() {

    }

    public void onBuffering() {

    }

    public void onRelease() {

    }


    /**
     * The default state queries report false until a subclass overrides them.
     */
    public boolean isFinished()
    {
        return false;
    }

    public boolean isPaused()
    {
        return false;
    }

    public void onAdClosed() {

    }

    public void setVolume(int nVolume){

    }

    public void onEvent(int nEventID, String param) {

    }

    public void attachToIndex(ViewGroup container, int adIndex) {

    }

    public void onHideAd(HideAdReason reason) {

    }

    @Override
    public abstract void onNoticeControl(NoticeControlEvent type, String param);

    @Override
    public void detachFrom(ViewGroup viewGroup) {

    }

    public void attachTo(ViewGroup viewGroup) {

    }

    public void onHideBar(HideAdReason reason) {

    }

    @Override
    public abstract boolean start();

    @Override
    public abstract void pause();

    @Override
    public abstract void resume();

    @Override
    public abstract void destroy();

    @Override
    public abstract boolean isAdPlaying();

    public void resumeAdView() { }

    public void pauseAdView() { }

    public abstract void requestAd();

    public abstract boolean isSupported();

    public void replay(){

    }

    public void skipAd(){

    }

    public void onStart2() {

    }

    public void onStop() {

    }

    public void onDestroyView() {

    }

    public abstract boolean isActive();

    public void onFullScreen() {

    }

    @Deprecated
    public abstract boolean isBuffering();
}
