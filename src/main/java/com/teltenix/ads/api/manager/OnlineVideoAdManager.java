/*
 * Schedules and plays the ads around an online video: a pre-roll list, mid-roll breaks, a pause
 * banner, floating corner widgets and a progress-bar widget. start() checks free storage to decide
 * whether a local caching proxy is used, starts the shared ticker and calls requestAd. requestAd
 * plays the pre-roll in preAdView or, when there is none, subscribes this manager to the ticker
 * through startAdCycle. From then on each tick runs updateAdProgress, which, once per new content
 * second, asks findAdToPlay for the view slot that is due and dispatches by its offsetX: 0 loads a
 * mid break, 1 a floating ad and 3 a progress ad, while offsetX 2 slots serve only requestPauseAd.
 * A mid break flows through loadMidAd, handleMidResult, a countdown or queued replay, playMidAd
 * and advanceMidAd to finishMidAds, all sharing midAds, midIndex, midDuration, midSkipDelay and
 * currentAdView, while player notifications enter through onNoticeControl to advance, pause,
 * resize or report the ad on screen.
 */
package com.teltenix.ads.api.manager;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.ViewGroup;

import android.os.Environment;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StorageUtils;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.AdSlot;
import com.teltenix.ads.api.adview.ConnerAdView;
import com.teltenix.ads.api.adview.CountDownView;
import com.teltenix.ads.api.adview.HalfScreenAdView2;
import com.teltenix.ads.api.adview.PlayerViewAd;
import com.teltenix.ads.api.container.BaseAdView;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.container.PlayerCoverView;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.ads.api.loader.BaseAdsLoader;
import com.teltenix.ads.api.loader.ConnerAdsLoader;
import com.teltenix.ads.api.loader.ProgressAdsLoader;
import com.teltenix.ads.api.render.PauseBannerView;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.constants.UrlBuilder;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.AdPlayQueue;
import com.teltenix.model.ExtendedAdInfo;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.proxy.ProxyControl;
import com.teltenix.proxy.config.AdProxyImpl;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.tracking.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * ad manager for video online.
 * 视频在线播放的广告控制类。
 */
public class OnlineVideoAdManager extends BaseAdManager
                                 implements TickTimer.TickListener,
                                            ConnerAdView.FloatCallback,
                                            PlayerViewAd.PlayerViewAdCallback {

    /**
     * Interval handed to the TickTimer; isProgressBelowIndex turns its tick count into seconds
     * using this 100 ms step.
     */
    public static final int TICK_INTERVAL_MS = 100;
    public static final String TAG = "AdManager";

    /**
     * Held weakly; most loaders and report builders check get() for null and do nothing once the
     * activity is gone.
     */
    public WeakReference<Activity> activityRef;

    /**
     * Player container that receives the total duration, skip delay and skippable flag of the
     * running pre or mid ad, and hosts the countdown, pause and cover views.
     */
    public PlayerBaseContainer container;

    /**
     * Local caching proxy; it stays null when start() leaves the proxy off and is set back to null
     * by destroy(), and each method here that uses it checks for null first.
     */
    public ProxyControl proxyControl;

    /**
     * Set only by start(): true when calcCacheLimit reports at least 100 MB; both URL resolvers
     * require it as well as a non-null proxy.
     */
    public boolean proxyEnabled;

    /**
     * Shared with the ad views and corner loaders; this manager's own onTick only fires after
     * startAdCycle adds it as a listener, and destroy() sets it to null.
     */
    public TickTimer ticker;

    /**
     * Queue whose mid break is playing or last played; finishMidAds refreshes its timestamp.
     */
    public AdPlayQueue currentQueue;

    /**
     * Mid breaks whose first ad carries tracking events, stored by handleMidResult and played by
     * findAdToPlay when content reaches the queue's slot second; entries are only ever added.
     */
    public List<AdPlayQueue> pendingQueues;

    /**
     * Plays the pre-roll list; created once in requestAd with all pre-roll ads and reused.
     */
    public PlayerViewAd preAdView;
    /**
     * Plays mid breaks; created on the first playMidAd with no preset ad list and reused until
     * destroy().
     */
    public PlayerViewAd midAdView;
    /**
     * Pause banner view, built by parsePauseAd from the first usable pause ad result.
     */
    public HalfScreenAdView2 pauseAdView;
    // 预GG时长
    public int preDuration = 0;
    // 跳过GG时长
    public int preSkipDelay = 0;
    // 中条时长
    public int midDuration = 0;
    // 跳过中条时长
    public int midSkipDelay = 0;

    /**
     * Whichever of preAdView or midAdView was started last; tick pause and resume, event
     * forwarding, canDisplay and shouldStartCountDown act on it.
     */
    public PlayerViewAd currentAdView;

    /**
     * Idle until start() sets Running; pause() and resume() only move it between Running and
     * Paused.
     */
    public ManagerStatus status = ManagerStatus.Idle;

    public boolean adsFinished = false;

    /**
     * Reused for every pause request, so a new request is dropped while an earlier one is still in
     * flight.
     */
    public BaseAdsLoader pauseLoader;

    /**
     * Ads of the current mid break; null when no break is loaded, and cleared after a break ends
     * or once its list has been moved into a pending queue.
     */
    public List<ExtendedAdInfo> midAds;

    /**
     * Counts ticks, not seconds, during which content was playing, and is reset by startAdCycle;
     * isProgressBelowIndex converts it and isBuffering only checks that it is above zero.
     */
    public int elapsedSeconds = 0;
    /**
     * Content second last handed to findAdToPlay, so slot scheduling runs once per second although
     * ticks arrive about ten times a second.
     */
    public int lastSecond = 0;

    /**
     * Model slot holding the pre-roll ads, their total and skippable durations, the progress
     * threshold from getIndex() and the view slots returned by getAdViews().
     */
    public com.teltenix.model.AdSlot adSlot;

    /**
     * Created on the first progress slot (offsetX 3) and shown through attachToIndex.
     */
    public ProgressAdsLoader progressLoader;

    /**
     * Cache folder for the proxy, built in the constructor from the default cache dir plus
     * /proxy/ad.
     */
    public String proxyPath;

    /**
     * Position in midAds of the mid ad on screen; reset to 0 whenever a break is loaded, queued or
     * started.
     */
    public int midIndex;
    /** 点播视频倒计时控件 */
    public CountDownView countDownView = null;

    /** true:允许请求暂停广告,false:禁止请求暂停广告 */
    public boolean pauseAllowed = true;

    /**
     * Set on an AD_PLAY_ERROR notification and not cleared in this class; once set, restartPreRoll
     * skips its close report.
     */
    public boolean playErrored = false;

    /**
     * The activity is used here at once to build proxyPath; the ticker is created but does not
     * start until start().
     */
    public OnlineVideoAdManager(@NonNull Activity activity, com.teltenix.model.AdSlot adSlot,
                                   PlayerBaseContainer container,
                                   AdsViewBase callback, AdRequest request) {
        super(request, callback);
        activityRef = new WeakReference<>(activity);
        this.container = container;
        ticker = new TickTimer(TICK_INTERVAL_MS);
        this.adSlot = adSlot;
        // 广告目录
        proxyPath = StorageUtils.getDefaultCacheDir(activityRef.get()).getAbsolutePath() + "/proxy/ad";
    }

    /**
     * calculate the proxy cache size limit.
     * @return the override cache limit.
     */
    private int calcCacheLimit() {
        // Reads free space in MB with integer division, from external storage when it is mounted
        // and from the data directory otherwise. Below 100 MB it returns half of that figure, and
        // otherwise 100: 60 MB free gives 30, 99 MB gives 49 and 500 MB gives 100. start()
        // compares the result with 100, so the proxy is enabled only when at least 100 MB is free.
        if (StorageUtils.isExternalMounted()) {
            long availSD = StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / (1024 * 1024);
            if (availSD < 100) {
                return (int) (availSD / 2);
            }
        } else {
            long availInter = StorageUtils.getAvailableBytes(Environment.getDataDirectory().getPath()) / (1024 * 1024);
            if (availInter < 100) {
                return (int) (availInter / 2);
            }
        }
        return 100;
    }

    public void requestPauseAd(ViewGroup container) {
        // Checks run in order before any request: no countdown running, pause ads allowed, a
        // non-empty slot list, and neither the pre view nor the mid view showing.
        if (countDownView != null && countDownView.isCountingDown()) {
            // 倒计时执行中,不请求暂停广告
            SourceKitLogger.logDebug(TAG, "requestPauseAd and mVideoCountDownView run");
            return;
        }
        if (!pauseAllowed) {
            // 禁止请求暂停广告
            SourceKitLogger.logDebug(TAG, "canShowPause forbidden");
            return;
        }
        if (adSlot.getAdViews().size() <= 0) {
            SourceKitLogger.logDebug(TAG, "requestPauseAd but no entry");
            return;
        }
        // && binds tighter than ||, so this reads as the pre view showing or the mid view showing.
        if (preAdView != null && preAdView.isShowing() || (midAdView != null && midAdView.isShowing())) {
            SourceKitLogger.logDebug(TAG, "requestPauseAd pre and mid is showing");
            return;
        }
        AdSlot entry = null;
        // The first view slot with offsetX 2 is the pause entry; when there is none, nothing is
        // requested.
        for (AdSlot slot : adSlot.getAdViews()) {
            if (slot.getOffsetX() == 2) {
                entry = slot;
                break;
            }
        }
        if (entry != null) {
            loadPauseAd(entry);
        }
    }

    private boolean isProgressBelowIndex() {
        // elapsedSeconds counts 100 ms ticks, so ticks times 100 over 1000 gives seconds: 450
        // ticks give 45. While that value is below adSlot.getIndex(), findAdToPlay holds back the
        // early mid-ad request; with adSlot null the answer is false.
        int progress = elapsedSeconds * 100 / 1000;
        if (adSlot != null && progress < adSlot.getIndex()) {
            return true;
        }
        return false;
    }

    private void updateAdProgress() {
        // Content position in whole seconds, for example 65,300 ms gives 65.
        int time = callback.getListener().getContentCurrentPosition() / 1000;

        // Only ticks with content playing count toward isProgressBelowIndex and isBuffering.
        if (callback.getListener().isContentPlaying()) {
            elapsedSeconds ++;
        }

        // While content is paused or an ad replaces it, slot positions stop updating and no slot
        // is scheduled.
        if (!callback.getListener().isContentPlaying()) {
            return;
        }

        // Each view slot's loader is given the current content second.
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot adSlot1 : slots) {
                if (adSlot1 != null && adSlot1.getAdInfo() != null) {
                    adSlot1.getAdInfo().setPosition(time);
                }
            }
        }

        // The slot lookup runs only when the second changes, which also happens after a seek;
        // second 0 itself is passed over because lastSecond starts at 0. The due slot is then
        // dispatched by offsetX: 0 requests the mid break, 1 a floating ad and 3 a progress ad.
        if (time != lastSecond) {
            lastSecond = time;
            AdSlot entry = findAdToPlay(time);
            if (entry != null) {
                if (entry.getOffsetX() == 0) {
                    loadMidAd(entry);
                } else if (entry.getOffsetX() == 1) {
                    startAdLoader(entry, time);
                } else if (entry.getOffsetX() == 3) {
                    loadProgressAd(entry);
                }
            }
        }
    }

    private boolean shouldPlayAd(long time, AdSlot slot) {
        // Used for floating slots (offsetX 1). preOffset opens a five-second window before the
        // slot second and is clamped at zero: offsetY 30 gives 25, and offsetY 3 gives 0.
        int preOffset = slot.getOffsetY() - 5 > 0 ? slot.getOffsetY() - 5 : 0;
        int offset = slot.getOffsetY();
        if (!slot.isPhaseOne()) {
            // A slot that is not phase one fires at or after its second while it is neither
            // enabled nor finished, so a seek past that second still triggers it once, because
            // findAdToPlay then marks it finished.
            if (time >= slot.getOffsetY() && !slot.isEnabled() && !slot.isFinished()) {
                return true;
            }
        } else {
            // At exactly the slot second, a phase-one slot without a loader is marked invisible
            // and requested; one that already has a loader is marked visible and that loader is
            // attached with null instead of starting a new request.
            if (offset == time && slot.isPhaseOne() && !slot.isEnabled()) {
                ConnerAdsLoader obj = slot.getAdInfo();
                if (obj == null) {
                    slot.setVisible(false);
                    return true;
                } else {
                    slot.setVisible(true);
                    obj.attachTo(null);
                    return false;
                }
            } else if (time >= preOffset && time < offset && !slot.isEnabled() && slot.isPhaseOne()) {
                // Within the five seconds before the slot second, a visible phase-one slot is
                // flipped to invisible and requested; an invisible one is left alone, so the
                // request is made once until the visible flag is set again.
                if (!slot.isVisible()) {
                    return false;
                } else {
                    slot.setVisible(false);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * true when the mid ad countdown should start for the given slot.
     */
    private boolean shouldStartCountDown(long time, AdSlot slot) {
        // Window of three seconds, from five to two before the slot second: offsetY 120 gives
        // seconds 115, 116 and 117. The mid break must already be loaded (it is requested at
        // offsetY minus 15), no countdown may be running and the current ad view must not be
        // showing.
        if (time >= slot.getOffsetY() - 5 && time < slot.getOffsetY() - 2) {
            if (midAds != null && midAds.size() > 0) {
                if (countDownView != null && countDownView.isCountingDown()) {
                    return false;
                }
                return currentAdView == null || !currentAdView.isShowing();
            }
        }
        return false;
    }

    /**
     * reset the tick counters and listen to the ticker.
     */
    private void startAdCycle() {
        // Restarts the tick and second counters and subscribes this manager to the ticker, so
        // onTick and slot scheduling begin. It is called when there is no pre-roll, after a
        // pre-roll ends, and when replay() closes a pre-roll.
        elapsedSeconds = 0;
        lastSecond = 0;
        for (AdSlot slot : adSlot.getAdViews()) {
            SourceKitLogger.logDebug(TAG, "startAdCycle get entry=" + slot.getOffsetY() + "type=" + slot.getOffsetX());
        }
        ticker.addListener(this);
    }

    /**
     * play mid advertisement.
     */
    private void playMidAd() {
        // A break always starts from its first ad; nothing happens when midAds is null or empty.
        midIndex = 0;
        if (midAds != null && midAds.size() > 0) {
            SourceKitLogger.logDebug(TAG, "Admanager start play mid ad");
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot1 : slots) {
                    if (slot1 != null && slot1.getAdInfo() != null) {
                        // Each slot loader gets pause2 and then onStart before the break, the same
                        // calls that startCountDown makes.
                        slot1.getAdInfo().pause2();
                        slot1.getAdInfo().onStart();
                    }
                }
            }
            if (pauseAdView != null) {
                pauseAdView.onResume();
            }
            // Created lazily with the tag MID_VIDEO and no preset ads; the ad to play is handed
            // over later through setCurrentAd or selectAd.
            if (midAdView == null) {
                midAdView = new PlayerViewAd(activityRef.get(),
                        container,
                        this, ticker,
                        "MID_VIDEO", null);
                midAdView.setAdsListener(callback.getListener());
            }
            // Pause-ad requests are refused while the break is being set up and are allowed again
            // at the end of this block.
            pauseAllowed = false;
            // The listener hears PAUSE_POSITIVE_REQUESTED before START_PLAY_AD.
            callback.getListener().onAdListener(AdsListener.AdsEventType.PAUSE_POSITIVE_REQUESTED, (AdInfo) null);
            callback.getListener().onAdListener(AdsListener.AdsEventType.START_PLAY_AD, (AdInfo) null);
            if (container != null) {
                container.setTotalDuration(midDuration);
                container.setSkipDelay(midSkipDelay);
            }
            // currentAdView has to point at the mid view before playback so that tick control and
            // event forwarding reach it.
            currentAdView = midAdView;
            // For an ad with tracking events, a PlayerCoverView becomes the delegate. When setAds
            // accepts the events, the view is left suspended until onStart, AD_PLAY_END or
            // AD_PLAY_ERROR clears it; otherwise playback starts at once.
            AdInfo2 mid = midAds.get(midIndex);
            if (mid.getTrackingEvents() != null) {
                //if have track info, render it first.
                PlayerCoverView view = new PlayerCoverView(activityRef.get(), callback, container.getPlayer(),
                        container.getAdListener(), container.getContainer());
                currentAdView.setAdDelegateRef(view);
                currentAdView.setCurrentAd(mid);
                if (currentAdView.setAds(mid.getTrackingEvents())) {
                    currentAdView.setSuspended(true);
                } else {
                    startMidPlayback();
                }
            } else {
                //if no track, just play
                currentAdView.setAdDelegateRef(container);
                startMidPlayback();
            }
            pauseAllowed = true;
        }
    }

    private void startMidPlayback() {
        // Clears the suspension, then runs selectAd on the current mid ad; false means the ad
        // cannot be played, and advanceMidAd moves past it.
        currentAdView.setSuspended(false);
        if (!midAdView.selectAd(midAds.get(midIndex))) {
            advanceMidAd();
        } else {
            SourceKitLogger.logDebug(TAG, "mid play fail");
        }
    }

    /**
     * handle mid advertisement.
     * @param slot ad slot that triggered the request.
     * @param data loaded advertisement data.
     */
    private void handleMidResult(AdSlot slot, com.teltenix.model.AdSlot data) {
        // The total break length goes to midDuration and the skip delay to midSkipDelay; a
        // positive skip delay marks the container skippable, while 0 marks it not skippable.
        midAds = data.getExtendedAds();
        midDuration = data.getExtendedDurationSum();
        midSkipDelay = data.getExtendedDuration();
        if (container != null) {
            if (midSkipDelay > 0) {
                container.setSkippable(true);
            } else {
                container.setSkippable(false);
            }
        }
        midIndex = 0;
        // preloadFirstMedia always runs first; the plain preload of every mid media URL is tried
        // only when it found nothing and the ad cache is switched on.
        if (!preloadFirstMedia() && AdConfigManager.getInstance().isUseAdCache()) {
            List<String> prestartAd = adSlot.getMediaUrls2(midAds);
            if (proxyControl != null) {
                proxyControl.preload(prestartAd, new ProxyControl.ProxyCallback() {
                    @Override
                    public void onFinish() {
                    }
                });
            }
        }
        //parse track info.
        if (midAds != null && midAds.size() > 0 && midAds.get(0) != null
                && midAds.get(0).getTrackingEvents() != null) {
            // A break whose first ad has tracking events is stored as a queue, with count holding
            // the skip delay and index holding the total duration, which playQueue reads back.
            // Clearing midAds keeps shouldStartCountDown false, so this break plays at its slot
            // second through findAdToPlay instead of after a countdown.
            currentQueue = new AdPlayQueue(midAds).setCount(midSkipDelay)
                                                .setIndex(midDuration).setCurrentAd(slot);
            addPendingQueue(currentQueue);
            midAds = null;
        }
        SourceKitLogger.logDebug(TAG, "parseMid mMIDAdTotalTime=" + midDuration);
    }

    /**
     * start floating advertisement.
     * @param slot ad slot configuration.
     * @param time current time hit.
     */
    private void startAdLoader(AdSlot slot, int time) {
        // Each floating slot keeps one ConnerAdsLoader, stored on the slot; a later trigger is
        // ignored while that loader is requesting or already has an ad.
        if (activityRef.get() == null) {
            return;
        }
        ConnerAdsLoader entries = slot.getAdInfo();
        if (entries == null) {
            entries = new ConnerAdsLoader(activityRef.get());
            slot.setAdInfo(entries);
        } else if (entries.isRequesting() || entries.isAvailable()) {
            return;
        }
        AdViewConfig config = new AdViewConfig();
        // The request passes this manager as the float callback and shares the ticker with the
        // loader.
        entries.loadAd(config.setAdExtra(this.config).withAdType("ADS_VIDEO_WIDGET")
                .setAdView(slot), slot, this.container, activityRef.get(),
                this,
                this.config,
                ticker);
    }

    private void loadMidAd(final AdSlot slot) {
        // A fresh loader is used for each mid request; errors and null results are dropped, and a
        // result that arrives while the mid view is showing is logged and ignored, so the break on
        // screen is not replaced.
        AdViewConfig config = new AdViewConfig();
        AdConfig config1 = config.withAdType("ADS_VIDEO_WIDGET")
                                 .withAdExtra(this.config).setAdView(slot);
        BaseAdsLoader loader = new BaseAdsLoader(activityRef.get());
        loader.startRequest(config1, new BaseAdsLoader.LoaderCallback() {
            @Override
            public void onViewModel(com.teltenix.model.AdSlot data) {
                if (data != null) {
                    SourceKitLogger.logDebug(TAG, "mid load ready model=" + data.toString());
                    if (midAdView != null && midAdView.isShowing()) {
                        SourceKitLogger.logDebug(TAG, "it is bad vast data so skip");
                    } else {
                        handleMidResult(slot, data);
                    }
                }
            }
            @Override
            public void onError(int error, String msg) {
            }
        }, "mid");
    }

    private void loadPauseAd(AdSlot slot) {
        // Only one pause request runs at a time, and its result goes to parsePauseAd.
        SourceKitLogger.logDebug(TAG, "gePausetAd");
        if (activityRef.get() == null) {
            return;
        }
        AdConfig config1 = new AdViewConfig().setAdExtra(config).withAdType("ADS_VIDEO_WIDGET")
                .setAdView(slot);
        if (pauseLoader == null) {
            pauseLoader = new BaseAdsLoader(activityRef.get());
        }
        if (pauseLoader.isRequesting()) {
            return;
        }
        pauseLoader.startRequest(config1, new BaseAdsLoader.LoaderCallback() {
            @Override
            public void onViewModel(com.teltenix.model.AdSlot data) {
                parsePauseAd(data);
            }

            @Override
            public void onError(int error, String msg) {
            }
        }, "pause");
    }

    /**
     * try preload first advertisement media.
     */
    private boolean preloadFirstMedia() {
        // Only the first mid ad is examined: the first tracking material with a non-empty name is
        // added to the list of mid media URLs, and the whole list is preloaded through the proxy.
        // The method returns true as soon as such a material is found, even with the proxy off, so
        // handleMidResult then skips its own preload; with no such material it returns false.
        if (midAds != null && midAds.size() > 0 && midAds.get(0) != null) {
            final AdInfo2 mid = midAds.get(0);
            if (mid.getTrackingEvents() != null) {
                for (AdMaterial material : mid.getTrackingEvents()) {
                    if (material != null && material.getName() != null && !TextUtils.isEmpty(material.getName())) {
                        final List<String> prestartAd = adSlot.getMediaUrls2(midAds);
                        if (proxyControl != null && prestartAd != null) {
                            SourceKitLogger.logDebug("AdPreload", "preDownloadSchemeVideo");
                            prestartAd.add(material.getName());
                            proxyControl.preload(prestartAd, new ProxyControl.ProxyCallback() {
                                @Override
                                public void onFinish() {
                                }
                            });
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void loadProgressAd(AdSlot slot) {
        // The progress loader is only configured here; it is shown when attachToIndex hands it a
        // container.
        if (activityRef.get() == null) {
            return;
        }
        if (progressLoader == null) {
            progressLoader = new ProgressAdsLoader(activityRef.get());
        }
        AdViewConfig config = new AdViewConfig().setAdExtra(this.config).withAdType("ADS_VIDEO_WIDGET_PROGRESS")
                .setAdView(slot).setListener(callback.getListener());
        progressLoader.setConfig(config);
    }

    @Override
    public void onClosed() {
    }

    @Override
    public void onReady() {
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public void destroy() {
        // Teardown runs in order: ticker, countdown, pre and mid views, then play() on each slot
        // loader and on the pause loader, then the pause banner view, and finally the proxy. The
        // ticker and countdown references end up null.
        SourceKitLogger.logDebug(TAG, "mgmi admanager destory");
        if (ticker != null) {
            ticker.stop();
            ticker = null;
        }
        if (countDownView != null) {
            countDownView.stop();
            countDownView = null;
        }
        if (preAdView != null) {
            preAdView.destroy();
            preAdView = null;
        }
        if (midAdView != null) {
            midAdView.destroy();
            midAdView = null;
        }
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().play();
                }
            }
        }
        if (pauseLoader != null) {
            pauseLoader.play();
        }
        if (pauseAdView != null) {
            pauseAdView.destroy();
        }
        resetProxy();
    }

    @Override
    public void pause() {
        SourceKitLogger.logDebug(TAG, "mgmi admanager pause");
        // Only a running manager changes state: the ticker stops and a running countdown is
        // cancelled. The showing pre or mid view, the pause banner and every slot loader are
        // paused whatever the status was.
        if (status == ManagerStatus.Running) {
            ticker.pause();
            if (countDownView != null && countDownView.isCountingDown()) {
                countDownView.cancelTimer();
            }
            status = ManagerStatus.Paused;
        }
        if (preAdView != null && preAdView.isShowing()) {
            preAdView.pause();
        } else if (midAdView != null && midAdView.isShowing()) {
            midAdView.pause();
        }
        if (pauseAdView != null && pauseAdView.isShowing()) {
            pauseAdView.pause();
        }
        pauseAdLoaders();
    }

    @Override
    public void resume() {
        SourceKitLogger.logDebug(TAG, "mgmi admanager resume");
        // Mirrors pause(): the ticker restarts only from Paused, the countdown restarts only if it
        // still reports counting down, and the showing views and slot loaders resume regardless of
        // status.
        if (status == ManagerStatus.Paused) {
            ticker.start();
            if (countDownView != null && countDownView.isCountingDown()) {
                countDownView.startTimer();
            }
            status = ManagerStatus.Running;
        }
        if (preAdView != null && preAdView.isShowing()) {
            preAdView.restartTick();
        } else if (midAdView != null && midAdView.isShowing()) {
            midAdView.restartTick();
        }
        if (pauseAdView != null && pauseAdView.isShowing()) {
            pauseAdView.restartTick();
        }
        resumeAdLoaders();
    }

    @Override
    public boolean isActive() {
        // Running or Paused; the status is Idle before start().
        return status == ManagerStatus.Running || status == ManagerStatus.Paused;
    }

    @Override
    public boolean isBuffering() {
        // True once any tick with content playing has been counted since the last startAdCycle.
        if (elapsedSeconds > 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isPaused() {
        return status == ManagerStatus.Paused;
    }

    @Override
    public void skipAd() {
        // Only the pause banner is affected; this runs when the player resumes.
        if (pauseAdView != null) {
            pauseAdView.onResume();
        }
    }

    @Override
    public void onPrepared() {
        SourceKitLogger.logDebug(TAG, "onInteractStart");
    }

    public void onPaused() {
        SourceKitLogger.logDebug(TAG, "onInteractOver");
    }

    @Override
    public void resumeAdView() {
        // Tick control goes to the last started view; nothing happens before any pre or mid ad has
        // started.
        if (currentAdView != null) {
            currentAdView.restartTick();
        }
    }

    @Override
    public void pauseAdView() {
        if (currentAdView != null) {
            currentAdView.pauseTick();
        }
    }

    /**
     * stop the showing pre or mid ad and hand the playback back to the content.
     */
    @Override
    public void replay() {
        // For the pre-roll, this reports the play event, stops and destroys the view, lets content
        // start, switches slot loaders to full screen, zeros the pre durations and starts slot
        // scheduling.
        if (preAdView != null && preAdView.isShowing()) {
            preAdView.reportPlayEvent();
            preAdView.stopAd();
            preAdView.destroy();
            callback.getListener().onAdListener(AdsListener.AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().onFullScreen();
                    }
                }
            }
            preDuration = 0;
            preSkipDelay = 0;
            startAdCycle();
        } else if (midAdView != null && midAdView.isShowing()) {
            // Ends a mid break the same way as finishMidAds, except that the pending queue
            // timestamp is not refreshed.
            midAdView.reportPlayEvent();
            midAdView.stopAd();
            midAdView.onResume();
            AdsListener.AdsEventType type = AdsListener.AdsEventType.RESUME_POSITIVE_REQUESTED;
            callback.getListener().onAdListener(type, (AdInfo) null);
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().onFullScreen();
                    }
                }
            }
            midAds = null;
            midDuration = 0;
            midSkipDelay = 0;
        }
    }

    protected void startAdLoaders() {
        // Each of these passes over the slot loaders skips null slots and slots without a loader;
        // startAdLoaders runs on PAUSEPLAYER.
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().onStart();
                }
            }
        }
    }

    protected void pauseAdLoaders() {
        // Called at the end of pause(), just as resumeAdLoaders is called at the end of resume().
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().pauseAd();
                }
            }
        }
    }

    protected void detachAdLoaders() {
        // Runs on RESUMEPLAYER: each loader is detached and then skipped.
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().onDetach();
                    slot.getAdInfo().skip();
                }
            }
        }
    }

    protected void resumeAdLoaders() {
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().onResume();
                }
            }
        }
    }

    /**
     * Ends the pre-roll and hands over to content with the same steps as replay(), plus
     * callback.reportRequest() after the content start.
     */
    private void restartPreRoll() {
        //动画广告有可能mgmi_boot返回的广告数据不止一条 如果是最后一条仍然走正常流程上报start 前几条不走上报
        if (!playErrored && adSlot != null && adSlot.getListener() != null
                && adSlot.getListener().getTimeout() == 4580
                && adSlot.getListener().getResultCode() != 4590) {
            // Reached only when no play error has occurred, the listener's timeout equals 4580 and
            // its result code is not 4590.
            preAdView.reportClose();
        }
        preAdView.stopAd();
        preAdView.destroy();
        callback.getListener().onAdListener(AdsListener.AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);
        callback.reportRequest();
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().onFullScreen();
                }
            }
        }
        preDuration = 0;
        preSkipDelay = 0;
        startAdCycle();
    }

    /**
     * go next pre ad.
     */
    private void advancePreAd() {
        // The ad read before nextAd() is the one whose duration is subtracted; when either ad is
        // null, the pre-roll ends.
        AdInfo2 current = adSlot.getCurrentAd();
        AdInfo2 pre = adSlot.nextAd();
        if (pre == null || current == null) {
            restartPreRoll();
            return;
        }
        // Worked example: a 45 s total and a 20 s skip delay, after a finished 15 s ad, leave 30
        // and 5.
        preDuration -= current.getDuration();
        if (container != null) {
            container.setTotalDuration(preDuration);
        }

        preSkipDelay -= current.getDuration();
        if (container != null) {
            container.setSkipDelay(preSkipDelay);
        }
        if (callback != null) {
            callback.loadAd(pre, container.getContainer());
        }
        // When selectAd returns false, the ad is skipped by recursing, so unplayable ads are
        // passed over until one plays or the list runs out and restartPreRoll ends the pre-roll.
        if (preAdView.selectAd(pre)) {
            SourceKitLogger.logDebug(TAG, "onPreAdNext to play");
        } else {
            SourceKitLogger.logDebug(TAG, "onPreAdNext to stop");
            advancePreAd();
        }
    }

    private void advanceMidAd() {
        AdInfo2 current = (AdInfo2) midAds.get(midIndex);
        // A suspended view was waiting on the tracking cover: the suspension is lifted and the
        // same ad is tried again instead of moving on.
        if (midAdView.isSuspended()) {
            midAdView.setSuspended(false);
            if (!midAdView.selectAd(current)) {
                advanceMidAd();
            }
            return;
        }
        // Example: a three-ad break at index 2 steps to 3, which equals the size, so the break
        // ends; a null current or next ad also ends it.
        midIndex ++;
        SourceKitLogger.logDebug(TAG, "currentMidAd=" + midIndex + "size=" + midAds.size());
        if (midIndex == midAds.size()) {
            SourceKitLogger.logDebug(TAG, "onMidAdNext to play");
            finishMidAds();
            return;
        }
        AdInfo2 next = (AdInfo2)midAds.get(midIndex);
        if (next == null || current == null) {
            SourceKitLogger.logDebug(TAG, "onMidAdNext to notice play");
            finishMidAds();
            return;
        }
        SourceKitLogger.logDebug(TAG, "onMidAdNext one");
        // The remaining totals shrink by the finished ad's duration: 30 and 15, after a 10 s ad,
        // become 20 and 5.
        midDuration -= current.getDuration();
        midSkipDelay -= current.getDuration();
        if (container != null) {
            container.setTotalDuration(midDuration);
            container.setSkipDelay(midSkipDelay);
        }
        if (!midAdView.selectAd(next)) {
            advanceMidAd();
        }
    }

    /**
     * finish mid advertisements and notify listener.
     */
    private void finishMidAds() {
        // The listener is told to resume content, and slot loaders return to full screen before
        // the break state is cleared. The queue timestamp is refreshed only for breaks whose first
        // ad has tracking events, which are the breaks played from a pending queue.
        midAdView.stopAd();
        midAdView.onResume();
        if (midAds != null && midAds.size() > 0 && midAds.get(0) != null && midAds.get(0).getTrackingEvents() != null) {
            refreshQueueTimestamp();
        }
        AdsListener listener = callback.getListener();
        if (listener != null) {
            listener.onAdListener(AdsListener.AdsEventType.RESUME_POSITIVE_REQUESTED, (AdInfo) null);
        }
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().onFullScreen();
                }
            }
        }
        midAds = null;
        midDuration = 0;
        midSkipDelay = 0;
    }

    /**
     * refresh the queue timestamp to show next one.
     */
    private void refreshQueueTimestamp() {
        if (currentQueue != null) {
            currentQueue.updateTimestamp();
        }
    }

    @Override
    public boolean start() {
        // Running is set first, so pause() and resume() act on the manager even during the
        // pre-roll; the method always returns true.
        status = ManagerStatus.Running;
        // if current system free space is less then 100M, we will refuse to use proxy.
        // 如果当前广告剩余空间小于100M,那么我们将禁止使用代理.
        if (calcCacheLimit() < 100) {
            proxyEnabled = false;
        } else {
            proxyEnabled = true;
        }
        // With the proxy off, proxyControl stays null. The resolve methods then return the URL
        // unchanged, and getVideoPosition returns 0.
        initProxy(proxyEnabled);
        // The ticker starts here, but this manager's onTick only runs after startAdCycle
        // subscribes it.
        ticker.start();
        requestAd();
        return true;
    }

    public boolean isLastMidAd() {
        // True at the last index or one past it: with three ads, midIndex 2 or 3. The
        // AD_PLAY_ERROR handler uses it to send event 6 for the last mid ad.
        return midIndex == midAds.size() || midIndex == midAds.size() - 1;
    }

    @Override
    public boolean canDisplay() {
        // Refused while the pre or mid view is showing, or while any slot loader reports that it
        // is playing.
        if (currentAdView != null && currentAdView.isShowing()) {
            return false;
        }
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null && slot.getAdInfo().isPlaying()) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public boolean isAdPlaying() {
        if ((preAdView != null && preAdView.isShowing()) || (midAdView != null && midAdView.isShowing())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getVideoPosition() {
        // Returns the proxy's retry count, or 0 when there is no proxy; both report builders
        // choose the host they report from this value.
        if (proxyControl != null) {
            return proxyControl.getRetryCount();
        }
        return 0;
    }

    @Override
    public void onTick() {
        updateAdProgress();
    }

    @Override
    public void requestAd() {
        // Without a container or a model slot, content is started at once and no slot scheduling
        // begins.
        if (container != null && adSlot != null) {
            // With no pre-roll ad, the manager goes straight to content scheduling.
            if (adSlot.getCurrentAd() == null) {
                startAdCycle();
                return;
            }
            AdInfo2 ad = adSlot.getCurrentAd();
            if (preAdView == null) {
                preAdView = new PlayerViewAd(activityRef.get(),
                        container, this, ticker, "PRE_VIDEO", adSlot.getAds());
                preAdView.setAdsListener(callback.getListener());
            }
            // The total and skippable pre-roll lengths come from the model slot; a positive skip
            // delay marks the container skippable.
            preDuration = adSlot.getDurationSum();
            container.setTotalDuration(preDuration);
            preSkipDelay = adSlot.getDisplayDuration();
            container.setSkipDelay(preSkipDelay);
            if (preSkipDelay > 0) {
                container.setSkippable(true);
            } else {
                container.setSkippable(false);
            }
            currentAdView = preAdView;
            if (callback != null) {
                // The callback receives the ad before playback; START_PLAY_AD is sent only when
                // the first ad plays, and a failed first ad falls through to advancePreAd.
                callback.loadAd(ad, container.getContainer());
            }
            if (preAdView.selectAd(ad)) {
                AdsListener adsListener = callback.getListener();
                if (adsListener != null) {
                    adsListener.onAdListener(AdsListener.AdsEventType.START_PLAY_AD, (AdInfo) null);
                }
            } else {
                advancePreAd();
            }
            return;
        }
        callback.getListener().onAdListener(AdsListener.AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);
    }

    @Override
    public void onStart() {
        // Advances whichever view is showing, checking the pre view before the mid view.
        if (preAdView != null && preAdView.isShowing()) {
            advancePreAd();
        } else if (midAdView != null && midAdView.isShowing()) {
            advanceMidAd();
        }
    }

    private boolean isNotFinished(AdSlot slot) {
        return slot != null && !slot.isFinished();
    }

    @Override
    public void onDisplay(AdSlot caller) {
        // For the displaying caller, every slot with the same size type that is neither state one
        // nor enabled gets enabled and its loader played; enabled slots no longer pass
        // shouldPlayAd.
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot slot : slots) {
                if (slot != null && !slot.isStateOne() && !slot.isEnabled()
                        && slot.getSizeType() == caller.getSizeType()) {
                    slot.setEnabled(true);
                    if (slot.getAdInfo() != null) {
                        slot.getAdInfo().play();
                    }
                }
            }
        }
    }

    private void addPendingQueue(AdPlayQueue queue) {
        // The list is created on first use.
        if (pendingQueues == null) {
            pendingQueues = new ArrayList<>();
        }
        pendingQueues.add(queue);
    }

    /**
     * find the ad slot to handle at the given content second.
     */
    private AdSlot findAdToPlay(long time) {
        // Walks the view slots in order and returns the first one that is due, marking it finished
        // so the same trigger does not fire again. Any exception, such as one from a null slot
        // list, is printed and treated as nothing due.
        List<AdSlot> slots = adSlot.getAdViews();
        try {
            for (int index = 0; index < slots.size(); index++) {
                AdSlot slot = slots.get(index);
                // A floating slot is decided by shouldPlayAd.
                if (slot.getOffsetX() == 1 && shouldPlayAd(time, slot)) {
                    slot.setFinished(true);
                    return slot;
                }
                // A mid slot is requested exactly 15 seconds ahead, so offsetY 300 is requested at
                // second 285, provided playing progress has reached adSlot.getIndex().
                if (slot.getOffsetX() == 0 && !isProgressBelowIndex() && slot.getOffsetY() == 15L + time
                        && !slot.isFinished()) {
                    slot.setFinished(true);
                    return slot;
                }
                // Inside the countdown window, a five-second countdown is started and the loop
                // carries on without returning.
                if (slot.getOffsetX() == 0 && shouldStartCountDown(time, slot)) {
                    startCountDown(5);
                } else {
                    // Progress slots fire once, on the first second they are checked.
                    if (slot.getOffsetX() == 3 && isNotFinished(slot)) {
                        slot.setFinished(true);
                        return slot;
                    }
                    // At the mid slot's own second, a pending queue for that second is played if
                    // its isExpired() is true, and null is returned because playQueue has already
                    // started it.
                    if (slot.getOffsetX() == 0 && slot.getOffsetY() == time
                            && pendingQueues != null && pendingQueues.size() > 0) {
                        for (AdPlayQueue queue : pendingQueues) {
                            if (queue != null && queue.getCurrentAd().getOffsetY() == time && queue.isExpired()) {
                                playQueue(queue);
                                return null;
                            }
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void attachToIndex(ViewGroup container, int index) {
        // Attaches the progress ad, once loaded, to the given container.
        if (progressLoader != null) {
            progressLoader.attachTo(container);
        }
    }

    @Override
    public void onComplete() {
        // Toggles between paused and running, and reports which way it went as a user action.
        if (isPaused()) {
            resume();
            callback.getListener().onAdListener(AdsListener.AdsEventType.ON_RESUME_BYUSER, (AdInfo) null);
        } else {
            pause();
            callback.getListener().onAdListener(AdsListener.AdsEventType.ON_PAUSE_BYUSER, (AdInfo) null);
        }
    }

    /**
     * parse pause advertisement.
     * @param slot advertisement data.
     */
    private void parsePauseAd(com.teltenix.model.AdSlot slot) {
        List<AdInfo2> list = slot.getAds();
        SourceKitLogger.logDebug(TAG, "parsePauseAd");
        // A pause result is used only when it has ads, content is still not playing and no mid
        // break is showing.
        if (list != null && list.size() > 0 && !callback.getListener().isContentPlaying()) {
            if (midAdView != null && midAdView.isShowing()) {
                return;
            }
            // The banner view is built once, as a BaseAdView rendered by PauseBannerView over the
            // container's player; later results only replace its ads.
            if (pauseAdView == null) {
                BaseAdView cadview = new BaseAdView<>(activityRef.get(), container.getContainer(),
                        container.getAdListener());
                cadview.setRenderer(new PauseBannerView(activityRef.get()));
                cadview.setPlayer(container.getPlayer());
                pauseAdView = new HalfScreenAdView2(activityRef.get(), cadview, list);
                pauseAdView.setAdsListener(container.getAdListener());
            }
            pauseAdView.setAds(list);
        }
    }

    /**
     * play the mid ads of a pending queue.
     */
    private void playQueue(AdPlayQueue queue) {
        // Loads the queue into the mid break state, reading index as the total duration and count
        // as the skip delay, just as handleMidResult stored them, then starts the break without a
        // countdown.
        currentQueue = queue;
        midAds = queue.getItems();
        midDuration = queue.getIndex();
        midIndex = 0;
        midSkipDelay = queue.getCount();
        if (container != null) {
            if (midSkipDelay > 0) {
                container.setSkippable(true);
            } else {
                container.setSkippable(false);
            }
        }
        startCountDown(0);
    }

    /**
     * initialize proxy.
     * @param enabled flag of initializing proxy or not.
     */
    private void initProxy(boolean enabled) {
        // The proxy is started only when it is enabled and the activity is alive, with proxyPath
        // as its cache folder.
        if (enabled) {
            if (activityRef.get() == null) {
                return;
            }
            AdProxyImpl.CacheConfig config = new AdProxyImpl.CacheConfig();
            config.folder = proxyPath;
            proxyControl = new AdProxyImpl(activityRef.get(), config);
            proxyControl.startProcess();
        }
    }

    private void resetProxy() {
        // After this, both URL resolvers return their input unchanged and getVideoPosition returns
        // 0.
        if (proxyControl != null) {
            proxyControl.reset();
            proxyControl = null;
        }
    }

    @Override
    public String processUrl(String url) {
        String proxyUrl = url;
        // Unlike processSecondaryUrl, this also requires ad caching to be enabled in the config.
        if (AdConfigManager.getInstance().isUseAdCache()) {
            if (proxyControl != null && proxyEnabled) {
                proxyUrl = proxyControl.getProxyUrl(url, true);
            }
        }
        return proxyUrl;
    }

    @Override
    public String processSecondaryUrl(String url) {
        return proxyControl != null && proxyEnabled ? proxyControl.getProxyUrl(url, true) : url;
    }

    @Override
    public void onStart2() {
        // The base class handles the call first; then a showing pre-roll is paused.
        super.onStart2();
        if (preAdView != null && preAdView.isShowing()) {
            preAdView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Restarts the pre view's tick whether or not that view is showing.
        if (preAdView != null) {
            preAdView.restartTick();
        }
    }

    @Override
    public void setVolume(int volume) {
        super.setVolume(volume);
        // Volume changes reach only the showing view, checking the pre view before the mid view.
        if (preAdView != null && preAdView.isShowing()) {
            preAdView.resetState(volume);
        } else if (midAdView != null && midAdView.isShowing()) {
            midAdView.resetState(volume);
        }
    }

    @Override
    public void onEvent(int event, String desc) {
        super.onEvent(event, desc);
        // Events go to the base class first and then to the last started view.
        if (currentAdView != null) {
            currentAdView.reportEvent(event, desc);
        }
    }

    @Override
    public void onHideAd(HideAdReason reason) {
        SourceKitLogger.logDebug(TAG, "hideAdCustomer reason=" + reason);
        // Hiding for the screen plays every slot loader, the same call that destroy() and
        // CONTENT_ONEND use, and lets the pause banner resume.
        if (reason.equals(HideAdReason.HIDE_AD_REASON_SCREEN)) {
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().play();
                    }
                }
            }
            if (pauseAdView != null) {
                pauseAdView.onResume();
            }
        } else {
            reason.equals(HideAdReason.HIDE_AD_REASON_VIDEO_BAR);
        }
    }

    @Override
    public void onHideBar(HideAdReason reason) {
        reason.equals(HideAdReason.HIDE_AD_REASON_VIDEO_BAR);
    }

    @Override
    public void onNoticeControl(NoticeControlEvent event, String param) {
        SourceKitLogger.logDebug(TAG, "OnlineVideoAdManager noticeAdControl type" + event +"extra=" + param);
        if (event.equals(NoticeControlEvent.AD_PLAY_END)) {
            // When an ad ends, the showing view reports completion and the next ad is chosen, with
            // the pre-roll checked first.
            if (preAdView != null && preAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG, "callback play end pread");
                preAdView.reportComplete();
                advancePreAd();
            } else if (midAdView != null && midAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG, "callback play end mid");
                midAdView.reportComplete();
                advanceMidAd();
            }
        } else if (event.equals(NoticeControlEvent.PAUSEPLAYER)) {
            // When the player pauses, a pause ad is requested before pause(), the slot loaders are
            // started, and then the manager is paused.
            requestPauseAd(container.getContainer());
            startAdLoaders();
            pause();
        } else if (event.equals(NoticeControlEvent.RESUMEPLAYER)) {
            // When the player resumes, the pause banner and the slot loaders are released.
            skipAd();
            detachAdLoaders();
        } else if (event.equals(NoticeControlEvent.PAUSE)) {
            pause();
        } else if (event.equals(NoticeControlEvent.RESUME)) {
            resume();
        } else if (event.equals(NoticeControlEvent.AD_PLAY_FIRST_FRAME)) {
            // On the pre ad's first frame, the arguments are 8 and true when the listener timeout
            // equals 4590, 4 and true when the result code equals 4590, and 4 and false otherwise.
            if (preAdView != null && preAdView.isShowing()) {
                if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                    preAdView.onFirstFrame(8, true);
                } else if (adSlot.getListener() != null && adSlot.getListener().getResultCode() == 4590) {
                    preAdView.onFirstFrame(4, true);
                } else {
                    preAdView.onFirstFrame(4, false);
                }
            } else if (midAdView != null && midAdView.isShowing()) {
                // A suspended mid view is still behind the tracking cover, so a play report is
                // built directly, with 8 when the timeout equals 4590 and 4 otherwise.
                if (midAdView.isSuspended()) {
                    if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                        sendPlayReport(midAdView.getCurrentAd(), midAdView.getSecondaryUrl(), 8);
                    } else {
                        sendPlayReport(midAdView.getCurrentAd(), midAdView.getSecondaryUrl(), 4);
                    }
                } else {
                    if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                        midAdView.onFirstFrame(8, true);
                    } else if (adSlot.getListener() != null && adSlot.getListener().getResultCode() == 4590) {
                        midAdView.onFirstFrame(4, true);
                    } else {
                        midAdView.onFirstFrame(4, false);
                    }
                }
            }
        } else if (event.equals(NoticeControlEvent.AD_ONPAUSE)
                || event.equals(NoticeControlEvent.AD_ONRESUME)) {
            // Ad pause and resume notices go to whichever view is showing.
            if (preAdView != null && preAdView.isShowing()) {
                preAdView.onNoticeEvent(event, param);
            } else if (midAdView != null && midAdView.isShowing()) {
                midAdView.onNoticeEvent(event, param);
            }
        } else if (event.equals(NoticeControlEvent.CONTENT_ONEND)) {
            // When content ends, every slot loader is played.
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().play();
                    }
                }
            }
        }
        // Screen-mode changes are checked in a second chain; each slot loader and each showing
        // view switches mode.
        if (event.equals(NoticeControlEvent.HARLFSCREEN)) {
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().enterHalfScreen();
                    }
                }
            }
            if (pauseAdView != null && pauseAdView.isShowing()) {
                pauseAdView.enterHalfScreen();
            }
            if (preAdView != null && preAdView.isShowing()) {
                preAdView.enterHalfScreen();
            }
            if (midAdView != null && midAdView.isShowing()) {
                midAdView.enterHalfScreen();
            }
        } else if (event.equals(NoticeControlEvent.FULLSCREEN)) {
            List<AdSlot> slots = adSlot.getAdViews();
            if (slots != null && slots.size() > 0) {
                for (AdSlot slot : slots) {
                    if (slot != null && slot.getAdInfo() != null) {
                        slot.getAdInfo().enterFullScreen();
                    }
                }
            }
            if (pauseAdView != null && pauseAdView.isShowing()) {
                pauseAdView.enterFullScreen();
            }
            if (preAdView != null && preAdView.isShowing()) {
                preAdView.enterFullScreen();
            }
            if (midAdView != null && midAdView.isShowing()) {
                midAdView.enterFullScreen();
            }
        } else if (event.equals(NoticeControlEvent.AD_PLAY_ERROR)) {
            // Marks the error so that restartPreRoll will not send its close report.
            playErrored = true;
            if (preAdView != null && preAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG, "ad play error and notiey start");
                // On a pre-roll error, the status code is 8 only when the timeout equals 4590;
                // event 6 follows on the last ad, and then the next ad is tried.
                if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                    preAdView.reportStatus(param, 8);
                } else {
                    preAdView.reportStatus(param, 4);
                }
                if (adSlot.isLastAd()) {
                    preAdView.reportEvent(6, "");
                }
                advancePreAd();
            } else if (midAdView != null && midAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG, "ad play error and notiey resume");
                // On a mid error, event 6 is sent for the last ad. A suspended view sends an error
                // report, with 8 when the timeout or the result code equals 4590 and 4 otherwise,
                // and ends the whole break; otherwise the status is reported with the same codes
                // and the next ad is tried.
                if (isLastMidAd()) {
                    midAdView.reportEvent(6, "");
                }
                if (midAdView.isSuspended()) {
                    midAdView.setSuspended(false);
                    if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                        sendErrorReport(midAdView.getCurrentAd(), midAdView.getSecondaryUrl(), 8, param);
                    } else if (adSlot.getListener() != null && adSlot.getListener().getResultCode() == 4590) {
                        sendErrorReport(midAdView.getCurrentAd(), midAdView.getSecondaryUrl(), 8, param);
                    } else {
                        sendErrorReport(midAdView.getCurrentAd(), midAdView.getSecondaryUrl(), 4, param);
                    }
                    finishMidAds();
                } else {
                    if (adSlot.getListener() != null && adSlot.getListener().getTimeout() == 4590) {
                        midAdView.reportStatus(param, 8);
                    } else if (adSlot.getListener() != null && adSlot.getListener().getResultCode() == 4590) {
                        midAdView.reportStatus(param, 8);
                    } else {
                        midAdView.reportStatus(param, 4);
                    }
                    advanceMidAd();
                }
            }
        }
    }

    public void reportErrors(AdInfo2 adInfo2, String code, String url, String msg) {
        // Needs an ad with at least one custom event URL and a live activity. Each template has
        // its placeholders filled: the code as is, the message and URL URL-encoded, and the text
        // null for any null value, so code=[ERRORCODE] with code 400 becomes code=400. All the
        // filled URLs are sent in one call.
        if (adInfo2 != null && activityRef.get() != null && adInfo2.getCustomEvents() != null && adInfo2.getCustomEvents().size() > 0) {
            List<String> url1 = adInfo2.getCustomEvents();
            List<String> url2 = new ArrayList<>();
            for (String url3 : url1) {
                SourceKitLogger.logDebug("mgmi", "reportErrors url=" + url3);
                url2.add(url3.replace("[ERRORCODE]", code == null ? "null" : code)
                        .replace("[ERRORMSG]", msg == null ? "null" : StringUtils.urlEncode(msg))
                        .replace("[ERRORURL]", url == null ? "null" : StringUtils.urlEncode(url))
                );
            }

            AdsRequestManager.getInstance(activityRef.get()).getReportDelegate().reportUrls(url2);
        }
    }

    private void sendPlayReport(AdInfo2 adInfo2, String url, int event) {
        // Needs a live activity and a non-null URL. The report starts from the configured CDN URL;
        // UrlBuilder receives the ad URL when getVideoPosition is 0, a fixed host string when it
        // is 2 and local_file when it is 3, and for any other value only the appended fields
        // follow.
        if (activityRef.get() == null || url == null) {
            return;
        }
        int retryCount = getVideoPosition();
        Context context = activityRef.get().getApplicationContext();
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        if (retryCount == 0) {
            UrlBuilder.build(builder, 0, 0, url,
                    3, event, null, context);
        } else if (retryCount == 2) {
            UrlBuilder.build(builder, 0, 0, "127.0.0.1",
                    3, event, null, context);
        } else if (retryCount == 3) {
            UrlBuilder.build(builder, 0, 0, "local_file",
                    3, event, null, context);
        }
        // A fresh uuid, z=1, the landing page type and the placeholder key are appended, and the
        // single URL is sent through the report delegate.
        builder.append("&suuid=").append(SdkHelper.generateUuid());
        builder.append("&z=").append("1");
        builder.append("&from=").append(LandingReporter.getInstance().getPageType());
        builder.append("&vid=").append(SdkHelper.getPlaceholderKey());
        List<String> url2 = new ArrayList<String>();
        url2.add(builder.toString());
        AdsRequestManager.getInstance(context).getReportDelegate().reportUrls(url2);
    }

    private void sendErrorReport(AdInfo2 adInfo2, String url, int event, String msg) {
        if (activityRef.get() == null || url == null) {
            return;
        }
        // Uses the same host choice as sendPlayReport, with the error message passed to
        // UrlBuilder; for 0, 2 and 3 the custom error URLs are also filled with code 400 and the
        // matching host, while for other values they are not sent.
        int retryCount = getVideoPosition();
        Context context = activityRef.get().getApplicationContext();
        StringBuilder builder = new StringBuilder();
        builder.append(AdConfigManager.getInstance().getCdnUrl());
        if (retryCount == 0) {
            UrlBuilder.build(builder, 300000, -1, url,
                    3, event, msg, context);
            reportErrors(adInfo2, "400", url, msg);
        } else if (retryCount == 2) {
            UrlBuilder.build(builder, 300000, -1, "127.0.0.1",
                    3, event, msg, context);
            reportErrors(adInfo2, "400", "127.0.0.1", msg);
        } else if (retryCount == 3) {
            UrlBuilder.build(builder, 300000, -1, "local_file",
                    3, event, msg, context);
            reportErrors(adInfo2, "400", "local_file", msg);
        }
        builder.append("&suuid=").append(SdkHelper.generateUuid());
        builder.append("&z=").append("1");
        builder.append("&from=").append(LandingReporter.getInstance().getPageType());
        builder.append("&vid=").append(SdkHelper.getPlaceholderKey());
        List<String> url2 = new ArrayList<String>();
        url2.add(builder.toString());
        AdsRequestManager.getInstance(context).getReportDelegate().reportUrls(url2);
    }

    /**
     * show the mid ad countdown, or play the mid ads at once.
     * @param delay countdown is shown when greater than zero.
     */
    private void startCountDown(int delay) {
        // The countdown view is created once and plays the mid break when it finishes; while a
        // countdown is running, this call does nothing.
        if (countDownView == null) {
            countDownView = new CountDownView(activityRef.get(), this.container.getContainer()) {
                @Override
                public void onFinish() {
                    playMidAd();
                }
            };
        }
        if (countDownView.isCountingDown()) {
            return;
        }
        List<AdSlot> slots = adSlot.getAdViews();
        if (slots != null && slots.size() > 0) {
            for (AdSlot slot : slots) {
                if (slot != null && slot.getAdInfo() != null) {
                    slot.getAdInfo().pause2();
                    slot.getAdInfo().onStart();
                }
            }
        }
        if (pauseAdView != null) {
            pauseAdView.onResume();
        }
        // The countdown is visible only when the first mid ad has no tracking events, so a queued
        // break starts without showing it.
        if (midAds != null && midAds.size() > 0 && midAds.get(0) != null && midAds.get(0).getTrackingEvents() != null) {
            countDownView.setVisible(false);
        } else {
            countDownView.setVisible(true);
        }
        // delay only chooses the branch: any positive value runs a five-second countdown, such as
        // the 5 passed by findAdToPlay, while the 0 from playQueue plays the break at once.
        if (delay > 0) {
            countDownView.start(5);
        } else {
            playMidAd();
        }
    }

    /**
     * Idle at construction, Running after start(), and Paused while the manager is paused.
     */
    public enum ManagerStatus {
        Running,
        Paused,
        Idle
    }
}
