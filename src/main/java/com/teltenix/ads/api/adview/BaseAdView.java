/*
 * Holds one ad session's state (the ad list, the current ad, the session and source ids, and the
 * click target) and drives a container delegate that does the actual rendering. renderView marks
 * the view as showing and runs onStart, then hands the container and ad list to the delegate. The
 * delegate's render and event callbacks feed first-time reports, exposure reports and listener
 * notifications back through this class. A main-looper handler turns tick and destroy messages
 * into onTick2 and destroy calls. The tick hooks here only log, so subclasses supply any timing,
 * and the reporter fetched at construction is used by all the report methods.
 */
package com.teltenix.ads.api.adview;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.CallSuper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.mgutil.ActivityUtils;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.loader.BaseAdsLoader;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.reporter.event.ReportDelegate;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * T is the ad model kept in the list and as the current ad; C is the container-side delegate that
 * creates and renders the view, so this class keeps the session state and leaves drawing to C.
 */
public class BaseAdView<T extends AdInfo2, C extends com.teltenix.ads.api.container.BaseAdView> implements AdViewLifecycle {

    public static final String TAG = "BaseAdView";

    /**
     * Message codes for AdViewHandler; codes other than these two are only logged.
     */
    protected static final int MSG_TICK = 0xb301;
    protected static final int MSG_DESTROY = 0xb302;

    /**
     * Set once in the constructor. getActivity and getView use it without a null check, while most
     * other methods still test it.
     */
    @NonNull
    public C adDelegate;
    /**
     * Set by requestShow and resume; cleared by onResume, and so also by onPause and destroy.
     */
    public boolean isShowing = false;
    public AdsListener adsListener;
    public BaseAdsLoader renderer;


    public T currentAd;
    public String sessionId;
    public String sourceId;
    public String targetUrl = null;
    /**
     * Written by parseTargetUrl: "1" for a link an installed activity can open, "2" for an http,
     * https or imgotv link, and "3" when neither applies and targetUrl is cleared.
     */
    public String targetType = "2";
    public List<T> ads;

    public ReportDelegate reporter;

    /**
     * Bound to the main looper so onTick2 and destroy run on the UI thread whatever thread posts
     * the message; the handler keeps only a weak reference back to this view.
     */
    public Handler handler = new AdViewHandler(Looper.getMainLooper(), this);
    /**
     * Each flag allows one report per current ad in renderAdView's callbacks; setCurrentAd sets
     * both back to true.
     */
    public boolean isFirstFail, isFirstSuccess;


    /**
     * Created lazily by buildReport and reused afterwards, so fields set while reporting one ad
     * carry over into later reports.
     */
    public ReportBuilder reportInfo;

    /**
     * The first ad becomes the current ad. With a null or empty list, currentAd stays null and
     * reportExpose and the progress reports do nothing. Each instance gets a fresh random session
     * id.
     */
    public BaseAdView(@NonNull Context context, @NonNull C adDelegate, List<T> ads){
        this.sessionId=StringUtils.randomUuid();
        this.adDelegate = adDelegate;
        isFirstSuccess = true;
        isFirstFail = true;
        setAds(ads);
        if (ads!=null&&ads.size()>0){
            setCurrentAd(ads.get(0));
        }
        initReporter(context);
    }


    /**
     * Tells the delegate about the mode change and pauses it, then renders the whole ad list again
     * into the delegate's existing container. The render listener here is empty, so no first
     * success or failure report is made. Show events go to onAdClick with the container as the
     * view, and close and finish events are routed as in renderAdView.
     */
    public void enterHalfScreen(){
        if (adDelegate!=null){
            adDelegate.onNoticeEvent(NoticeControlEvent.HARLFSCREEN,null);
            adDelegate.pause();
        }
        if (adDelegate!=null&&adDelegate.getContainer() !=null){
            adDelegate.renderAd(adDelegate.getContainer(), this.ads, new AdsRender.AdsRenderListener() {
                @Override
                public void onRenderSuccess(String tag, AdInfo2 ad) {

                }

                @Override
                public void onRenderError(String tag, AdInfo2 ad, int errorCode) {

                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {

                }
            }, new AdEventCallback() {
                @Override
                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    onAdClick(adInfo,adDelegate.getContainer(),clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }
            });
        }
    }

    /**
     * Same sequence as enterHalfScreen; only the notice event differs.
     */
    public void enterFullScreen(){
        if (adDelegate!=null){
            adDelegate.onNoticeEvent(NoticeControlEvent.FULLSCREEN,null);
            adDelegate.pause();
        }
        if (adDelegate!=null&&adDelegate.getContainer() !=null){
            adDelegate.renderAd(adDelegate.getContainer(), this.ads, new AdsRender.AdsRenderListener() {
                @Override
                public void onRenderSuccess(String tag, AdInfo2 ad) {

                }

                @Override
                public void onRenderError(String tag, AdInfo2 ad, int errorCode) {

                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {

                }
            }, new AdEventCallback() {
                @Override
                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    onAdClick(adInfo,adDelegate.getContainer(),clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }
            });
        }
    }


    /**
     * Queues a tick on the main looper; AdViewHandler then calls onTick2 if this view is still
     * reachable. Any exception while sending is swallowed.
     */
    public void postRefresh(){
        if(handler!=null){
            try {
                handler.sendEmptyMessage(MSG_TICK);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Destruction is only queued here; destroy runs later on the main thread through MSG_DESTROY.
     */
    @Deprecated
    public void destroySync() {
        SourceKitLogger.logDebug(TAG, "destorySyn");
        if (handler != null) handler.sendEmptyMessage(MSG_DESTROY);
    }


    @Override
    @CallSuper
    public void onStart() {

    }


    @Override
    @MainThread
    public View getView() {
        // Builds the view through the delegate from the full ad list and the delegate's activity.
        return getAdDelegate().createView(ads, getActivity());
    }


    /**
     * requestShow runs first, setting isShowing and calling onStart. If onStart throws, the
     * failure is reported and notified, and rendering still goes ahead afterwards.
     */
    public void renderView(ViewGroup container) {
        requestShow();
        renderAdView(container);
    }

    public void setRenderer(BaseAdsLoader baseAdsLoader) {
        this.renderer = baseAdsLoader;
    }

    /**
     * Resetting both flags lets the next render callback report once more for the newly chosen ad.
     */
    public void setCurrentAd(@NonNull T currentAd) {
        this.currentAd = currentAd;
        this.isFirstSuccess = true;
        this.isFirstFail = true;
    }

    public T getCurrentAd() {
        return this.currentAd;
    }

    public void onRenderSuccess() {
        if (this.adsListener != null) {
            this.adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_SUCCESS,(AdInfo)null);
        }
    }

    public String getSourceId() {
        return this.sourceId;
    }

    public void onAdFinished() {
        SourceKitLogger.logDebug(TAG, "base ad view onAdFinished");
        if(this.adsListener != null) {
            this.adsListener.onAdListener(AdsListener.AdsEventType.AD_FINISH,(AdInfo)null);
        }

    }

    public AdsListener getAdsListener() {
        return this.adsListener;
    }


    public C getAdDelegate() {
        return this.adDelegate;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    // 主线程上处理刷新与销毁消息，弱引用避免持有 view
    private static class AdViewHandler extends Handler {
        public WeakReference<BaseAdView> viewRef;

        public AdViewHandler(Looper looper, BaseAdView baseAdView) {
            super(looper);
            viewRef = new WeakReference<BaseAdView>(baseAdView);
        }

        /**
         * MSG_TICK calls onTick2 and returns. MSG_DESTROY calls destroy and then carries on into
         * the default branch, so it is logged as well. Nothing runs once the view has been
         * collected.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(viewRef != null && viewRef.get() != null) {
                switch (msg.what) {
                    case MSG_TICK: {
                        BaseAdView baseView = viewRef.get();
                        if(baseView != null) {
                            baseView.onTick2();
                        }
                        return;
                    }
                    case MSG_DESTROY: {
                        BaseAdView baseView = viewRef.get();
                        if(baseView != null) {
                            baseView.destroy();
                        }
                    }
                    default: {
                        SourceKitLogger.logDebug(TAG, "where baseView message?");
                    }
                }

            }
        }
    }

    /**
     * Reports an ad start for currentAd using the shared builder; reportAdExpose does the same for
     * an ad passed in.
     */
    public void reportExpose() {
        if(this.currentAd != null && this.reporter != null) {
            SourceKitLogger.logDebug(TAG, "base ad view onExpose ad");
            ReportBuilder builder = this.buildReport(this.currentAd);
            this.reporter.reportAdStart(this.currentAd, builder);
        }
    }

   /**
    * Code 303003 is used twice when onStart throws: it fills the current ad's custom-event error
    * URLs and becomes the listener's render-fail type.
    */
   public void requestShow() {
        SourceKitLogger.logDebug(TAG,"requestShow");
        isShowing = true;
        try {
            onStart();
        } catch (Exception e) {
            reportErrors(getCurrentAd(), String.valueOf(303003),null,"render error");
            notifyRenderFail(303003);
        }
    }

    /**
     * onPause chains to onResume, which clears isShowing and calls stopTick. Pending tick messages
     * are then removed so onTick2 does not run after destruction; queued destroy messages stay in
     * the queue.
     */
    @Override
    @CallSuper
    public void destroy() {
        SourceKitLogger.logDebug(TAG, "destory");
        this.onPause();
        if (this.handler !=null)this.handler.removeMessages(MSG_TICK);
    }

    /**
     * Each progress hook sends the shared report through a different reporter call: three quarters
     * uses reportAdComplete, half uses reportAdSkip, and a quarter uses reportAdMute. Each is
     * skipped when there is no current ad or reporter.
     */
    public void onThreeQuartersReached() {
        if(this.currentAd != null && this.reporter != null) {
            ReportBuilder builder = this.buildReport(this.currentAd);
            this.reporter.reportAdComplete(this.currentAd, builder);
        }

    }

    public void onHalfReached() {
        if(this.currentAd != null && this.reporter != null) {
            ReportBuilder builder = this.buildReport(this.currentAd);
            this.reporter.reportAdSkip(this.currentAd, builder);
        }

    }

    public void onQuarterReached() {
        if(this.currentAd != null && this.reporter != null) {
            ReportBuilder builder = this.buildReport(this.currentAd);
            this.reporter.reportAdMute(this.currentAd, builder);
        }

    }

    /**
     * Delegates to onResume, so pausing the lifecycle sets isShowing to false and calls stopTick.
     */
    @Override
    public void onPause() {
        SourceKitLogger.logDebug(TAG, "onViewFinish");
        this.onResume();
    }

    public boolean isShowing() {
        return this.isShowing;
    }

    @Override
    public void onResume() {
        SourceKitLogger.logDebug(TAG, "hideAdView");
        isShowing = false;
        stopTick();

    }

    /**
     * Unlike the lifecycle onResume, this marks the view as showing and starts the tick.
     */
    public void resume() {
        isShowing = true;
        startTick();
    }

    public void pause() {
        pauseTick();
    }

    public void restartTick() {
        startTick();
    }

    /**
     * Called on the main thread for each MSG_TICK; empty here, so subclasses define the work done
     * per tick.
     */
    public void onTick2() {
    }

    /**
     * The start, pause and stop tick hooks only log here.
     */
    public void startTick() {
        SourceKitLogger.logDebug(TAG, "startTick");
    }

    public void pauseTick() {
        SourceKitLogger.logDebug(TAG, "pauseTick");
    }

    public void stopTick() {
        SourceKitLogger.logDebug(TAG, "stopTick");
    }

    /**
     * The error code reaches the listener as the type field of AdsParams.
     */
    public void notifyRenderFail(int errorCode) {
        if(this.adsListener != null) {
            this.adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_FAIL,new AdsParams().setType(errorCode));
        }

    }

    /**
     * The first call creates the builder and calls getView, which goes through the delegate, so it
     * needs a delegate and the main thread. The screen mode is written into the url field on every
     * call that has a delegate.
     */
    public ReportBuilder buildReport(AdInfo2 ad) {
        if(this.reportInfo == null) {
            this.reportInfo = new ReportBuilder();
            this.reportInfo.setView(this.getView());
        }

        if(this.adDelegate != null) {
            this.reportInfo.setUrl(adDelegate.getScreenMode());
        }

        // Task id, ad id and action are overwritten only when the companion carries a click-through.
        // Otherwise the values from an earlier ad remain in the builder.
        if(ad != null && ad.getCurrentCompanion() != null && ad.getCurrentCompanion().getTracker()!= null&&ad.getCurrentCompanion().getTracker().getClickThrough() != null) {
            this.reportInfo.setTaskId(ad.getCurrentCompanion().getTracker().getClickThrough());
            this.reportInfo.setAdId(this.getSourceId()).setAction(ad.getAdSourceName());
        }

        return this.reportInfo;
    }

    public boolean parseTargetUrl(String targetUrl) {
        boolean isSchemeUrl = false;
        String[] temp = StringUtils.splitPipeSeparated(targetUrl);
        if(temp != null && temp.length > 1) {
            String firstUrl = temp[1];
            if(ActivityUtils.resolveViewIntent(this.getActivity(), firstUrl) != null) {
                this.targetUrl = firstUrl;
                this.targetType = "1";
                isSchemeUrl = true;
            } else {
                // Falls back to the first part, which is kept as type "2" only with an http, https
                // or imgotv prefix and is otherwise cleared with type "3".
                this.targetUrl = temp[0];
                if(!this.targetUrl.startsWith("http://") && !this.targetUrl.startsWith("https://") && !this.targetUrl.startsWith("imgotv")) {
                    this.targetUrl = null;
                    this.targetType = "3";
                } else {
                    this.targetType = "2";
                }
            }
        } else if(temp != null && temp.length == 1) {
            // A single part with one of those prefixes becomes type "2" without any activity
            // lookup. Otherwise it is kept as type "1" only if an activity resolves it.
            this.targetUrl = temp[0];
            if(!this.targetUrl.startsWith("http://") && !this.targetUrl.startsWith("https://") && !this.targetUrl.startsWith("imgotv")) {
                if(ActivityUtils.resolveViewIntent(this.getActivity(), this.targetUrl) != null) {
                    this.targetType = "1";
                    isSchemeUrl = true;
                } else {
                    this.targetUrl = null;
                    this.targetType = "3";
                }
            } else {
                this.targetType = "2";
            }
        } else {
            // When the split gives null or no parts, targetUrl is cleared but targetType keeps its
            // previous value.
            this.targetUrl = null;
        }

        return isSchemeUrl;
    }

    public Activity getActivity() {
       return  adDelegate.getActivity();
    }

    /**
     * Stores the container on the delegate before rendering; enterHalfScreen and enterFullScreen
     * later reuse it through getContainer. Nothing happens with a null container. Only the first
     * success per current ad sends a timed report with code 0 plus an exposure, and only the first
     * error sends a timed report with its code.
     */
    public void renderAdView(final ViewGroup container) {
        if(this.adDelegate != null && container != null) {
            SourceKitLogger.logDebug(TAG, "base ad view renderView");
            adDelegate.setContainer(container);
            adDelegate.renderAd(container,ads, new AdsRender.AdsRenderListener() {
                @Override
                public void onRenderSuccess(String tag, AdInfo2 ad) {
                    if(isFirstSuccess) {
                        if(reporter != null) {
                            reporter.reportAdTimed(ad, tag, 0);
                        }
                        reportAdExpose(ad);
                        BaseAdView.this.isFirstSuccess = false;
                    }

                }

                @Override
                public void onRenderError(String tag, AdInfo2 ad, int errorCode) {
                    if(isFirstFail) {
                        if(reporter != null) {
                            reporter.reportAdTimed(ad, tag, errorCode);
                        }
                        BaseAdView.this.isFirstFail = false;
                    }

                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {

                }
            }, new AdEventCallback() {
                @Override

                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    // The view passed along comes from a fresh getView call, not from the
                    // container.
                    onAdClick(adInfo,getView(),clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }
            });
        }
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    /**
     * Hands currentAd, not the adInfo argument, to the landing reporter; overrides must call
     * super.
     */
    @CallSuper
    public void onAdClick(AdInfo2 adInfo, View view, @Nullable ClickPosition clickPosition) {
        LandingReporter.getInstance().setLandingData(currentAd);
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }

    /**
     * Also passes the listener to the delegate and its renderer so that all three notify the same
     * listener; returns this for chaining.
     */
    public BaseAdView setAdsListener(AdsListener adsListener){
        this.adsListener = adsListener;
        if (adDelegate!=null){
            adDelegate.setAdListener(adsListener);
            if (adDelegate.getRenderer()!=null){
                adDelegate.getRenderer().setListener(adsListener);
            }
        }
        return this;
    }

    /**
     * Takes the report delegate from the request manager for this context; every report method
     * here checks it for null before use.
     */
    public void initReporter(Context context) {
        this.reporter = AdsRequestManager.getInstance(context).getReportDelegate();
    }


    /**
     * Fills each custom-event URL's placeholders and sends all of them as one batch. [ERRORCODE]
     * takes the code unencoded, while [ERRORMSG] and [ERRORURL] are URL-encoded, and a null value
     * becomes the text "null"; code "303003" turns "e=[ERRORCODE]" into "e=303003". Nothing is
     * sent without an ad, a reporter and at least one URL.
     */
    public void reportErrors(AdInfo2 ad, String errorCode, String errorInfo, String errorMsg) {
        if(ad != null && this.reporter != null && ad.getCustomEvents() != null && ad.getCustomEvents().size() > 0) {
            List<String> urls = ad.getCustomEvents();
            List<String> filterUrls = new ArrayList<>();

            for (String url : urls) {
                SourceKitLogger.logDebug("mgmi", "reportErrors url=" + url);
                String filterUrl = url.replace("[ERRORCODE]", errorCode != null ? errorCode : "null").replace("[ERRORMSG]", errorMsg != null ? StringUtils.urlEncode(errorMsg) : "null");
                filterUrl = filterUrl.replace("[ERRORURL]", errorInfo == null ? "null" : StringUtils.urlEncode(errorInfo));
                filterUrls.add(filterUrl);
            }

            this.reporter.reportUrls(filterUrls);
        }

    }

    public void onAdClose(AdInfo2 adInfo) {
        SourceKitLogger.logDebug(TAG, "base ad view onAdClose");
        if(this.adsListener != null) {
            this.adsListener.onAdListener(AdsListener.AdsEventType.CLOSE_AD,(AdInfo)null);
        }

    }

    public void clearAdView() {
        SourceKitLogger.logDebug(TAG, "clearAdView");
    }

    /**
     * Sends the same timed report that renderAdView sends, but without its once-per-ad gating.
     */
    public void reportAdEvent(AdInfo2 ad, String tag, int errorCode) {
        if(this.reporter != null) {
            this.reporter.reportAdTimed(ad, tag, errorCode);
        }

    }

    public void reportAdExpose(AdInfo2 ad) {
        if(ad != null && this.reporter != null) {
            SourceKitLogger.logDebug(TAG, "base ad view onExpose ad");
            ReportBuilder builder = this.buildReport(ad);
            this.reporter.reportAdStart(ad, builder);
        }
    }

    private void setAds(List<T> ads) {
        this.ads = ads;
    }


    /**
     * Passed to the delegate's renderAd together with the render listener. The implementations
     * here route show, close and finish back into this view and ignore onAdReady.
     */
    public interface AdEventCallback<T extends AdInfo2> {
        void onAdShow(T adInfo, ClickPosition clickPosition);

        void onAdCloseCallback(T adInfo);

        void onFinish();

        void onAdReady(T adInfo);
    }
}
