/*
 * Runs a corner overlay ad over video content through a status machine (Idle, showing, hided,
 * Dead, Closed). requestAd builds an AdViewConfig from the request and the slot strategy, and the
 * loaded AdSlot reaches applyResponse. That method takes the first overlay, installs a fresh
 * CornerRender on the delegate and asks to show it. A shared TickTimer drives onTick; onTick3
 * counts ticks to end the display after the ad's duration and, for close-style ads, to rest in
 * Dead before requesting again. Screen-mode changes, clicks and closes go through the delegate,
 * its renderer and the reporter, and destroy moves the view to Closed.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.container.DefaultAdView;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.ads.api.loader.BaseAdsLoader;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.CornerRender;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdSlot;
import com.teltenix.model.OverlayAdInfo;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.tracking.AdRequest;

import java.util.List;

/**
 * 浮层广告
 */
public class ConnerAdView  extends BaseAdView<OverlayAdInfo,DefaultAdView> implements TickTimer.TickListener{

    /**
     * Slot settings read for the phase, offset, enabled and visible checks; destroy sets its
     * visible flag back to true.
     */
    public com.teltenix.ads.api.adview.AdSlot strategy;
    public AdRequest request;
    /**
     * Shared timer: startTick adds this view as a listener and pauseTick and stopTick remove it,
     * so onTick only runs while registered.
     */
    public TickTimer floatManager;

    public ConnerAdView(Context context, DefaultAdView adDelegate, com.teltenix.ads.api.adview.AdSlot strategy, AdRequest request, TickTimer floatManager, List<OverlayAdInfo> overlayAds) {
        super(context, adDelegate, overlayAds);
        this.strategy = strategy;
        this.request = request;
        this.floatManager = floatManager;
        // A new view stays Idle until a render, a close or onResume changes it.
        status = CornerStatus.Idle;
    }

    public static final String TAG = "ConnerAdView";
    /**
     * showing is set by resume or onTick2 when rendered, hided by onResume, Dead by onTick3 for a
     * close-style ad whose time is up, Closed by destroy, and Idle by the constructor, onStart,
     * applyResponse and the end of a rest.
     */
    public static enum CornerStatus{
        Idle,
        showing,
        Closed,
        Dead,
        hided,
    }

    /**
     * canDisplay gates resume and onTick2; onTick2 calls onClosed after each render; onAdClose
     * calls onDisplay with the strategy for phase-one slots not in state one.
     */
    public static interface FloatCallback {
        boolean canDisplay();
        void onClosed();
        void onDisplay(com.teltenix.ads.api.adview.AdSlot strategy);
    }


    /**
     * A showing view resumes with the base and its delegate; a hided, Closed or Dead view resumes
     * the delegate only while the renderer still shows its scheme. The cast throws if the
     * delegate's renderer is not a CornerRender.
     */
    @Override
    public void enterHalfScreen() {
        if(status == CornerStatus.showing) {
            super.enterHalfScreen();
            if(getAdDelegate() != null) {
                getAdDelegate().resume();
            }
        }else if(status == CornerStatus.hided || status == CornerStatus.Closed || status == CornerStatus.Dead ) {
            CornerRender brender = (CornerRender) getAdDelegate().getRenderer();
            if(brender != null && brender.isSchemeShowing()) {
                getAdDelegate().resume();
            }
        }
    }

    /**
     * A showing view stops its delegate; a hided view stops it only while the scheme shows, and
     * Closed or Dead views do nothing here, unlike enterHalfScreen.
     */
    @Override
    public void enterFullScreen() {
        if(status == CornerStatus.showing) {
            super.enterFullScreen();
            if(getAdDelegate() != null) {
                getAdDelegate().stop();
            }
        }else if(status == CornerStatus.hided ) {
            CornerRender brender = (CornerRender) getAdDelegate().getRenderer();
            if(brender != null && brender.isSchemeShowing()) {
                getAdDelegate().stop();
            }
        }
    }


    public FloatCallback callback;
    public CornerStatus status;

    public boolean isClosed() {
        return status == CornerStatus.Closed;
    }

    /**
     * Dead counts as active, so a view resting between ads still reports active, while Idle and
     * Closed do not.
     */
    public boolean isActive() {
        return status == CornerStatus.Dead || status == CornerStatus.showing || status == CornerStatus.hided;
    }

    public boolean isIdle() {
        return status == CornerStatus.Idle;
    }

    public static void deliverResponse(ConnerAdView view, AdSlot adSlot) {
        view.applyResponse(adSlot);
    }

    /**
     * Incremented once per requestAd and sent as the report type by buildReport.
     */
    public int requestCount = 0;
    public void requestAd() {

        AdConfig config = new AdViewConfig()
                .setAdExtra(request)
                .withAdType("ADS_ONLINE_VIDEO")
                .setAdView(strategy);
                requestCount++;
        BaseAdsLoader loader =  new BaseAdsLoader(getActivity());
        // onError does nothing, so a failed request leaves status and currentAd as they were.
        loader.startRequest(config, new BaseAdsLoader.LoaderCallback() {
            @Override
            public void onViewModel(AdSlot adSlot) {
                deliverResponse(ConnerAdView.this, adSlot);
            }

            @Override
            public void onError(int code, String msg) {

            }
        }, TAG);
    }

    /**
     * Position is whole seconds (ms / 1000). For a phase-one slot with offsetY 30 and duration 15,
     * only 30 to 45 inclusive is in range; other slots are always in range.
     */
    public boolean isInPlayRange() {
        int currentTime = getAdsListener().getContentCurrentPosition()/1000;
        if(strategy.isPhaseOne()) {
            if( currentTime >= strategy.getOffsetY() && currentTime <= strategy.getOffsetY() + currentAd.getDuration()) {
                return true;
            }else {
                return false;
            }
        }
        return true;
    }


    /**
     * Only the renderer's scheme is dismissed; status is left unchanged.
     */
    public void closeFloatAd() {
        CornerRender renderer = (CornerRender) getAdDelegate().getRenderer();
        if(renderer != null && renderer.isSchemeShowing()) {
            renderer.dismissScheme();
        }
    }

    public boolean isFloatShowing() {
        CornerRender renderer = (CornerRender) getAdDelegate().getRenderer();
        if(renderer != null && renderer.isSchemeShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The timer listener is removed before the scheme is dismissed; status stays, so
     * refreshAttachment can restart ticking from the same state.
     */
    public void reset() {
        stopTick();
        closeFloatAd();
    }

    public void refreshAttachment() {
        startTick();
    }

    @Override
    public void onTick() {
        onTick3();
    }

    /**
     * Zeroed when the view enters Dead and again when it leaves Dead.
     */
    public int tickCount = 0;
    // Each tick is 100 ms; after the display duration the ad either closes or rests, then a new one is requested
    private void onTick3() {
        tickCount++;
        // Integer division keeps whole seconds: 25 ticks give 2500 / 1000 = 2.
        int tickServer = tickCount * 100 / 1000;
        if(currentAd != null) {

            // Only ads with a positive viewWidth end here; tickCount is not zeroed when showing
            // starts, so the duration counts from the last reset.
            if(tickServer >= currentAd.getDuration() && status == CornerStatus.showing && currentAd.getViewWidth() > 0) {
                if(currentAd.hasCloseStyle()) {
                    status = CornerStatus.Dead;
                    tickCount = 0;
                    postRefresh();
                }else {
                    destroy();
                }
            }else if(status == CornerStatus.Dead && tickServer >= currentAd.getViewWidth() && currentAd.getViewWidth() > 0) {
                status =  CornerStatus.Idle;
                tickCount = 0;
                requestAd();
            }

        }
    }

    //如果返回true，那么此时不能显示广告，
    public boolean onPlayPosition(int progress) {

        //是否删除属于一阶段的广告，此时不显示
        if(strategy.isPhaseOne() && !strategy.isEnabled() && status != CornerStatus.Closed &&
                (progress < strategy.getOffsetY() || progress > strategy.getOffsetY() + currentAd.getDuration())) {
            // Only a slot still marked visible is destroyed; destroy sets visible again, and the
            // Closed check above stops a second destroy.
            if(strategy.isVisible()) {
                destroy();
                return true;
            }
        }
        // Also false when the phase-one window is missed but the slot is not visible.
        return false;
    }

    private void reattach() {
        startTick();
    }

    @Override
    public void onStart() {
        // Resets to Idle from any status, including Closed, then refreshes.
        status = CornerStatus.Idle;
        postRefresh();
    }

    @Override
    public boolean isShowing() {
        return status == CornerStatus.showing;
    }

    @Override
    public void onResume() {
        // Closed and Dead views keep their status; others become hided and wait for resume or
        // onTick2 to show.
        if(status!= CornerStatus.Closed && status != CornerStatus.Dead) {
            super.onResume();
            status = CornerStatus.hided;
            postRefresh();
        }
    }

    @Override
    public void resume() {
        AdsListener listener = getAdsListener();
        // Both the callback and the listener must allow display; callback has no null check here,
        // so setCallback must come first.
        if(callback.canDisplay() &&  adsListener.canDisplayFloatAd()) {
            if(status!= CornerStatus.Closed && status != CornerStatus.Dead) {
                super.resume();
                status = CornerStatus.showing;
                renderAdView(adDelegate.getContainer());
            }
        }
    }

    @Override
    public void onTick2() {
        super.onTick2();
        // Idle and showing views are rendered again on each call while display is allowed; hided
        // and Dead only pause the delegate, and Closed does nothing.
        if(status == CornerStatus.Idle || status == CornerStatus.showing) {
            if((callback == null || callback.canDisplay()) &&  adsListener.canDisplayFloatAd()) {
                status = CornerStatus.showing;
                renderAdView(adDelegate.getContainer());
                if(callback != null) {
                    callback.onClosed();
                }
            }
        }else if(status == CornerStatus.hided || status == CornerStatus.Dead ) {
            adDelegate.pause();
        }
    }

    /**
     * Synchronized on this view, like pauseTick and stopTick, so the base tick state and the
     * registration with floatManager change together.
     */
    @Override
    public synchronized void startTick() {
        super.startTick();
        if(floatManager != null) {
            floatManager.addListener(ConnerAdView.this);
        }
    }

    @Override
    public synchronized void pauseTick() {
        super.pauseTick();
        if(floatManager != null) {
            floatManager.removeListener(ConnerAdView.this);
        }
    }


    @Override
    public synchronized void stopTick() {
        super.stopTick();
        if(floatManager != null) {
            floatManager.removeListener(ConnerAdView.this);
        }
    }

    // 如果view有宽高，那么说明此时已经拿到数据，并且转换成功，那么更新出图时间 再播放图片
    public void onConfigured(OverlayAdInfo data) {

        // Ticking restarts only for data with a positive viewWidth; requestShow runs either way.
        if(data.getViewWidth() > 0) {
            reattach();
        }

        requestShow();
    }

    @Override
    public void onAdClose(AdInfo2 info) {

        // The pause report carries the content position in whole seconds as its track url (12345
        // ms gives "12", 0 with no listener) plus the screen mode.
        if(reporter != null && ads != null) {

            int currentSec = 0;
            if(adsListener != null){
                int pos = adsListener.getContentCurrentPosition();
                currentSec = pos / 1000;
            }
            ReportBuilder report = new ReportBuilder()
                    .setTrackUrl(String.valueOf(currentSec));
            if(adDelegate != null) {
                report.setUrl(adDelegate.getScreenMode());
            }

            reporter.reportAdPause(info, report);
        }
        // destroy runs whether or not a report was sent; the phase-one callback comes after it.
        destroy();

        if(callback != null && strategy.isPhaseOne() && !strategy.isStateOne()) {
            callback.onDisplay(strategy);
        }
    }

    /**
     * Only the first overlay is used; a null or empty list leaves the view untouched.
     */
    private void applyResponse(final AdSlot response) {
        List<OverlayAdInfo> overlays = response.getOverlayAds();
        if(overlays != null && !overlays.isEmpty()) {
            setCurrentAd(overlays.get(0));

            CornerRender renderer = new CornerRender(getActivity());
            renderer.setAdsView(this);
            ((DefaultAdView)getAdDelegate()).setRenderer(renderer);
            // The listener is taken from the delegate before requestShow so display checks see it.
            setAdsListener(adDelegate.getAdListener());

            status = CornerStatus.Idle;
            requestShow();
        }
    }

    @Override
    public ReportBuilder buildReport(AdInfo2 info) {
        // One builder is reused across calls, so taskId, adId and action from an earlier
        // click-through ad stay when info has none.
        if(reportInfo == null) {
            reportInfo = new ReportBuilder();
        }
        if(adDelegate != null) {
            reportInfo.setUrl(adDelegate.getScreenMode());
        }
        // After the second request the type is "2".
        reportInfo.setType(String.valueOf(requestCount));
        if(info != null && info.getCurrentCompanion() != null &&
                info.getCurrentCompanion().getTracker() != null &&
                info.getCurrentCompanion().getTracker().getClickThrough() != null) {

            reportInfo.setTaskId(info.getCurrentCompanion().getTracker().getClickThrough())
                    .setAdId(Integer.toString(strategy.getSizeType()))
                    .setAction(info.getAdSourceName());
        }
        return reportInfo;
    }

    @Override
    public void destroy() {
        // Runs on every call, even when already Closed; the rest runs once per entry into Closed,
        // and onStart can make it run again.
        strategy.setVisible(true);
        if(status != CornerStatus.Closed) {
            super.destroy();
            status = CornerStatus.Closed;
            if(adDelegate != null) {
                ((DefaultAdView)adDelegate).release();
            }
        }
    }

    @Override
    public void onAdClick(AdInfo2 info, View view, @Nullable ClickPosition position) {
        // With a click-through, one random token ties the click report to the navigation params;
        // without one, only a click with extra "0" is reported.
        super.onAdClick(info, view, position);
        if(info != null && info.getCurrentCompanion() != null &&
                info.getCurrentCompanion().getTracker() != null &&
                info.getCurrentCompanion().getTracker().getClickThrough() != null) {
            // clickType may be null when the tracker has no custom click value.
            String clickType = info.getCurrentCompanion().getTracker().getCustomClick();
            parseTargetUrl(info
                    .getCurrentCompanion().getTracker().getClickThrough());

            String adToken = StringUtils.randomUuid();
            if(reporter != null) {
                ReportBuilder reportBuilder = new ReportBuilder().setSourceId("0");
                reportBuilder.setDataSource(position);
                if(adDelegate != null) {
                    reportBuilder.setUrl(adDelegate.getScreenMode());
                }
                reportBuilder.setExtra(targetType).setMessageId(adToken);
                reporter.reportAdClick(info, reportBuilder);
            }
            // An empty target leaves the click reported but nothing opened.
            if(TextUtils.isEmpty(targetUrl)) {
                return;
            }
            AdsParams adsParams = new AdsParams().setAdId(targetUrl).setToken(adToken);
            //抽取appflag
            if(info.getCurrentCompanion().getTracker().getClickCount() == 1) {
                adsParams.setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES);
            } else {
                adsParams.setAwayAppType(AwayAppType.AWAY_APP_TYPE_NO);
            }
            if ("1".equals(clickType)) {
                Uri parse = Uri.parse(targetUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW, parse);
                // New-task flag lets the start work when the returned context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            } else if ("2".equals(clickType)) {
                // Custom click "2" loads the half-screen schema in full screen and jumps to it
                // otherwise; values other than "1" and "2" jump to the plain schema.
                if(adsListener != null && adsListener.isFullScreen()){
                    adsListener.onAdListener(AdsListener.AdsEventType.LOAD_HARFSCREEN_SCHEMA, adsParams);
                }else if (adsListener != null) {
                    adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA, adsParams);
                }
            }else {
                if (adsListener != null) {
                    adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, adsParams);
                }
            }
        }else {
            if(reporter != null) {
                ReportBuilder reportBuilder = new ReportBuilder();
                if(adDelegate != null) {
                    reportBuilder.setUrl(adDelegate.getScreenMode());
                }
                reportBuilder.setExtra("0");
                reporter.reportAdClick(info, reportBuilder);
            }
        }
    }

    /**
     * Must be set before resume, which calls canDisplay without a null check.
     */
    public void setCallback(FloatCallback callback) {
        this.callback = callback;
    }
}
