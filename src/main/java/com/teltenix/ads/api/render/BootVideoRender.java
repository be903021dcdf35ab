/*
 * Plays a muted boot video ad inside a container and reports its tracking URLs as playback moves
 * on. show copies the tracking URL lists from a BootAdBean, builds the layout through createView
 * and starts playback, which also starts a tick timer and sends the impressions. From then on,
 * player callbacks and timer ticks drive the ad: onTick updates the countdown and fires the
 * quartile and complete URLs against the ad's configured duration. Completion, player errors, the
 * close frame and reaching the configured duration each call onHide and then tell the click
 * listener the ad finished or was closed. The reported flags and URL lists are shared state that
 * resetAndLoadAdData must fill before playback.
 */
package com.teltenix.ads.api.render;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.hunantv.media.report.ReportParams;
import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;
import com.renvivel.dynamicview.CommonTextProgressView;
import com.renvivel.dynamicview.ContainerFrameLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.ScreenUtils;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StringUtils;
import com.renvivel.mgutil.TickTimer;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.net.request.HttpRequestBuilder;
import com.teltenix.reporter.ReportUrlSender;

import java.util.List;

public class BootVideoRender extends AdsRender<AdInfo2, BaseAdView> implements TickTimer.TickListener {
    private static final String TAG16 = "BootVideoRender";
    private static final float ASPECT_RATIO = 1.78f;

    private static final int MAX_RETRY = 3;

    private MgtvVideoView videoView;

    private ContainerFrameLayout adContainer;

    private CommonTextProgressView countdownView;
    private View adView;

    /**
     * -1 means the player's duration has not been read yet; playVideo resets it and the first
     * onTick fetches it once.
     */
    private int totalDuration = -1;
    private BootAdBean bootAdBean;
    private TickTimer progressTimer;

    /**
     * Each flag lets its URLs fire at most once per ad; resetAndLoadAdData clears them, and onTick
     * and onPlaybackComplete share the complete flag.
     */
    private boolean firstQuartileReported;
    private boolean  midpointReported ;
    private boolean  thirdQuartileReported ;
    private boolean  completeReported ;

    private List<String> firstQuartileUrls;
    private List<String> midpointUrls;
    private List<String> thirdQuartileUrls;
    private List<String> completeUrls;
    private List<String> impressionUrls;

    /**
     * Error URL template taken from the ad data, with [ERRORCODE] and, for player errors,
     * [ERRORMSG] and [ERRORURL] replaced before sending; when it is empty or null no error report
     * is sent.
     */
    private String errorUrlTemplate;

    private boolean pendingRetry;

    /**
     * True from playVideo until onHide, so onResume restarts only an ad that is still showing.
     */
    private boolean adActive;

    /**
     * Frame from the layout that holds the countdown or the caller's adView and also works as the
     * close button.
     */
    private ViewGroup countdownFrame;

    /**
     * Receives onRenderSuccess when the first video frame appears; every show call replaces it,
     * even one that returns early.
     */
    private AdsRenderListener callback;
    protected boolean firstFrameOut = false;
    private Point screenSize;

    /**
     * Builds the one player this render reuses for every show, tags its session as a boot ad for
     * the player's reporting and wires its callbacks; the tick timer created with 200L starts only
     * in playVideo.
     */
    public BootVideoRender(Context context) {
        super(context);
        SourceKitLogger.logDebug("mgmi","BootVideoRender new");
        firstFrameOut = false;
        videoView = new MgtvVideoView(context);
        videoView.setReportParams(new ReportParams()
                .setVideoSession(ReportParams.createSessionID(context))
                .setVideoType(ReportParams.VideoType.AD_BOOT));
        videoView.setBufferTimeout(1000);
        progressTimer = new TickTimer(200L);
        initPlayerListeners();
        initTimer();
    }
    /**
     * Created lazily in removeView so the delayed view removal runs on the main looper.
     */
    private Handler mainHandler;

    /**
     * Optional view from the caller; when it is set, onShow puts it in the countdown frame in
     * place of the default countdown view.
     */
    public void setAdView(View adView) {
        this.adView = adView;
    }

    /**
     * Only info code 900 is acted on, and it triggers both the first-frame and the render-start
     * handling; every other info event is ignored.
     */
    private void initPlayerListeners() {
        videoView.setOnPreparedListener(new IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                handlePrepared(BootVideoRender.this);
            }
        });
        videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(int what, int extra) {
                handleCompletion(BootVideoRender.this);
            }
        });
        videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                handleError(BootVideoRender.this,what,extra);
                return true;
            }
        });
        videoView.setOnInfoListener(new IVideoView.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                // 900: first video frame rendered
                if (what == 900) {
                    handleFirstFrame(BootVideoRender.this);
                    handleRenderStart(BootVideoRender.this);
                }
                return false;
            }
        });
    }

    /**
     * Like the other static handle helpers, this one only forwards to a single instance method.
     */
    private static void handleFirstFrame(BootVideoRender arg) {
        arg.onFirstFrameOut();
    }

    private static void handleCloseClick(BootVideoRender arg) {
        arg.notifyClosed();
    }

    private static void handleRenderStart(BootVideoRender arg) {
        arg.onRenderStart();
    }

    private static void handleError(BootVideoRender arg, int frameworkErr,int implErr) {
        arg.onPlayerError(frameworkErr, implErr);
    }

    private static void handlePrepared(BootVideoRender arg) {
        arg.layoutOnPrepared();
    }

    private static void handleCompletion(BootVideoRender arg) {
        arg.onPlaybackComplete();
    }

    /**
     * Tells the render listener the ad has drawn and passes the video URL; show sets bootAdBean
     * before playback, so it is non-null here.
     */
    private void onFirstFrameOut(){
        SourceKitLogger.logDebug("mgmi","onFirstFrameout");
        if (callback != null) {
            callback.onRenderSuccess(bootAdBean.data.url, null);
        }
        firstFrameOut = true;
    }
    /**
     * If no frame has appeared yet, it sends the error template with code 110000 and then hides
     * and finishes the ad; once a frame has shown it does nothing.
     */
    private void renderIfNeeded(){
        SourceKitLogger.logDebug("mgmi","onCheckRender new data=" + firstFrameOut);
        if (firstFrameOut) {
            SourceKitLogger.logDebug("mgmi","onCheckRender new1111");
            return;
        }
        if (!TextUtils.isEmpty(errorUrlTemplate)) {
            String verurl = errorUrlTemplate.replace("[ERRORCODE]", String.valueOf(110000));
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setMethod(1).setUrl(verurl);
            RequestUtils.signAndSend(builder, null);
        }
        onHide();
        if ( null != clickListener ) {
            clickListener.onFinish();
        }
    }
    /**
     * Scales the video view to cover the screen while keeping the video's proportions, centred so
     * any overflow spills equally past both edges. When the player reports no video size, the
     * method returns without applying anything, so the full-screen params from createView stay in
     * place.
     */
    private void updateLayoutParams() {
        int videoWidth = videoView.getVideoWidth();

        int videoHeight = videoView.getVideoHeight();
        if (videoHeight <= 0 || videoWidth <=0) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.width = screenSize.x;
            lp.height = screenSize.y;
            return;
        }
        float mVideoAspectRatio = videoHeight / (float) videoWidth;
        float screenRatio = screenSize.y / (float)screenSize.x;


        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        // Video taller than the screen: fill the width, otherwise fill the height
        if (mVideoAspectRatio > screenRatio ) {
           lp.width = screenSize.x;
            lp.height = (int)(caculatePixelValue(lp.width,mVideoAspectRatio));
        } else {
            lp.height = screenSize.y;
            lp.width = (int)(caculatePixelValue(lp.height,videoWidth/(float)videoHeight));
        }
        videoView.setLayoutParams(lp);
    }

    private float caculatePixelValue(float value,float ratio) {
        return value * ratio;
    }
    /**
     * Must run before playVideo: it clears the once-only flags and replaces the tracking lists and
     * the error template with the new ad's values.
     */
    private void resetAndLoadAdData() {
        firstQuartileReported = false;
        midpointReported = false;
        thirdQuartileReported = false;
        completeReported = false;
        firstQuartileUrls = bootAdBean.data.firstQuartile;
        midpointUrls = bootAdBean.data.midpoint;
        completeUrls = bootAdBean.data.complete;
        thirdQuartileUrls = bootAdBean.data.thirdQuartile;
        impressionUrls = bootAdBean.data.impression;
        errorUrlTemplate = bootAdBean.data.err;
    }

    /**
     * Sends each non-null impression URL once, chosen by the ad's sdk type. Type 3 signs the URL
     * and tracks it against adContainer, type 1 signs it and uses trackNoView, and any other type
     * is sent as a signed request. An mk value of 1 sets the isYdmg flag.
     */
    private void reportImpressions() {
        int dspAdType = bootAdBean.data.sdk;
        if (dspAdType == 3) {
            if (impressionUrls != null && impressionUrls.size() > 0) {
                for (String url : impressionUrls) {
                    if (url != null) {
                        String verurl = RequestUtils.signUrl(url, context);
                        boolean isYdmg = bootAdBean.data.mk == 1;
                        ReportUrlSender.trackViewType(verurl, adContainer,
                                1,isYdmg);
                    }
                }
            }
        } else if(dspAdType == 1){
            if (impressionUrls != null && impressionUrls.size() > 0) {
                for (String url : impressionUrls) {
                    if (url != null) {
                        String verurl = RequestUtils.signUrl(url, context);
                        boolean isYdmg = bootAdBean.data.mk == 1;
                        ReportUrlSender.trackNoView(verurl,isYdmg);
                    }
                }
            }
        } else {
            if (impressionUrls != null && impressionUrls.size() > 0) {
                for (String url : impressionUrls) {
                    if (url != null) {
                        String verurl = url;
                        HttpRequestBuilder builder = new HttpRequestBuilder();
                        builder.setMethod(1).setUrl(verurl);
                        RequestUtils.signAndSend(builder, null);
                    }
                }
            }
        }
    }
    /**
     * Impressions go out as soon as playback starts, not on the first frame; the reset
     * totalDuration makes the first tick read the new video's length.
     */
    private void playVideo(String url) {
        totalDuration = -1;
        adActive = true;
        videoView.setVideoPath(url);
        videoView.start();
        progressTimer.start();
        progressTimer.addListener(this);
        reportImpressions();
    }

    /**
     * Player completion path: the complete URLs go out here only if onTick has not already sent
     * them when progress reached 100.
     */
    private void onPlaybackComplete() {
        onHide();
        if (!completeReported) {
            if (completeUrls != null && completeUrls.size() > 0) {
                for (String url : completeUrls) {
                    reportTracking(url, adContainer);
                }
            }
            completeReported = true;
        }
        if ( null != clickListener ) {
            clickListener.onFinish();
        }
    }

    /**
     * Close path from the countdown frame: the listener gets onAdCloseCallback, not onFinish.
     */
    private void notifyClosed() {
        onHide();
        if ( null != clickListener ) {
            clickListener.onAdCloseCallback(null);
        }
    }

    /**
     * Runs once the player is prepared: taps on the ad container are passed on as onAdShow with
     * the tap coordinates, and the video is sized now that its dimensions are known.
     */
    private void layoutOnPrepared() {
        adContainer.setListener(new ContainerFrameLayout.OnTapListener() {
            @Override
            public void onTap(View sensorView, float xv, float yv, float xa, float ya) {
                if ( null != clickListener ) {
                    clickListener.onAdShow(null,new ClickPosition(xv, yv, xa, ya));
                }
            }
        });
        updateLayoutParams();
    }

    /**
     * The countdown and AD_COUNTDOWN_NOTIFY use the player's real duration, while the quartiles
     * use the ad's configured duration through calculateProgressPercent. Example: a duration of
     * 5000 ms at position 2600 shows 2 seconds left and sends 2400 ms.
     */
    @Override
    public void onTick() {
        if (totalDuration == -1) {
            totalDuration = videoView.getDuration();
        }

        int currentVideoPosition = videoView.getCurrentPosition();
        // Skips ticks before playback has a position or the player knows its duration, so no
        // progress is computed from zeros.
        if (currentVideoPosition <= 0 || totalDuration <= 0) {
            return;
        }

        int percent = calculateProgressPercent(currentVideoPosition);
        if (countdownView != null && percent != -1) {
            countdownView.setCountdown((totalDuration - currentVideoPosition)/1000);
        }
        if ( null != listener) {
            listener.onAdListener(AdsListener.AdsEventType.AD_COUNTDOWN_NOTIFY,
                    new AdsBean().setMillis((long)(totalDuration - currentVideoPosition)));
        }
        // On any one tick only the highest band reached is checked, and each band's flag stops it
        // from firing twice.
        if (percent >=100) {
            if (!completeReported ) {
                if (completeUrls != null && completeUrls.size() > 0) {
                    for (String url : completeUrls) {
                        reportTracking(url, adContainer);
                    }
                }
                completeReported = true;
            }
        } else if (percent >= 75 ) {
            if (!thirdQuartileReported) {
                if (thirdQuartileUrls != null && thirdQuartileUrls.size() > 0) {
                    for (String url : thirdQuartileUrls) {
                        reportTrackingWithView(url, adContainer);
                    }
                }
                thirdQuartileReported = true;
            }
        } else if (percent >= 50) {
            if (!midpointReported) {
                if (midpointUrls != null && midpointUrls.size() > 0) {
                    for (String url : midpointUrls) {
                        reportTrackingWithView(url, adContainer);
                    }
                }
                midpointReported = true;
            }
        } else if (percent >= 25) {
            if (!firstQuartileReported) {
                if (firstQuartileUrls != null && firstQuartileUrls.size() > 0) {
                    for (String url : firstQuartileUrls) {
                        reportTrackingWithView(url, adContainer);
                    }
                }
                firstQuartileReported = true;
            }
        }
    }

    /**
     * Returns progress as a percentage of the ad's configured duration in seconds, not of the
     * video's length, and ends the ad itself once that duration is reached. Example: a duration of
     * 5 at position 2600 ms gives 2600*100/5000 = 52, which is the midpoint band.
     */
    private int calculateProgressPercent(float currentVideoPosition) {

        int duration = bootAdBean.data.duration;
        // Ads shorter than 3 seconds are played for at least 3 seconds
        if (bootAdBean.data.duration < 3) {
            duration = 3;
            // The raised minimum is written back into the ad data, so later calls read 3 as well.
            bootAdBean.data.duration = 3;
        }
        // Reaching or passing the configured length hides and finishes the ad here, even if the
        // video runs longer; the returned 100 then makes onTick send the complete URLs.
        if(currentVideoPosition > duration * 1000 ) {
            onHide();
            if ( null != clickListener ) {
                clickListener.onFinish();
            }
            return 100;
        }
        if(currentVideoPosition == duration * 1000 ) {
            onHide();
            if ( null != clickListener ) {
                clickListener.onFinish();
            }
            return 100;
        }
        // currentVideoPosition is a float, so the division happens in floating point and is then
        // truncated to an int.
        float percent =  currentVideoPosition * 100 / (duration * 1000) ;

        return (int)percent;
    }

    /**
     * Used only for complete URLs. Types 3 and 1 go to trackNoView, and anything else is signed and
     * sent as a plain request.
     */
    private void reportTracking(String url, View container) {
        // Unlike reportImpressions, these branches pass the URL on without calling signUrl first.
        int dspAdType = bootAdBean.data.sdk;
        if (dspAdType == 3) {

            boolean isYdmg = bootAdBean.data.mk == 1;
            ReportUrlSender.trackNoView(url, isYdmg);
        } else if (dspAdType == 1) {
            boolean isYdmg = bootAdBean.data.mk == 1;
            ReportUrlSender.trackNoView(url,isYdmg);
        } else {
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setMethod(1).setUrl(url);
            RequestUtils.signAndSend(builder, null);
        }
    }

    /**
     * Used for the quartiles. Type 3 tracks against the given container view, type 1 uses
     * trackNoView, and anything else is signed and sent as a plain request.
     */
    private void reportTrackingWithView(String url, View container) {
        int dspAdType = bootAdBean.data.sdk;
        if (dspAdType == 3) {

            boolean isYdmg = bootAdBean.data.mk == 1;
            ReportUrlSender.trackViewType(url, container,
                    1,isYdmg);
        } else if (dspAdType == 1) {
            boolean isYdmg = bootAdBean.data.mk == 1;
            ReportUrlSender.trackNoView(url,isYdmg);
        } else {
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setMethod(1).setUrl(url);
            RequestUtils.signAndSend(builder, null);
        }
    }
    private void onRenderStart() {
    }

    /**
     * Entry point for one ad. The container, data and render listener are stored before the null
     * checks, so an early return still replaces them. A null click listener argument keeps the
     * previous one. The layout is inflated only when no view is held, and if createView returns
     * null the ad is hidden and finished at once instead of played.
     */
    public void show(ViewGroup container, BootAdBean data, AdsRenderListener listener, BaseAdView.AdEventCallback  listener1) {
        this.container = container;
        bootAdBean = data;
        callback = listener;
        if (container == null || bootAdBean == null || bootAdBean.data == null) {
            return;
        }
        resetAndLoadAdData();
        if (listener1 != null) {
            clickListener = listener1;
        }
        if (renderedView == null) {
            renderedView = createView(null,container.getContext());
        }
        if ( null != renderedView) {
            ViewUtils.addView(container, renderedView);
            playVideo(bootAdBean.data.url);
        } else {
            onHide();
            if ( null != clickListener ) {
                clickListener.onFinish();
            }
        }
    }

   /**
    * Inflates the boot layout, places the shared player full-screen inside the ad container and
    * turns the countdown frame into a close button; the data argument is not read. It returns null
    * when no screen size is available, which show treats as a failure, and it mutes the player.
    */
   @Override
    public View createView(List<AdInfo2> data, Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mgmi_video_boot_ad_ui, null);
        adContainer = (ContainerFrameLayout) view.findViewById(R.id.ivAd);
        screenSize = ScreenUtils.getScreenSize(context);
        ScreenUtils.normalizeScreenSize(screenSize);
        if (screenSize == null) {
            return null;
        }
        FrameLayout.LayoutParams vlp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vlp.width = screenSize.x;
        vlp.height = screenSize.y;
        ViewUtils.addView(adContainer, videoView,vlp);
        countdownFrame = view.findViewById(R.id.counttimeframe);

        countdownFrame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleCloseClick(BootVideoRender.this);
            }
        });

        videoView.setVolume(0, 0);
        return view;
    }

    /**
     * Also detaches this render from the tick timer so onTick stops being called.
     */
    private void stopVideo() {
        if (videoView != null) {
            videoView.stop();
            progressTimer.removeListener(this);
        }

    }

    /**
     * Puts either the caller's adView or a lazily created countdown view into the countdown frame,
     * first removing it from its current parent, because an Android view can have only one parent.
     */
    @Override
    public void onShow() {
        if ( null != adView) {
            ViewUtils.removeView((ViewGroup)adView.getParent(),adView);
            ViewUtils.addView(countdownFrame, adView);
        } else {
            if (countdownView == null) {
                countdownView = new CommonTextProgressView(context);
            }
            ViewUtils.removeView((ViewGroup)countdownView.getParent(),countdownView);
            ViewUtils.addView(countdownFrame, countdownView);
        }


    }

    /**
     * Removes the rendered view one second later on the main thread and clears renderedView, so
     * the next show inflates a fresh layout.
     */
    @Override
    public void removeView() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewUtils.removeView(container,renderedView);
                renderedView = null;
            }
        }, 1000);

    }

    /**
     * Shared teardown for the end paths: it stops and resets the player, clears the first-frame
     * and active flags, stops the timer and schedules view removal. It calls no listener, so each
     * caller notifies afterwards.
     */
    @Override
    public void onHide() {
        stopVideo();
        releaseResources();
        if (videoView != null) {
            videoView.cleanUri();
            videoView.reset();
        }
        firstFrameOut = false;
        adActive = false;
        progressTimer.stop();
        removeView();
    }

    private void releaseResources() {

    }

    /**
     * The timer is paused along with the video, so the countdown and quartile tracking stop while
     * the ad is paused.
     */
    @Override
    public void onPause() {
        if (videoView != null && videoView.isPlaying()) {
            videoView.pause();
        }
        progressTimer.pause();
    }

    @Override
    public void onResume() {
        // adActive keeps a resume from restarting a player that onHide has already reset.
        if (!adActive) {
            return;
        }
        if (videoView != null) {
            videoView.start();
        }

        progressTimer.start();
    }

    private void initTimer() {

    }

    @Override
    public ImageView getImageView() {
        return null;
    }

    /**
     * Fills the error template with code 400, the two player codes joined as text and the video
     * URL, both URL-encoded. Example: what 1 and extra -1004 give the message 1-1004. The ad is
     * then hidden and finished.
     */
    private void onPlayerError(int frameworkErr, int implErr) {
        SourceKitLogger.logDebug("mgmi","onPlayerError");
        String ercode400 = String.valueOf(frameworkErr) +  String.valueOf(implErr);
        String duuurl = bootAdBean.data.url;
        if (!TextUtils.isEmpty(errorUrlTemplate)) {
            String verurl = errorUrlTemplate.replace("[ERRORCODE]", String.valueOf(400))
                                .replace("[ERRORMSG]", ercode400 == null ? "null" : StringUtils.urlEncode(ercode400))
                                .replace("[ERRORURL]", duuurl == null ? "null" : StringUtils.urlEncode(duuurl));
            HttpRequestBuilder builder = new HttpRequestBuilder();
            builder.setMethod(1).setUrl(verurl);
            RequestUtils.signAndSend(builder, null);
        }
        onHide();
        if ( null != clickListener ) {
            clickListener.onFinish();
        }
    }
}
