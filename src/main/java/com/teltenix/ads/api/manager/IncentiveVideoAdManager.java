/*
 * Plays a sequence of video ads from an ad schedule through one reusable ad view, tracking the
 * remaining total duration and skip delay and moving to the next ad when one ends, fails or cannot
 * be shown. start() marks the manager running, uses free storage to decide whether to start a
 * local caching proxy, starts the tick timer and calls requestAd(), which builds the view and
 * plays the current ad. Notice-control events from the player are passed into the view and into
 * playNextAd(). When the schedule runs out, restartAd() tears the view down and notifies the
 * listener. pause() and resume() switch status between Running and Paused, and destroy() stops the
 * timer, the view and the proxy.
 */
package com.teltenix.ads.api.manager;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.ViewGroup;

import android.os.Environment;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StorageUtils;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AdsListener.AdsEventType;
import com.teltenix.ads.api.HideAdReason;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.adview.CountDownView;
import com.teltenix.ads.api.adview.PlayerViewAd;
import com.teltenix.ads.api.adview.SingleAdView;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdSlot;
import com.teltenix.net.AdsRequestManager;
import com.teltenix.proxy.ProxyControl;
import com.teltenix.proxy.config.AdProxyImpl;
import com.teltenix.tracking.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class IncentiveVideoAdManager extends BaseAdManager implements TickTimer.TickListener, PlayerViewAd.PlayerViewAdCallback {

    public static final String TAG = "IncentiveVideoAdManager";
    /**
     * Remaining total duration of the scheduled ads; requestAd sets it from the schedule's
     * duration sum and playNextAd reduces it by each finished ad's duration.
     */
    public int adCount = 0;
    /**
     * Remaining skip delay; it is set from the schedule's display duration and reduced alongside
     * adCount, and a positive value at request time makes the container skippable.
     */
    public int adTime = 0;
    /**
     * Free-storage threshold in megabytes; the caching proxy is started only when the computed
     * limit reaches this value.
     */
    public static final int MIN_CACHE_MB = 100;

    /**
     * Starts as Idle; start() sets Running, and pause and resume only switch between Running and
     * Paused.
     */
    public ManagerStatus status = ManagerStatus.Idle;

    public CountDownView player = null;
    public SingleAdView preAdView;
    /**
     * Held weakly, so get() can return null after the activity is collected; the methods that need
     * a live activity check for this first.
     */
    public WeakReference<Activity> activityRef;
    public PlayerBaseContainer adInfo;
    public AdSlot adSchedule;
    public TickTimer timer;
    public String proxyPath;
    public ProxyControl proxyServer;
    public boolean useProxy;
    /**
     * The view that onEvent, resumeAdView and pauseAdView forward to; requestAd points it at
     * preAdView.
     */
    public SingleAdView activeAdView;
    /**
     * Set on any ad play error and never cleared in this class; while it is set, restartAd skips
     * its close report.
     */
    public boolean playError = false;

    public enum ManagerStatus
    {
        Running,
        Paused,
        Idle
    }
    public IncentiveVideoAdManager(@NonNull Activity activity, AdSlot AdSlot, PlayerBaseContainer AdInfo, AdsViewBase callback, AdRequest config) {
        super(config, callback);
        this.activityRef = new WeakReference<Activity>(activity);
        this.adInfo = AdInfo;
        this.timer = new TickTimer(100);
        this.adSchedule = AdSlot;
        // Proxy cache folder under the app's default cache directory, resolved while the activity
        // passed in is certainly alive.
        proxyPath = StorageUtils.getDefaultCacheDir(activityRef.get()).getAbsolutePath()+ "/proxy/ad";
    }

    /**
     * The current ad is read before nextAd() is called, so its duration, not the next ad's, is
     * subtracted. If either ad is null the schedule counts as finished and restartAd runs. For
     * example, adCount 30 with a current ad of 10 gives the container a total of 20. If the view
     * cannot select the next ad, the method calls itself to try the one after, and this ends at
     * restartAd once the schedule returns null.
     */
    private void playNextAd(){
        AdInfo2 cruAd = adSchedule.getCurrentAd();
        AdInfo2 nextAd = adSchedule.nextAd();
        if(nextAd == null || cruAd == null)
        {
            restartAd();
            return;
        }

        adCount -= cruAd.getDuration();
        if(adInfo != null)
            adInfo.setTotalDuration(adCount);
        adTime -= cruAd.getDuration();
        if(adInfo != null)
            adInfo.setSkipDelay(adTime);
        if(callback != null)
            callback.loadAd(nextAd,adInfo.getContainer());
        boolean isSuccess = preAdView.selectAd(nextAd);

        if(!isSuccess){
            SourceKitLogger.logDebug(TAG,"onPreAdNext to stop");
            playNextAd();
        }else {
            SourceKitLogger.logDebug(TAG,"onPreAdNext to play");
        }
    }

    private void releaseProxy() {
        if (proxyServer != null) {
            proxyServer.reset();
            proxyServer = null;
        }
    }

    /**
     * Returns MIN_CACHE_MB when at least that much is free, checking external storage if it is
     * mounted and the data directory otherwise; if less is free it returns half the free space, so
     * 60 MB free gives 30. start() only compares the result with MIN_CACHE_MB.
     */
    private int computeCacheLimit() {
        int nCacheMb = MIN_CACHE_MB;
        if (StorageUtils.isExternalMounted()) {
            long lTotalMb = StorageUtils.getAvailableBytes(Environment.getExternalStorageDirectory().getPath()) / 1024 / 1024;
            if (lTotalMb < MIN_CACHE_MB) {
                nCacheMb = (int) (lTotalMb / 2);
            }
        } else {
            long lTotalMb = StorageUtils.getAvailableBytes(Environment.getDataDirectory().getPath()) / 1024 / 1024;
            if (lTotalMb < MIN_CACHE_MB) {
                nCacheMb = (int) (lTotalMb / 2);
            }
        }
        return nCacheMb;
    }

    @Override
    public boolean isPaused() {
        return status == ManagerStatus.Paused;
    }

    /**
     * Runs when the schedule has no next ad. The close report is sent only if no play error
     * occurred and the listener's timeout and play type match the fixed constants. After that the
     * view is stopped and destroyed, the listener gets START_POSITIVE_REQUESTED, a request report
     * is sent, each slot's ad info gets onFullScreen, and both counters go back to zero.
     */
    private void restartAd(){

        if(!playError && adSchedule != null){
            if(adSchedule.getListener() != null && adSchedule.getListener().getTimeout() == 4580){
                if(adSchedule.getListener().getPlayType() != 4590){
                    preAdView.reportClose();
                }
            }
        }
        preAdView.stopAd();
        preAdView.destroy();
        callback.getListener().onAdListener(AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);
        callback.reportRequest();

        List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
        if(list != null){
            for(com.teltenix.ads.api.adview.AdSlot slot : list){
                if(slot != null && slot.getAdInfo() != null){
                    slot.getAdInfo().onFullScreen();
                }
            }
        }
        this.adCount = 0;
        this.adTime = 0;
        this.isSupported();
    }

    /**
     * Acts only while the view is showing: it reports the play event, stops and destroys the view,
     * then sends CLOSE_AD; the preAdView reference itself stays non-null.
     */
    @Override
    public void onAdClosed() {
        if(preAdView != null && preAdView.isShowing()){
            preAdView.reportPlayEvent();
            preAdView.stopAd();
            preAdView.destroy();
            callback.getListener().onAdListener(AdsEventType.CLOSE_AD, (AdInfo) null);
        }
    }

    @Override
    public void onNoticeControl(NoticeControlEvent type, String param) {
        // Events pass through two separate chains. The first handles ad play end, pause and
        // resume, first frame, ad pause and resume, and content end. The second is checked
        // afterwards and handles half-screen, full-screen and play errors.
        SourceKitLogger.logDebug(TAG,"OnlineVideoAdManager noticeAdControl type" + type + "extra=" + param);
        if(type.equals(NoticeControlEvent.AD_PLAY_END)){
            // A play-end event counts only while the view is showing; completion is reported and
            // the schedule moves on.
            if(preAdView != null && preAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG,"callback play end pread");
                preAdView.reportComplete();
                playNextAd();
            }

        }
        else if(type.equals(NoticeControlEvent.PAUSEPLAYER) || type.equals(NoticeControlEvent.RESUMEPLAYER)){
            // player pause/resume needs no handling here
        }

        else if(type.equals(NoticeControlEvent.PAUSE)){
            pause();
        }

        else if(type.equals(NoticeControlEvent.RESUME)){
            resume();
        }
        else if (type.equals(NoticeControlEvent.AD_PLAY_FIRST_FRAME)){
            if(preAdView != null && preAdView.isShowing()){
                // The first-frame call gets 8 or 4 and a flag, chosen by comparing the listener's
                // timeout and play type with fixed constants; with no listener it gets 4 and
                // false.
                if(adSchedule.getListener() != null && adSchedule.getListener().getTimeout() == 4590){
                    preAdView.onFirstFrame(8, true);
                }else if(adSchedule.getListener() != null && adSchedule.getListener().getPlayType() == 4590){
                    preAdView.onFirstFrame(4, true);
                }else {
                    preAdView.onFirstFrame(4, false);
                }

            }
        }
        else if(type.equals(NoticeControlEvent.AD_ONPAUSE) || type.equals(NoticeControlEvent.AD_ONRESUME)){
            if(preAdView != null && preAdView.isShowing())
                preAdView.onNoticeEvent(type, param);
        }
        else if(type.equals(NoticeControlEvent.CONTENT_ONEND)){
            // When the main content ends, each slot's ad info is told to play.
            List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
            if(list != null && list.size() > 0){
                for(com.teltenix.ads.api.adview.AdSlot slot : list){
                    if(slot != null && slot.getAdInfo() != null){
                        slot.getAdInfo().play();
                    }
                }
            }
        }

        if(type.equals(NoticeControlEvent.HARLFSCREEN)){
            List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
            if(list != null && list.size() > 0){
                for(com.teltenix.ads.api.adview.AdSlot slot : list){
                    if(slot != null && slot.getAdInfo() != null){
                        slot.getAdInfo().enterHalfScreen();
                    }
                }
            }
            if(preAdView != null && preAdView.isShowing()){
                preAdView.enterHalfScreen();
            }
        }
        else if(type.equals(NoticeControlEvent.FULLSCREEN)){
            List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
            if(list != null && list.size() > 0){
                for(com.teltenix.ads.api.adview.AdSlot slot : list){
                    if(slot != null && slot.getAdInfo() != null){
                        slot.getAdInfo().enterFullScreen();
                    }
                }
            }
            if(preAdView != null && preAdView.isShowing()){
                preAdView.enterFullScreen();
            }
        }
        else if(type.equals(NoticeControlEvent.AD_PLAY_ERROR)){
            // Recorded before the showing check, so restartAd skips its close report whether or
            // not the view was visible.
            playError = true;
            if(preAdView != null && preAdView.isShowing()) {
                SourceKitLogger.logDebug(TAG,"ad play error and notiey start");
                if(adSchedule.getListener() != null && adSchedule.getListener().getTimeout() == 4590){
                    preAdView.reportStatus(param,8);
                }else {
                    preAdView.reportStatus(param,4);
                }
                // On the last ad, event id 6 is reported before advancing, and the advance then
                // reaches restartAd.
                if(adSchedule.isLastAd()){
                    preAdView.reportEvent(6, "");
                }
                playNextAd();
            }
        }
    }

    /**
     * Moves to the next ad, but only while the view is showing.
     */
    @Override
    public void onStart() {
        if(preAdView != null && preAdView.isShowing()) {
            playNextAd();
        }
    }

    /**
     * Returns the proxy's retry count, or 0 when no proxy was started.
     */
    @Override
    public int getVideoPosition() {
        if (proxyServer != null) {
            return proxyServer.getRetryCount();
        }
        return 0;
    }

    /**
     * Toggles the pause state: a paused manager resumes and sends ON_RESUME_BYUSER, and any other
     * manager pauses and sends ON_PAUSE_BYUSER.
     */
    @Override
    public void onComplete() {
        if(isPaused()){
            this.resume();
            callback.getListener().onAdListener(AdsEventType.ON_RESUME_BYUSER, (AdInfo) null);

        }else {
            this.pause();
            callback.getListener().onAdListener(AdsEventType.ON_PAUSE_BYUSER, (AdInfo) null);
        }
    }

    @Override
    public boolean start() {

        status = ManagerStatus.Running;
        // For example, 60 MB free gives a limit of 30, so useProxy is false and startProxy does
        // nothing; 500 MB free gives 100, and the proxy starts.
        int limit = computeCacheLimit();
        if(limit < MIN_CACHE_MB)
            useProxy = false;
        else
            useProxy = true;
        startProxy(useProxy);
        // The timer starts before requestAd, because the view built there is handed this timer.
        timer.start();
        this.requestAd();
        return true;
    }

    /**
     * The timer and countdown stop only when status is Running, so a second call leaves status
     * unchanged; a showing view is paused either way.
     */
    @Override
    public void pause(){
        SourceKitLogger.logDebug(TAG,"mgmi admanager pause");
        if(status == ManagerStatus.Running)
        {
            timer.pause();
            if(this.player != null)
            {
                if (player.isCountingDown()) {
                    player.cancelTimer();
                }
            }
            status = ManagerStatus.Paused;
        }
        if(preAdView != null && preAdView.isShowing())
            preAdView.pause();
    }

    /**
     * Mirrors pause: only from Paused are the timer and a running countdown restarted, while a
     * showing view always gets restartTick.
     */
    @Override
    public void resume() {
        SourceKitLogger.logDebug(TAG,"mgmi admanager resume");
        if(status == ManagerStatus.Paused)
        {
            timer.start();
            if(this.player != null)
            {
                if (player.isCountingDown()) {
                    player.startTimer();
                }
            }
            status = ManagerStatus.Running;
        }
        if(preAdView != null && preAdView.isShowing())
            preAdView.restartTick();
    }

    /**
     * The timer, countdown player and view are stopped and set to null, each slot's ad info is
     * told to play, and the proxy is released last. Status is not changed, so isActive still
     * reflects the last state.
     */
    @Override
    public void destroy() {
        SourceKitLogger.logDebug(TAG,"mgmi admanager destory");
        if(this.timer != null)
        {
            this.timer.stop();
            this.timer = null;
        }

        if(this.player != null)
        {
            this.player.stop();

            this.player = null;
        }


        if (preAdView != null) {
            preAdView.destroy();
            preAdView = null;
        }

        List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
        if(list != null && list.size() > 0){
            for(com.teltenix.ads.api.adview.AdSlot slot : list){
                if(slot != null && slot.getAdInfo() != null){
                    slot.getAdInfo().play();
                }
            }
        }
        releaseProxy();
    }

    @Override
    public boolean isAdPlaying() {
        return preAdView != null && preAdView.isShowing();
    }

    @Override
    public void resumeAdView() {
        if (activeAdView != null) {
           activeAdView.pauseView();
        }
    }

    @Override
    public void pauseAdView() {
        if (activeAdView != null) {
            activeAdView.stopView();
        }
    }

    @Override
    public boolean isSupported() {
        return false;
    }

    @Override
    public boolean isBuffering() {
        return false;
    }

    @Override
    public void onReady() {

    }

    /**
     * Without a container or a schedule the listener gets START_POSITIVE_REQUESTED at once; with
     * no current ad the method returns without notifying anyone.
     */
    @Override
    public void requestAd() {
        if(adInfo == null || this.adSchedule == null)
        {
            callback.getListener().onAdListener(AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);
            return;
        }

        if(this.adSchedule.getCurrentAd() == null)
        {
            this.isSupported();
            return;
        }


        AdInfo2 curAd = this.adSchedule.getCurrentAd();

        // The view is created once and reused for later ads; it shares this manager's timer and
        // the schedule's ad list.
        if(preAdView == null){
            preAdView = new SingleAdView(activityRef.get(), adInfo, this, this.timer, "PRE_VIDEO", this.adSchedule.getAds());
            preAdView.setAdsListener(callback.getListener());
        }

        // adCount takes the schedule's duration sum and adTime takes its display duration; a
        // display duration of 0 or less makes the container non-skippable.
        adCount = adSchedule.getDurationSum();
        adInfo.setTotalDuration(adCount);
        adTime = adSchedule.getDisplayDuration();
        adInfo.setSkipDelay(adTime);
        if(adTime > 0){
            adInfo.setSkippable(true);
        }else {
            adInfo.setSkippable(false);
        }
        activeAdView = preAdView;

        if(callback != null) {
            callback.loadAd(curAd,adInfo.getContainer());
        }
        // If the view cannot show the current ad, the schedule advances instead of sending
        // START_PLAY_AD.
        boolean isSupport = preAdView.selectAd(curAd);
        if(isSupport) {
            AdsListener listener = callback.getListener();
            if (listener != null) {
                listener.onAdListener(AdsEventType.START_PLAY_AD, (AdInfo) null);
            }
        }
        else {
            playNextAd();
        }
    }


    /**
     * Acts only while the view is showing. It reports the play event, tears down the view, sends
     * START_POSITIVE_REQUESTED, calls onFullScreen on each slot and zeroes both counters, as
     * restartAd does but without the close report or the request report.
     */
    @Override
    public void replay(){
        if(preAdView != null && preAdView.isShowing()){
            preAdView.reportPlayEvent();
            preAdView.stopAd();
            preAdView.destroy();
            callback.getListener().onAdListener(AdsEventType.START_POSITIVE_REQUESTED, (AdInfo) null);

            List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
            if(list != null && list.size() > 0){
                for(com.teltenix.ads.api.adview.AdSlot slot : list){
                    if(slot != null && slot.getAdInfo() != null){
                        slot.getAdInfo().onFullScreen();
                    }
                }
            }
            this.adCount = 0;
            this.adTime = 0;
            this.isSupported();
        }
    }

    /**
     * Pauses the view if it is showing.
     */
    @Override
    public void onStart2() {
        super.onStart2();
        if(preAdView != null && preAdView.isShowing()){
            preAdView.pause();
        }
    }

    /**
     * Calls restartTick on the view whenever one exists, whether or not it is showing.
     */
    @Override
    public void onStop() {
        super.onStop();
        if(preAdView != null){
            preAdView.restartTick();
        }
    }

    /**
     * True once start() has run, since nothing in this class sets status back to Idle.
     */
    @Override
    public boolean isActive() {
        return status == ManagerStatus.Running || status == ManagerStatus.Paused;
    }

    @Override
    public void onTick() {

    }

    /**
     * Sends the URL through the proxy whenever the proxy is running; unlike processUrl, it ignores
     * the global ad-cache setting.
     */
    @Override
    public String processSecondaryUrl(String url) {

        if (proxyServer != null && useProxy) {
            url = proxyServer.getProxyUrl(url, true);
        }
        return url;
    }

    @Override
    public void onHideBar(HideAdReason reason)
    {
        if (reason.equals(HideAdReason.HIDE_AD_REASON_VIDEO_BAR))
        {

        }
    }

    /**
     * Sends nothing unless the ad has custom event URLs and the activity is still alive. In each
     * template, [ERRORCODE] is inserted as is, while [ERRORMSG] and [ERRORURL] are URL-encoded,
     * and a null value becomes the text "null". For example, "code=[ERRORCODE]&u=[ERRORURL]" with
     * code 402 and no URL becomes "code=402&u=null". All the rewritten URLs go out in one
     * reportUrls call.
     */
    public void reportErrors(AdInfo2 adinfo, String errorCode, String errorUrl, String errorMsg) {
        if(adinfo != null && this.activityRef.get() != null && adinfo.getCustomEvents() != null && adinfo.getCustomEvents().size() > 0){
            List<String> list = adinfo.getCustomEvents();
            List<String> sendLog = new ArrayList<>();
            for(String s : list){
                SourceKitLogger.logDebug("mgmi","reportErrors url=" + s);
                String encodedUrl = "null";
                String replaceStr = s.replace("[ERRORCODE]", errorCode == null ? "null" : errorCode)
                        .replace("[ERRORMSG]", errorMsg == null ? "null" : StringUtils.urlEncode(errorMsg));
                if (errorUrl != null)
                    encodedUrl = StringUtils.urlEncode(errorUrl);
                sendLog.add(replaceStr.replace("[ERRORURL]", encodedUrl));
            }
            AdsRequestManager.getInstance(activityRef.get()).getReportDelegate().reportUrls(sendLog);
        }
    }

    /**
     * Only the screen reason has an effect, telling every slot's ad info to play.
     */
    @Override
    public void onHideAd(HideAdReason reason) {
        SourceKitLogger.logDebug(TAG,"hideAdCustomer reason=" + reason);
        if (reason.equals(HideAdReason.HIDE_AD_REASON_SCREEN))
        {
            List<com.teltenix.ads.api.adview.AdSlot> list = adSchedule.getAdViews();
            if(list != null && list.size() > 0){
                for(com.teltenix.ads.api.adview.AdSlot slot : list){
                    if(slot != null && slot.getAdInfo() != null){
                        slot.getAdInfo().play();
                    }
                }
            }
        }
        else if (reason.equals(HideAdReason.HIDE_AD_REASON_VIDEO_BAR))
        {

        }
    }

    /**
     * Passes the new volume to the view through resetState if it is showing.
     */
    @Override
    public void setVolume(int nVolume) {
        super.setVolume(nVolume);
        if(preAdView != null && preAdView.isShowing()){
            preAdView.resetState(nVolume);
        }
    }

    /**
     * Starts the caching proxy only when it is requested and the activity is alive; otherwise
     * proxyServer stays null and no URL rewriting happens.
     */
    private void startProxy(boolean success) {
        if (success && activityRef.get() != null) {
            AdProxyImpl.CacheConfig cfg = new AdProxyImpl.CacheConfig();
            cfg.folder = proxyPath;
            proxyServer = new AdProxyImpl(activityRef.get(), cfg);
            proxyServer.startProcess();
        }
    }

    /**
     * The URL is proxied only when the global ad-cache setting is on, a proxy was started and
     * useProxy is set; otherwise it is returned unchanged.
     */
    @Override
    public String processUrl(String url) {

        if (AdConfigManager.getInstance().isUseAdCache() && proxyServer != null && useProxy) {
            url = proxyServer.getProxyUrl(url, true);
        }

        return url;
    }

    /**
     * Passes every event to the active view after the base class's empty handler.
     */
    @Override
    public void onEvent(int nEventID, String param) {
        super.onEvent(nEventID, param);
        if(activeAdView != null){
            activeAdView.reportEvent(nEventID,param);
        }
    }

    @Override
    public void attachToIndex(ViewGroup container, int adIndex) {
    }
}
