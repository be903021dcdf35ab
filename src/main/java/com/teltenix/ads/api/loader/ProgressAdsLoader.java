/*
 * Loads a progress-bar image ad. setConfig starts a request tagged "progress", and its success
 * goes straight to setAdsViewModelControl without posting to a handler. That method wraps a
 * container BaseAdView with an ImageAdView renderer in the adview BaseAdView holding the slot's
 * ads. It then selects the first ad and sends AD_REQUEST_SUCCESS. attachTo renders that view into
 * the root, and request errors are ignored.
 */
package com.teltenix.ads.api.loader;

import android.app.Activity;
import android.support.annotation.CallSuper;
import android.view.ViewGroup;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.ImageAdView;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdSlot;

import java.util.List;

public class ProgressAdsLoader extends BaseAdsLoader{
    public static final String TAG7="ProgressAdsLoader";
    /**
     * Built on the first load that returns ads; later loads are skipped while it exists.
     */
    public BaseAdView adView;

    public ProgressAdsLoader(Activity activity) {
        super(activity);
    }
    @Override
    public void setConfig(AdConfig config) {
        super.startRequest(config, new LoaderCallback() {
            @Override
            public void onViewModel(AdSlot source) {
                loadAdFor(ProgressAdsLoader.this, source);
            }
            @Override
            public void onError(int code, String msg) {

            }
        }, "progress");
    }

    private static void loadAdFor(ProgressAdsLoader target, final AdSlot source){
        target.handlePauseAd(source);
    }


    private void handlePauseAd(final AdSlot source){
        setAdsViewModelControl(source);
    }

    @CallSuper
    @Override
    public void attachTo(ViewGroup root) {
        // Only the ad view is rendered into root, and nothing happens until a load has built it.
        if (adView!=null){
            adView.renderView(root);
        }
    }

    @Override
    public void setAdsViewModelControl(AdSlot source) {
        List<AdInfo2> adInfo2s = source.getAds();
        SourceKitLogger.logDebug(TAG7,"parsePauseAd");
        // A slot without ads, or any load after adView exists, leaves the view unchanged and sends
        // no event.
        if (adInfo2s != null && adInfo2s.size() > 0 && adView==null) {
            // The container BaseAdView here comes from the container package, while the adView
            // field's BaseAdView is the imported adview class.
            com.teltenix.ads.api.container.BaseAdView container = new com.teltenix.ads.api.container.BaseAdView<>(activityRef.get(), adRequest.getContainer(), adRequest.getListener());
            ImageAdView imageAdView = new ImageAdView(activityRef.get());
            container.setRenderer(imageAdView);
            adView = new BaseAdView<>(activityRef.get(), container, adInfo2s);
            adView.setAdsListener(adRequest.getListener());
            adView.setCurrentAd(adInfo2s.get(0));
            if (adRequest.getListener()!=null){
                adRequest.getListener().onAdListener(AdsListener.AdsEventType.AD_REQUEST_SUCCESS,new AdsParams().setAdType("ADS_VIDEO_WIDGET_PROGRESS"));
            }
        }
    }
}
