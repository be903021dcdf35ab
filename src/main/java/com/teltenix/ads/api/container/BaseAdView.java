package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.BaseAdView.AdEventCallback;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.boot.AdViewController;
import com.teltenix.model.AdInfo2;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 *
 * A class to hold an ad view for display.
 *
 */


public class BaseAdView<R extends AdsRender,T extends AdInfo2> {

    public  static final String SCREEN_MODE_FULL = "1";
    public  static final String SCREEN_MODE_HALF = "2";
    public  static final String SCREEN_MODE_MINI = "3";

    /**
     * Held weakly so this view does not keep the activity alive. getActivity and getContext return
     * null once the activity has been collected.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Half screen is the default until a notice event or setScreenMode changes it.
     */
    public String screenMode = SCREEN_MODE_HALF;


    public R renderer;
    public AdViewController player;

    public ViewGroup container;
    public AdsListener adListener;

    public int elapsedSeconds;

    /**
     * Construct a new ad view by an activity.
     *
     * @param activity The parent activity.
     */
    public BaseAdView(@NonNull Activity activity, ViewGroup viewGroup, AdsListener adsListener) {
        this.activityRef = new WeakReference<>(activity);
        this.container = viewGroup;
        this.adListener = adsListener;
        elapsedSeconds = 0;
    }

    /**
     * Get the ViewGroup that contains the render view
     *
     * @return ViewGroup
     */
    public ViewGroup getContainer() {
        return container;
    }

    /**
     * Get the AdsListener
     *
     * @return AdsListener
     */
    public AdsListener getAdListener() {
        return adListener;
    }

    /**
     * Get the render
     *
     * @return AdsRender
     */

    public R getRenderer() {
        return renderer;
    }

    /**
     * Get activity
     *
     */
    public Activity getActivity() {
        return activityRef.get();
    }

    /**
     * Each lifecycle call below does nothing while no renderer is set.
     */
    public void pause() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).removeView();
        }
    }

    public void resume() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).onDestroy();
        }
    }

    /**
     * Get context
     *
     * @return Context
     */
    public Context getContext() {
        return activityRef.get();
    }

    public void stop() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).onClose();
        }
    }

    public void start() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).onPause();
        }
    }

    public void restart() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).onResume();
        }
    }

    /**
     * The renderer view is removed and hidden first. reset then runs even when no renderer is set.
     */
    public void release() {
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).removeView();
            ((AdsRender) getRenderer()).onHide();
        }
        reset();
    }

    public AdViewController getPlayer() {
        return player;
    }

    public String getScreenMode() {
        return screenMode;
    }

    public void onDetach() {

    }

    public void reset() {

    }

    public boolean isPlaying() {
        return false;
    }

    public int getElapsedSeconds() {
        return elapsedSeconds;
    }

    /**
     * Returns the container when one is set, otherwise a view obtained from the renderer.
     *
     * @param infoList  The ad info list to build the view from.
     *
     * @return View     The ad view to be shown.
     */
    @MainThread
    public View createView(List<T> infoList, Context context){
        // A preset container takes priority over the renderer. With neither set, getRenderer
        // returns null and this call throws a NullPointerException.
        if (container != null) {
            return container;
        }
        return getRenderer().obtainView(infoList,context);
    }

    public void setAdListener(AdsListener adListener){
        this.adListener = adListener;
    }

    public void setRenderer(R render){
        this.renderer = render;
    }

    public void setContainer(ViewGroup viewGroup){
        this.container = viewGroup;
    }

    /**
     * Passes the ad container and info list to the renderer.
     *
     * @param adContainer  ad container.
     *
     * @param infoList  ad info list.
     */

    public void renderAd(ViewGroup adContainer, List<T> infoList, AdsRender.AdsRenderListener renderListener, AdEventCallback adEventCallback){
        if (getRenderer() != null) {
            ((AdsRender) getRenderer()).render(adContainer,infoList,renderListener,adEventCallback);
        }
    }


    /**
     * Returns this so calls can be chained. The raw BaseAdView type loses the generic parameters.
     */
    public BaseAdView setPlayer(AdViewController player) {
        this.player = player;
        return this;
    }



    /**
     * Only FULLSCREEN and HARLFSCREEN change the mode, and other events leave it as it is.
     * Returning to half screen also calls reset. A null event throws.
     */
    public void onNoticeEvent(NoticeControlEvent event, String message) {
        if (event.equals(NoticeControlEvent.FULLSCREEN)) {
            screenMode = SCREEN_MODE_FULL;
        } else if (event.equals(NoticeControlEvent.HARLFSCREEN)) {
            screenMode = SCREEN_MODE_HALF;
            reset();
        }
    }

    public void setScreenMode(String mode) {
        screenMode = mode;
    }

    public void setElapsedSeconds(int seconds) {
        elapsedSeconds = seconds;
    }
}
