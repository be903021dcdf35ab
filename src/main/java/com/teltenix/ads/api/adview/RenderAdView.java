/*
 * Renders ads outside a player through a delegate container, with the given loader set as the
 * renderer. renderView hands the parent and the ads to the delegate. The first successful render
 * reports timing and exposure once and, for a LoadingAdsLoader, asks it to refresh remote settings
 * for ADS_TYPE_LOADING. Only the first error is timed, but every error goes to notifyRenderFail.
 * Renderer events map to the finish, click and close handlers.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.view.ViewGroup;

import com.renvivel.mgutil.ClickPosition;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.ads.api.loader.BaseAdsLoader;
import com.teltenix.ads.api.loader.LoadingAdsLoader;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.model.AdInfo2;

import java.util.List;

/**
 * @des 非播放器的广告渲染，需要强制设置一个广告渲染器
 */
public class RenderAdView extends BaseAdView<AdInfo2, com.teltenix.ads.api.container.BaseAdView>{

    public RenderAdView(BaseAdsLoader baseAdView, Context context, com.teltenix.ads.api.container.BaseAdView delegate, List<AdInfo2> ads) {
        super(context, delegate, ads);
        setRenderer(baseAdView);
    }

    @Override
    public void renderView(final ViewGroup parent) {
        // A null delegate or parent renders nothing and sends no event.
        if(adDelegate != null && parent != null){
            adDelegate.setContainer(parent);
            adDelegate.renderAd(parent, ads, new AdsRender.AdsRenderListener(){
                @Override
                public void onRenderSuccess(String req_id, AdInfo2 adInfos) {
                    if(isFirstSuccess){
                        if (reporter != null) {
                            reporter.reportAdTimed(adInfos, req_id, 0);
                        }
                        //expose
                        reportAdExpose(adInfos);
                        // Cleared after the first success, so later successful renders of this
                        // view report nothing.
                        isFirstSuccess = false;

                        if(renderer != null && renderer instanceof LoadingAdsLoader){
                            ((LoadingAdsLoader) renderer).updateRemoteInner(new AdViewConfig().withAdType("ADS_TYPE_LOADING"));
                        }
                    }
                }

                @Override
                public void onRenderError(String req_id, AdInfo2 adinfos, int errorCode) {
                    if(isFirstFail){
                        if (reporter != null) {
                            reporter.reportAdTimed(adinfos, req_id, errorCode);
                        }
                        isFirstFail = false;
                    }
                    // Runs on every error, unlike the one-time timing report above.
                    notifyRenderFail(errorCode);
                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {

                }
            }, new AdEventCallback() {

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }

                // The parent view is passed as the clicked view, along with the renderer's click
                // position.
                @Override
                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    // 对于loading 广告，此处实际为不带playbackTime的广告点击
                    RenderAdView.this.onAdClick(adInfo, parent, clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }
            });
        }
    }
}
