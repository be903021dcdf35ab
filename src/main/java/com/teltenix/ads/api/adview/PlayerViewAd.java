/*
 * Plays a video ad inside a PlayerBaseContainer and reports its lifecycle, click, mute and
 * fullscreen events through the inherited reporter. selectAd picks the first non-null media file
 * of an AdInfo2, connects or refreshes the container, and requests display. onStart then sends
 * that file's URL to the container, or setAds sends a material name instead. Each URL passes
 * through the callback, and playUrl registers the view with the shared TickTimer so each tick
 * pushes progress to the container. currentAd, currentItem, secondaryUrl, suspended and
 * hasTargetUrl are shared across these paths, so selectAd must run before onStart.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.DeeplinkUtils;
import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.AdMaterial;
import com.teltenix.model.MediaFile;
import com.teltenix.reporter.ReportBuilder;
import com.teltenix.reporter.ReportUrlSender;

import java.util.List;

/**
 * Uses AdInfo2 as the ad model and PlayerBaseContainer as the delegate, and receives callbacks
 * both from the TickTimer and from the container as its player listener.
 */
public class PlayerViewAd extends BaseAdView<AdInfo2,PlayerBaseContainer> implements TickTimer.TickListener, PlayerBaseContainer.PlayerListener {
    public static final String TAG10 = "PlayerView";
    /**
     * Set only by selectAd to the first non-null media file; onStart reads its URL without a null
     * check, so a successful selectAd must come first.
     */
    public MediaFile currentItem;
    /**
     * Set by setAds and cleared by release; while it is non-null, loadUrl routes every URL through
     * processSecondaryUrl instead of processUrl.
     */
    public String secondaryUrl;
    /**
     * Recomputed on each successful selectAd from the chosen file's click-through; together with
     * suspended it decides shouldShowDetail.
     */
    public boolean hasTargetUrl = false;
    public PlayerViewAdCallback callback;
    public TickTimer scheduler;
    /**
     * While true, reportComplete skips the fullscreen report and shouldShowDetail returns false.
     */
    public boolean suspended;

    public boolean loaded;
    /**
     * Sent with every URL in playUrl and compared in onFirstFrame via equals, so it must be
     * non-null before the first frame arrives.
     */
    public String sourceType;

    public PlayerViewAd(Context context, PlayerBaseContainer adDelegate, PlayerViewAdCallback callback, TickTimer scheduler, String sourceType, @NonNull List<AdInfo2> ads) {
        super(context, adDelegate, ads);
        this.callback = callback;
        this.scheduler = scheduler;
        // Without a container here, setAdDelegateRef must be called later so that player callbacks
        // reach this view.
        if (adDelegate != null) {
            adDelegate.setPlayerListener(this);
        }

        // onReady fires before sourceType and the flags below are assigned, so the callback must
        // not rely on them yet.
        if (this.callback != null) {
            this.callback.onReady();
        }

        suspended = false;
        loaded = false;
        this.sourceType = sourceType;
    }

    /**
     * Builds an enabled report through buildReport, attaches the current view, and sends it as the
     * ad start; both reportComplete and reportStatus end with this call.
     */
    private void reportExpose2() {
        if (currentAd != null && reporter != null) {
            SourceKitLogger.logDebug(TAG10, "base ad view onExpose");
            ReportBuilder builder = buildReport(currentAd);
            builder.setView(getView());
            reporter.reportAdStart(currentAd, builder);
        }
    }

    private void reportStart() {
        if (ads != null && reporter != null)
            reporter.reportAdShow(currentAd);
    }

    /**
     * With no callback the URL is played unchanged; otherwise, for example after setAds has stored
     * a name, processSecondaryUrl rewrites it before playUrl.
     */
    private void loadUrl(final String url) {
        String realUrl = url;
        if (callback != null) {
            if (secondaryUrl != null) {
                realUrl = callback.processSecondaryUrl(url);
            } else {
                realUrl = callback.processUrl(url);
            }
        }

        playUrl(realUrl);
    }

    @Override
    public void enterHalfScreen() {
        if (adDelegate != null)
            adDelegate.onNoticeEvent(NoticeControlEvent.HARLFSCREEN, null);
    }

    @Override
    public void enterFullScreen() {
        if (adDelegate != null)
            adDelegate.onNoticeEvent(NoticeControlEvent.FULLSCREEN, null);
    }


    @Override
    public String getAdText() {
        return (currentAd != null && currentAd.getExtension() != null) ? currentAd.getExtension().getExtensionData() : null;
    }



    /**
     * Both pause and stop call the same delegate toggle, using getAdDelegate without a null check,
     * so a container must be attached.
     */
    public void pauseView() {
        getAdDelegate().onVoiceToggle();
    }
    public void stopView() {
        getAdDelegate().onVoiceToggle();
    }
    public boolean isSuspended() {
        return suspended;
    }

    public String getSecondaryUrl() {
        return secondaryUrl;
    }

    @Override
    public void onVolumeChanged() {
        if (callback != null)
            callback.onComplete();
    }

    /**
     * Same as reportEvent(9, ""): a lost-ad report carrying the container's elapsed seconds (0
     * without a container) and its screen mode.
     */
    public void reportPlayEvent(){
        int duration = adDelegate != null ? (adDelegate.getElapsedSeconds()) : 0;
        if(currentAd != null && reporter != null){
            ReportBuilder builder = new ReportBuilder();
            if(adDelegate != null)
                builder.setUrl(adDelegate.getScreenMode());
            reporter.reportAdLost(currentAd, 9, "", duration, builder);
        }
    }

    /**
     * The fullscreen report is sent only when not suspended, but the expose report at the end goes
     * out either way.
     */
    public void reportComplete() {
        boolean tracking = currentItem != null && !TextUtils.isEmpty(currentItem.getUrl());

        if (currentAd != null && reporter != null && !suspended) {
            ReportBuilder builder = new ReportBuilder();
            if(adDelegate != null)
                builder.setUrl(adDelegate.getScreenMode());
            reporter.reportAdFullscreen(currentAd, builder);
        }
        reportExpose2();
    }

    @Override
    public String getDescription(){
        return currentAd != null ? currentAd.getAdSystem() : null;
    }

    public void reportClose() {
        if (currentAd != null && reporter != null)
            reporter.reportAdClosed(currentAd);
    }

    public void resumeAd() {
        if (adDelegate != null) {
            adDelegate.connect();
        }
    }

    /**
     * Clearing secondaryUrl makes the next loadUrl use processUrl again.
     */
    public void release() {
        if (adDelegate != null) {
            adDelegate.disconnect();
        }
        secondaryUrl = null;
    }

    /**
     * Both stopAd and closeAd end by stopping the tick, which removes this view from the
     * scheduler.
     */
    public void stopAd() {
        if (adDelegate != null) {
            adDelegate.stopPlayback();
        }
        stopTick();
    }

    public void closeAd() {
        if (adDelegate != null) {
            adDelegate.startPlayback();
        }
        stopTick();
    }

    /**
     * On a mobile network playback is paused first; the tick listener is re-added in every case.
     * restartTick routes here.
     */
    public void onVisibilityChanged() {
        if (NetworkUtils.isMobileNetwork(getActivity())) {
            if (adDelegate != null)
                adDelegate.pausePlayback();
        }

        startTick();
    }

    @Override
    public boolean shouldShowDetail() {
        return !suspended && (hasTargetUrl);
    }

    /**
     * Sends all fullscreen URLs through the reporter, then the type "1" list, or the type "3" list
     * when "1" is empty, directly with the ad's validity flag.
     */
    @Override
    public void onFullScreenRequested() {
        if (currentAd != null && reporter != null)
            reporter.reportUrls(currentAd.getFullscreenUrls());

        if (currentAd != null) {
            List<String> fullScreenList = currentAd.getFullscreenUrls("1");

            if (fullScreenList == null || fullScreenList.isEmpty()) {
                fullScreenList = currentAd.getFullscreenUrls("3");
            }
            ReportUrlSender.trackListNoView(fullScreenList, currentAd.isValid());
        }
    }

    /**
     * Uses only the first material with a non-empty name as secondaryUrl and ignores the rest;
     * returns false for a null list or when no material has a name.
     */
    public boolean setAds(List<AdMaterial> ads) {
        if (ads == null) {
            return false;
        }

        for (AdMaterial ad : ads) {
            if (ad != null && ad.getName() != null && !TextUtils.isEmpty(ad.getName())) {
                resumeAd();
                secondaryUrl = ad.getName();
                if (AdConfigManager.getInstance().isDebugMode()) {
                    playWithCheck(secondaryUrl);
                } else {
                    loadUrl(secondaryUrl);
                }
                isShowing = true;
                return true;
            }
        }

        return false;
    }

    /**
     * Only clearing suspension tells the container to detach; setting it just records the flag.
     */
    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
        if (!suspended) {
            if (adDelegate != null)
                adDelegate.onDetach();
        }
    }

    /**
     * Each scheduler tick pushes a progress value of 0 to the container.
     */
    @Override
    public void onTick() {
        setProgress(0);
    }

    public void setProgress(int time) {
        if (adDelegate != null)
            adDelegate.updateTick(time);
    }

    /**
     * errorCode is not used; a null event and null extra are forwarded to the container.
     */
    public void resetState(int errorCode){
        sendToPlayer(null,null);
    }

    @Override
    public ReportBuilder buildReport(AdInfo2 ad) {
        ReportBuilder builder = super.buildReport(ad);
        builder.setEnabled(true);
        return builder;
    }


    /**
     * setCurrentAd runs before the null check, so selectAd(null) clears the current ad. A null
     * list or one with only null entries returns false and leaves currentItem unchanged. On
     * success the container connects if nothing is showing, or refreshes if something is, and then
     * display is requested.
     */
    public boolean selectAd(AdInfo2 ad) {
        setCurrentAd(ad);
        if (ad == null)
            return false;
        boolean found = false;
        List<MediaFile> list = ad.getMediaFiles();
        if (list == null)
            return false;

        for (final MediaFile item : list) {
            if (item != null) {
                currentItem = item;
                found = true;
                break;
            }
        }

        if (found) {
            setCurrentAd(ad);
            if(currentItem.getMediaExtra() != null && currentItem.getMediaExtra().getClickThrough() != null){
                hasTargetUrl = true;
            }else{
                hasTargetUrl = false;
            }


            if (!isShowing()) {
                resumeAd();
            } else {
                if (adDelegate != null) {
                    adDelegate.updateContainer();
                }
            }
            requestShow();
        }
        return found;
    }

    /**
     * Reports the expose before playback; the URL is trimmed, and in debug mode it goes through
     * the network check in playWithCheck.
     */
    @Override
    public void onStart() {
        super.onStart();
        reportAdExpose(currentAd);

        final String rawUrl = currentItem.getUrl();

        SourceKitLogger.logDebug(TAG10, "showPlayerView");

        final String url = rawUrl.trim();

        if (AdConfigManager.getInstance().isDebugMode()) {
            playWithCheck(url);
        } else {
            loadUrl(url);
        }
    }

    /**
     * Resuming stops playback and the tick, then disconnects and clears secondaryUrl.
     */
    @Override
    public void onResume() {
        super.onResume();
        stopAd();
        release();
    }

    @Override
    public void pause() {
        closeAd();
    }

    @Override
    public void restartTick() {
        onVisibilityChanged();
    }

    /**
     * Each call registers this view with the scheduler again; pauseTick and stopTick below remove
     * it after the base class runs.
     */
    @Override
    public synchronized void startTick() {
        if (scheduler != null) {
            scheduler.addListener(this);
        }
    }

    @Override
    public synchronized void pauseTick() {
        super.pauseTick();
        if (scheduler != null) {
            scheduler.removeListener(this);
        }
    }

    @Override
    public synchronized void stopTick() {
        super.stopTick();
        if (scheduler != null) {
            scheduler.removeListener(this);
        }
    }

    /**
     * Picks the mute or unmute lists from the new state. The typed list falls back from "1" to "3"
     * and is sent directly with the validity flag, while the full list goes through the reporter.
     * Nothing is sent without an ad and a reporter.
     */
    @Override
    public void onVoiceStateChanged(boolean isSilent) {
        List<String> urls = null;
        List<String> simpleUrls = null;
        if (currentAd != null && reporter != null) {
            if (isSilent) {
                urls = currentAd.getMuteUrls();
                simpleUrls = currentAd.getMuteUrls("1");
                if(simpleUrls == null || simpleUrls.isEmpty()){
                    simpleUrls = currentAd.getMuteUrls("3");
                }
            } else {
                urls = currentAd.getUnmuteUrls();
                simpleUrls = currentAd.getUnmuteUrls("1");
                if(simpleUrls == null || simpleUrls.isEmpty()){
                    simpleUrls = currentAd.getUnmuteUrls("3");
                }
            }
            ReportUrlSender.trackListNoView(simpleUrls, currentAd.isValid());
            reporter.reportUrls(urls);
        }
    }

    /**
     * Hands the URL and sourceType to the container, then starts receiving ticks.
     */
    public void playUrl(String url) {
        if (adDelegate != null) {
            adDelegate.sendNotice(url, sourceType);
        }
        startTick();
    }

    /**
     * The container is used without a null check, so a non-null one must be passed.
     */
    public void setAdDelegateRef(PlayerBaseContainer container) {
        this.adDelegate = container;
        this.adDelegate.setPlayerListener(this);
    }

    /**
     * The base click handling always runs; the rest runs only when the first media file has a
     * click-through. targetUrl and targetType read below are inherited fields, read after
     * parseTargetUrl processes that click-through.
     */
    @Override
    public void onLayoutTouch(View view, ClickPosition dataSource) {
        super.onAdClick(currentAd, view, dataSource);
        if(currentAd != null && currentAd.getMediaFiles() != null && currentAd.getMediaFiles().size()>0
                && currentAd.getMediaFiles().get(0).getMediaExtra() != null
                && currentAd.getMediaFiles().get(0).getMediaExtra().getClickThrough() != null){

            String jumpType = currentAd.getMediaFiles().get(0).getMediaExtra().getCustomClick();
            String openDeeplink = currentAd.getMediaFiles().get(0).getMediaExtra().getClickThrough();

            parseTargetUrl(openDeeplink);

            // The same token goes into the report's message id and the AdsParams, so the click
            // report and the jump can be matched.
            final String token = StringUtils.randomUuid();

            if (reporter != null) {
                ReportBuilder builder = new ReportBuilder().setSourceId("0");
                if(adDelegate != null)
                    builder.setUrl(adDelegate.getScreenMode());
                builder.setDataSource(dataSource);
                builder.setExtra(targetType).setMessageId(token);
                reporter.reportAdResume(currentAd, builder);
            }

            // The click report above is sent even when there is no target, before this early
            // return.
            if (TextUtils.isEmpty(targetUrl)) {
                return;
            }

            AdsParams params = new AdsParams()
                    .setAdId(targetUrl)
                    .setToken(token);
            // A click count of exactly 1 marks the jump as leaving the app; any other value, for
            // example 0 or 2, marks it as staying.
            if(currentAd.getMediaFiles().get(0).getMediaExtra().getClickCount() == 1){
                params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES);
            }else{
                params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_NO);
            }


            // "1" opens the target in a browser, "2" opens it half-screen, anything else jumps via schema
            if("1".equals(jumpType)){
                Uri uri = Uri.parse(targetUrl);
                Intent intentUrl = new Intent(Intent.ACTION_VIEW,uri);
                intentUrl.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intentUrl);
            }else if("2".equals(jumpType)){
                if(openDeeplink != null && !TextUtils.isEmpty(openDeeplink)){
                    if (adsListener != null) {
                        // In the "2" case the listener's fullscreen state decides between the load
                        // and jump half-screen events.
                        if(adsListener.isFullScreen()){
                            adsListener.onAdListener(AdsListener.AdsEventType.LOAD_HARFSCREEN_SCHEMA, params);
                        }else{
                            adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA, params);
                        }
                    }
                }
            }else{
                if(openDeeplink != null && !TextUtils.isEmpty(openDeeplink)){
                    if (adsListener != null) {
                        adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, params);
                    }
                }
            }

            // Runs after every jump type, with the click-through and the ad's impression URLs,
            // unless the empty-target return above was taken.
            DeeplinkUtils.recordJump(currentAd.getMediaFiles().get(0).getMediaExtra().getClickThrough(),currentAd.getImpressionUrls());
        }
    }

    /**
     * Each time update from the container is reported with an enabled builder.
     */
    @Override
    public void onTimeUpdate(int time) {
        if (currentAd != null && reporter != null) {
            ReportBuilder builder = buildReport(currentAd);
            reporter.reportAdEvent(time, currentAd, builder);
        }
    }

    /**
     * On Wi-Fi a null event is sent to the container before loading; on any other network the URL
     * loads directly.
     */
    private void playWithCheck(String url) {
        if (NetworkUtils.isWifiNetwork(getActivity())) {
            sendToPlayer(null,null);
            loadUrl(url);
        } else {
            loadUrl(url);
        }
    }

    private void sendToPlayer(String what ,String extra) {
        if (adDelegate != null) {
            adDelegate.onEvent( what, extra);
        }
    }

    /**
     * The video position comes from the callback, or is 0 without one; an expose report follows in
     * every case.
     */
    public void reportStatus(String url, int time) {
        if (currentAd != null && reporter != null) {
            int position = callback != null ? callback.getVideoPosition() : 0;
            reporter.reportAdRange(currentAd, url, time, position);
        }
        reportExpose2();
    }

    /**
     * "PRE_VIDEO" maps to the online-video ad type and every other sourceType maps to the widget
     * type. The listener is notified first, then progress is reported with time, position and
     * autoplay.
     */
    public void onFirstFrame(int time, boolean autoplay) {
        AdsParams adsParams = new AdsParams();
        AdsListener.AdsEventType eventType = AdsListener.AdsEventType.AD_PLAYER_ON_FIRST_FRAME;
        if (sourceType.equals("PRE_VIDEO")) {
            adsParams.setAdType("ADS_ONLINE_VIDEO");
        } else {
            adsParams.setAdType("ADS_VIDEO_WIDGET");
        }
        if (adsListener != null)
            adsListener.onAdListener(eventType, adsParams);
        boolean tracking = currentItem != null && !TextUtils.isEmpty(currentItem.getUrl());


        if (currentAd != null && reporter != null) {
            int position = callback != null ? callback.getVideoPosition() : 0;
            reporter.reportProgress(currentAd, time, position, autoplay);
        }
    }

    /**
     * Like reportPlayEvent, but with a caller-chosen event code and extra.
     */
    public void reportEvent(int event, String extra){
        int duration = adDelegate != null ? (adDelegate.getElapsedSeconds()) : 0;
        if(currentAd != null && reporter != null){
            ReportBuilder builder = new ReportBuilder();
            if(adDelegate != null)
                builder.setUrl(adDelegate.getScreenMode());
            reporter.reportAdLost(currentAd, event, extra, duration, builder);
        }
    }

    public void onNoticeEvent(NoticeControlEvent currentEvent, String url) {
        if (adDelegate != null) {
            adDelegate.onNoticeEvent(currentEvent,url);
        }
    }

    /**
     * Supplies URL rewriting for primary and secondary URLs, the host video position used in
     * reports, and notifications: onReady at construction and onComplete when onVolumeChanged
     * fires.
     */
    public interface PlayerViewAdCallback {
        String processUrl(String url);
        String processSecondaryUrl(String url);
        void onStart();
        void onReady();
        int getVideoPosition();
        void onComplete();
    }
}
