/*
 * Keeps one corner overlay ad view and forwards player lifecycle and screen-mode events to it, and
 * each forwarding method does nothing while no view exists. loadAd starts a request tagged
 * "coner". On success, createAdView builds a DefaultAdView with a CornerRender, wraps it in a
 * ConnerAdView and links the renderer back to that view. attachTo reconfigures the view and play
 * destroys it, so they only act after loadAd has delivered a slot with overlay ads.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.view.ViewGroup;

import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.adview.ConnerAdView;
import com.teltenix.ads.api.container.DefaultAdView;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.render.CornerRender;
import com.teltenix.model.AdSlot;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.tracking.AdRequest;

import java.util.List;

public class ConnerAdsLoader extends BaseAdsLoader {

    /**
     * Null until createAdView receives a non-empty overlay list, and every public method checks it
     * before forwarding.
     */
    public ConnerAdView adView;
    /**
     * Overlay ads from the last non-empty slot; attachTo and createAdView configure the view with
     * its first entry.
     */
    public List<OverlayAdInfo> adItems;

    public ConnerAdsLoader(Activity activity) {
        super(activity);
    }

    public void setPosition(int position) {
        if (adView != null) {
            adView.onPlayPosition(position);
        }
    }


    @Override
    public void onFullScreen() {
        if (adView != null) {
            adView.restartTick();
        }
    }

    public void pauseAd() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void onResume() {
        if (adView != null) {
            // An idle view is left alone, so onResume only reaches a view that has already
            // started.
            if (adView.isIdle()) {
                return;
            }
            adView.onResume();
        }

    }

    public void enterHalfScreen() {
        if (adView != null) {
            adView.enterHalfScreen();
        }
    }

    public void enterFullScreen() {
        if (adView != null) {
            adView.enterFullScreen();
        }

    }

    public void pause2() {
        if (adView != null) {
            adView.refreshAttachment();
        }
    }


    public void resume2() {
        if (adView != null) {
            adView.reset();
        }
    }


    public boolean isPlaying() {
        if (adView != null) {
            return adView.isFloatShowing();
        }
        return false;
    }

    public void onDetach() {
        if (adView != null) {
            adView.closeFloatAd();
        }
    }

    public void skip() {
        // Resumes only when the view is active or idle and its play position lies inside the play
        // range; in any other state the call is ignored.
        if (adView != null && (adView.isActive() || adView.isIdle()) && adView.isInPlayRange()) {
            adView.resume();
        }
    }

    public boolean isAvailable() {
        return adView != null && !adView.isClosed();
    }

    private void createAdView(
            final AdSlot source,
            final com.teltenix.ads.api.adview.AdSlot parent,
            final PlayerBaseContainer container,
            final Activity activity,
            final ConnerAdView.FloatCallback callback,
            final AdRequest adRequest, TickTimer baseTickTimer
    ) {
        List<OverlayAdInfo> items = source.getOverlayAds();
        // A missing or empty overlay list returns before adItems or adView change, so an earlier
        // view stays in place.
        if (items == null || items.isEmpty()) {
            return;
        }
        adItems = items;
        DefaultAdView cw = new DefaultAdView(activity, container.getContainer(), container.getAdListener());
        cw.setPlayer(container.getPlayer());
        CornerRender cornerRender = new CornerRender(activity);
        cw.setRenderer(cornerRender);
        this.adView = new ConnerAdView(activity, cw, parent, adRequest, baseTickTimer, adItems);
        this.adView.setAdsListener(container.getAdListener());
        this.adView.setCallback(callback);
        // The renderer gets its link back to the ad view only after the view exists, because the
        // view is built from the container that holds this renderer.
        cornerRender.setAdsView(adView);
        // Outside phase one the first overlay ad is configured right away; in phase one
        // configuration waits for attachTo.
        if (!parent.isPhaseOne()) {
            adView.onConfigured(adItems.get(0));
        }
    }

    public void loadAd(
            AdConfig config,
            final com.teltenix.ads.api.adview.AdSlot parent,
            final PlayerBaseContainer container,
            final Activity activity,
            final ConnerAdView.FloatCallback callback,
            final AdRequest adRequest, final TickTimer baseTickTimer
    ) {
        startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot source) {
                createAdView(source,parent, container, activity,callback,adRequest, baseTickTimer);
            }

            // Errors are ignored, so adView keeps its previous value and isAvailable stays false
            // if no view was ever built.
            @Override
            public void onError(int code, String msg) {

            }
        }, "coner");
    }

    @Override
    public void attachTo(ViewGroup root) {
        super.attachTo(root);
        // An active view is destroyed before being reconfigured, so the first overlay ad starts
        // again in the new root.
        if (adView != null && !adItems.isEmpty()) {
            if (adView.isActive()) {
                adView.destroy();
            }
            adView.onConfigured(adItems.get(0));
        }
    }

    @Override
    public void play() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
