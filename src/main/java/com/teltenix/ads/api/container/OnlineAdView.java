/*
 * Presents a video ad with a countdown, skip controls, a mute toggle, a close button and title
 * details, layered over the player view inside the container. connect() inflates a portrait or
 * landscape layout once, syncs the voice icon and saved volume, resets the skip views, stacks the
 * player view and layout, and registers tap and volume listeners. Each updateTick reads the
 * player's position to drive the countdown, the detail label, the skip hint and a progress event.
 * The first tick with a positive position reveals the controls. Closing disconnects, calls reset2
 * and resumes the player control.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.Imagework.ImageOptions;
import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.renvivel.viewgroup.dynamicview.CommonDownloadProgress;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.AdViewController;
import com.teltenix.model.AdInfo2;

/**
 *
 * A class to hold an ad view for display.
 *
 */
public class OnlineAdView extends PlayerBaseContainer {
    public static final String TAG = "OnlineContainer";
    public ImageView largeImage;
    public TextView descText;
    public ImageView voiceImage;
    public ImageView closeImage;
    public TextView countdownText;
    public TextView skipText;
    public View titleBar;
    /**
     * Set while the detail label is being shown by updateTick. It lets onResume bring the label
     * back, and it is cleared by resetSkipViews and disconnect.
     */
    public boolean detailShown = false;
    public ImageView freeIcon = null;
    public String extraText = null;
    public ContainerLayout.OnTapListener clickListener;
    public TextView detailText;
    /**
     * While true, updateTick leaves the skip hint and skip button alone, because onPause hid them.
     */
    public boolean isPaused;
    /**
     * Reused progress payload; updateTick creates it once and then overwrites its timestamp on
     * every tick.
     */
    public AdsParams progressInfo;
    /**
     * Becomes true on the first tick with a positive player position. Once set, the controls are
     * not hidden again and showControls runs only that once.
     */
    public boolean started = false;
    public RelativeLayout bottomBar;
    public RelativeLayout adLogoLayout;
    public LinearLayout topBar;
    public ImageView adIcon;
    public TextView subTitleView;
    public TextView titleView;
    public ViewGroup  skipNowContainer;
    public TextView canSkipHint;

    public OnlineAdView ( Activity activity, AdsViewBase playerControl, AdViewController player , AdsListener adsListener, ViewGroup viewGroup) {
        super(activity, playerControl, player , adsListener, viewGroup);
    }

    /**
     * Assumes initViews has run; every view touched here is looked up there, and a null would
     * throw.
     */
    private void hideControls() {
        this.bottomBar.setVisibility(View.GONE);
        this.voiceImage.setVisibility(View.GONE);
        this.closeImage.setVisibility(View.GONE);
        this.adLogoLayout.setVisibility(View.GONE);
        this.topBar.setVisibility(View.GONE);
    }

    private void showControls() {
        // The voice, close, logo and top-bar views are shown only when enabled is false, but the
        // bottom bar is always shown.
        if (!this.enabled) {
            this.voiceImage.setVisibility(View.VISIBLE);
            this.closeImage.setVisibility(View.VISIBLE);
            this.adLogoLayout.setVisibility(View.VISIBLE);
            this.topBar.setVisibility(View.VISIBLE);
            ViewUtils.setVisibility(this.voiceImage, View.VISIBLE);
        }

        this.bottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses between the portrait and landscape layouts using the visible flag, then reports the
     * matching half-screen or fullscreen request before it wires up the child views.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        SourceKitLogger.logDebug("adtrace", "initUI");
        if (visible) {
            containerLayout = (ContainerLayout) inflater.inflate(R.layout.mgmi_layout_player_incentive_video_ad_portrait, null);
            requestHalfScreen();
        } else {
            containerLayout = (ContainerLayout) inflater.inflate(R.layout.mgmi_layout_player_incentive_video_ad_landscape, null);
            requestFullScreen();
        }

        bottomBar = (RelativeLayout) containerLayout.findViewById(R.id.bottom_bar);
        adLogoLayout = (RelativeLayout) containerLayout.findViewById(R.id.layout_ad_logo);
        topBar = (LinearLayout)containerLayout.findViewById(R.id.title_top_bar);
        adIcon =  (ImageView)containerLayout.findViewById(R.id.tvAdIcon);
        subTitleView = (TextView)containerLayout.findViewById(R.id.subTvTitle);
        titleView = (TextView)containerLayout.findViewById(R.id.tvTitle);
        // The bottom bar starts hidden until showControls runs on the first playing tick.
        this.bottomBar.setVisibility(View.GONE);
        SourceKitLogger.logDebug(TAG, "initUI");
        freeIcon = (ImageView)containerLayout.findViewById(R.id.freeIcon);
        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        descText = (TextView) containerLayout.findViewById(R.id.mgmi_ad_dec);

        // The description line appears only when the player listener gives a non-empty
        // description, formatted through a string resource.
        if(playerListener != null && playerListener.getDescription() != null
                && !TextUtils.isEmpty(playerListener.getDescription())) {
            descText.setText(getContext().getResources().getString(
                    R.string.mgmi_adform_dsc, playerListener.getDescription()));
            descText.setVisibility(View.VISIBLE);
        } else {
            descText.setVisibility(View.GONE);
        }
        // The tap listener passes both view-relative and screen coordinates to the player
        // listener. It is attached in connect and onResume and cleared in onPause.
        clickListener = new ContainerLayout.OnTapListener() {

            @Override
            public void onTap(View view, float x, float y, float screenX, float screenY) {

                if (null != playerListener) {
                    playerListener.onLayoutTouch(view,new ClickPosition(x, y, screenX, screenY));
                }

            }

        };


        detailText = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
        detailText.setClickable(false);
        CommonDownloadProgress buttonDetail = (CommonDownloadProgress) containerLayout.findViewById(R.id.buttonDetail);
        // A full progress value is set together with a label, so the detail button shows its
        // finished state with that text.
        buttonDetail.setProgress(1.0F, getActivity().getString(R.string.mgmi_player_learn_More_ext));
        skipText = (TextView) containerLayout.findViewById(R.id.adSkip);
        if(!TextUtils.isEmpty("")) {
            skipText.setText("");
        }
        skipText.setClickable(false);
        titleBar = containerLayout.findViewById(R.id.animate_title_bar);
        titleBar.setClickable(false);
        countdownText = (TextView) containerLayout.findViewById(R.id.countTime);
        largeImage = (ImageView)containerLayout.findViewById(R.id.ivAdLarge);
        largeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFullScreen();

            }
        });
        voiceImage = (ImageView)containerLayout.findViewById(R.id.ivAdVoice);
        closeImage = (ImageView) containerLayout.findViewById(R.id.ivAdclosed);
        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();

            }
        });
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoice();

            }
        });
        canSkipHint = (TextView) containerLayout.findViewById(R.id.canSkippre);
        skipNowContainer  = (ViewGroup) containerLayout.findViewById(R.id.skipAdnow);
        // Tapping the skip container hands off to the player control through skipAd.
        skipNowContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                skipAd();
            }
        });
    }

    /**
     * Notifies the player listener, which has no half-screen counterpart, and then the ad
     * listener.
     */
    private void requestFullScreen() {
        if(null != this.playerListener) {
            this.playerListener.onFullScreenRequested();
        }

        if (null != this.adListener) {
            this.adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
        }

    }

    /**
     * Only the ad listener is told about half-screen requests.
     */
    private void requestHalfScreen() {

        if (null != this.adListener) {
            this.adListener.onAdListener(AdsListener.AdsEventType.HALFSCREEN_REQUESTED, (AdInfo) null);
        }

    }

    /**
     * Static entry point for triggering the fullscreen request from outside this instance.
     */
    public static void requestFullScreenFor(OnlineAdView view) {
        view.requestFullScreen();
    }

    @Override
    public void onPause() {
        this.isPaused = true;
        if(containerLayout != null) {
            this.containerLayout.setClickable(false);
            // Taps on the layout are cut off while paused by removing its listener as well as its
            // clickability.
            this.containerLayout.clearListener();
        }

        if(this.detailText != null) {
            this.detailText.setVisibility(View.GONE);
        }
        // The skip views are hidden here, and updateTick does not show them again until isPaused
        // is cleared.
        ViewUtils.setVisibility(skipNowContainer, View.GONE);
        ViewUtils.setVisibility(canSkipHint, View.GONE);
    }

    @Override
    public void onResume() {
        this.isPaused = false;
        if(containerLayout != null) {
            this.containerLayout.setClickable(true);
            containerLayout.setListener(clickListener);
        }

        // The detail label comes back only if it was showing before the pause. The skip views
        // return on the next tick instead.
        if(this.detailText != null && this.detailShown) {
            this.detailText.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void connect() {
        super.connect();
        // The layout is inflated only on the first connect, so later connects reuse the same views
        // and listeners.
        if(containerLayout == null) {
            initViews();
        }
        if(adListener != null && adListener.isFullScreen()){
            largeImage.setVisibility(View.GONE);
        }else{
            largeImage.setVisibility(View.GONE);
        }
        // When muted, the saved volume is 0; otherwise it is the current music stream volume,
        // which toggleVoice later restores.
        if (this.isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            volume = ((AudioManager) this.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Clears the detail and skip state left from an earlier showing before the views are
        // stacked again.
        resetSkipViews();
        attachViews();
        if(clickListener != null){
            containerLayout.setListener(clickListener);
        }
        // The icon follows each volume change. The saved volume changes only when the change did
        // not come from toggleVoice, whose flag is consumed here.
        setPlayer(new VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int newVolume) {
                if (newVolume == 0) {
                    getVoiceImage(OnlineAdView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceImage(OnlineAdView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }

                if (!ignoreVolumeChange) {
                    OnlineAdView.this.volume = newVolume;
                } else {
                    ignoreVolumeChange = false;
                }

            }
        });
    }

    public static ImageView getVoiceImage(OnlineAdView mgmiAdImageView) {
        return mgmiAdImageView.voiceImage;
    }

    @Override
    public void disconnect() {
        // After the base teardown, the player control is closed and the detail state is cleared,
        // so the next connect starts without the label.
        super.disconnect();
        if(playerControl != null){
            playerControl.onClose();
        }
        detailShown = false;
    }

    @Override
    public void attachViews(){
        // On API levels above 25, the player is set to autoplay muted before the control callbacks
        // run. On older levels, the control is shown before the views are stacked. Both orders put
        // the layout after the player view.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            if (player != null && container !=null) {
                ViewUtils.removeView(container, player.getView());
                ViewUtils.addView(container, player.getView());
                player.setAutoPlay(true);
                player.setMuted(true);
            }
            if(playerControl != null){
                playerControl.onShow();
            }
            if(playerControl != null){
                playerControl.onHide();
            }
            // Removing before adding keeps the layout from being added while it is already a
            // child, and places it after the player view.
            ViewUtils.removeView(container, containerLayout);
            ViewUtils.addView(container, containerLayout);

        }else{
            if (playerControl != null ) {
                playerControl.onShow();
            }

            if (player != null && container !=null) {
                ViewUtils.removeView(container, player.getView());
                ViewUtils.addView(container, player.getView());
                ViewUtils.removeView(container, containerLayout);
                ViewUtils.addView(container, containerLayout);
                player.setAutoPlay(true);
                player.setMuted(true);
            }
        }
    }

    @Override
    public void onVoiceToggle(){
        toggleVoice();
    }

    /**
     * Skipping is handed entirely to the player control; nothing local changes here.
     */
    public void skipAd(){
        if(playerControl != null){
            playerControl.onDestroyView();
        }
    }

    public static int getDefaultValue(String defVal){
        int value = -1;
        return value;
    }

    /**
     * The close button is visible only when active is true.
     */
    public void updateCloseVisibility() {
        if(active){
            ViewUtils.setVisibility(closeImage, View.VISIBLE);
        }else{
            ViewUtils.setVisibility(closeImage, View.GONE);
        }
    }

    @Override
    public void updateContainer() {
        super.updateContainer();

        // Refreshes the description with the same rule used in initViews, and only after the views
        // exist.
        if(descText != null) {
            if(playerListener != null && playerListener.getDescription() != null
                    && !TextUtils.isEmpty(playerListener.getDescription())) {
                descText.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, playerListener.getDescription()));
                descText.setVisibility(View.VISIBLE);
            } else {
                descText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Tears down the views first, then calls reset2, then resumes the player control, which is
     * skipped when it is null.
     */
    public void onCloseClicked() {
        this.disconnect();
        reset2();
        if(this.playerControl != null) {
            this.playerControl.onResume();
        }

    }

    public void toggleVoice() {
        // Raised before the volume is changed so the volume callback that may follow keeps the
        // saved value and only clears the flag.
        this.ignoreVolumeChange = true;
        if(this.isMuted()) {
            // Unmuting with a saved volume of 0 still calls restoreVolume, but it leaves the icon
            // closed.
            if(this.volume != 0) {
                this.voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            } else {
                this.voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            }

            this.restoreVolume(this.volume);
            if (this.playerListener != null) {
                this.playerListener.onVoiceStateChanged(false);
            }
        } else {
            this.voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            // The volume returned by muteVolume is saved so the next toggle can restore it. The
            // listener then hears true, meaning muted.
            this.volume = this.muteVolume();
            if (this.playerListener != null) {
                this.playerListener.onVoiceStateChanged(true);
            }
        }

    }

    /**
     * Fills the header from the model. The icon image is loaded from a URI parsed from getAdTitle,
     * the title text comes from getSlotTag and the subtitle from getVastUrl. A null model, or an
     * empty field, leaves the matching view unchanged.
     */
    @Override
    public void bindModel(AdInfo2 adInfo2) {
        if (null != adInfo2) {
            if (null != adInfo2.getAdTitle()){
                ImageLoaderFacade.loadUri(adIcon, Uri.parse(adInfo2.getAdTitle()), ImageOptions.toBuilder(ImageOptions.DEFAULT_OPTIONS).setPriority(0).build(), null);
            }
            if (!TextUtils.isEmpty(adInfo2.getSlotTag())){
                titleView.setText(adInfo2.getSlotTag());
            }
            if (!TextUtils.isEmpty(adInfo2.getVastUrl())){
                subTitleView.setText(adInfo2.getVastUrl());
            }
        }
    }

    @Override
    public void updateTick(int elapsedMillis) {
        if(player == null){
            return;
        }
        // The elapsedMillis argument is not used; time comes from the player's current position in
        // milliseconds.
        int currentPosition = player.getCurrentPosition();
        super.updateTick(currentPosition);
        int elapsedSeconds = currentPosition / 1000;
        // For example, a position of 12500 ms gives 12 elapsed seconds. With a totalDuration of
        // 30, that leaves 18. Any negative remainder is clamped to 0.
        int remainingSeconds = this.totalDuration - elapsedSeconds;
        if(remainingSeconds < 0) {
            remainingSeconds = 0;
        }

        // Until playback reports a positive position, no countdown or skip UI is drawn. Before the
        // first real tick, the controls are kept hidden.
        if(currentPosition <= 0) {
            if (!started) {
                hideControls();
            }
            return;
        }
        if(countdownText != null){
            countdownText.setText(String.valueOf(remainingSeconds)+"s");
            ViewUtils.setVisibility(countdownText, View.VISIBLE);
        }
        // The detail label follows shouldShowDetail on every tick, and detailShown records whether
        // it is showing.
        if(detailText != null && this.playerListener != null && this.playerListener.shouldShowDetail()) {
            if(!this.detailShown) {
                this.detailShown = true;
            }
            ViewUtils.setVisibility(detailText, View.VISIBLE);
        } else if(this.detailShown) {
            this.detailShown = false;
            ViewUtils.setVisibility(detailText, View.GONE);
        }
        // seconds until the ad can be skipped
        int skipReminingTime = this.skipDelay - elapsedSeconds;
        // Continuing the example, a skipDelay of 15 at 12 elapsed seconds leaves 3. That shows the
        // countdown hint and hides the skip button; at 0 or below the two swap.
        if(this.skippable) {
            if(!this.isPaused) {
                // With no context, the skip button is shown instead of the hint.
                if (skipReminingTime > 0 && getContext() != null) {
                    ViewUtils.setVisibility(canSkipHint, View.VISIBLE);
                    canSkipHint.setText(getContext().getResources().getString(R.string.mgmi_can_close_ad_pre,skipReminingTime));
                    ViewUtils.setVisibility(skipNowContainer, View.GONE);
                } else {
                    ViewUtils.setVisibility(skipNowContainer, View.VISIBLE);
                    ViewUtils.setVisibility(canSkipHint, View.GONE);
                }
            }
        }

        // showUI
        if(!this.started) {
            // Runs once per showing: the controls appear and the close button is set from active
            // on the first positive tick.
            this.started = true;
            this.showControls();
            this.updateCloseVisibility();
        }

        // Elapsed seconds reach the player control only when the shared config reports schema
        // fallback.
        if (AdConfigManager.getInstance().isSchemaFallback() && playerControl != null) {
            playerControl.onStateChanged(elapsedSeconds);
        }

        if (progressInfo == null) {
            progressInfo = new AdsParams();
        }
        // The progress payload carries the remaining seconds in its timestamp field, for example
        // 18 in the case above.
        progressInfo.setTimestamp((long) remainingSeconds);
        if(adListener != null){
            adListener.onAdListener(AdsListener.AdsEventType.PLAYER_PROGRESS_UPDATE,progressInfo);
        }
    }

    /**
     * Hides the detail, hint and skip views and clears detailShown; ViewUtils.setVisibility is
     * also used here before the views exist.
     */
    private void resetSkipViews() {
        this.detailShown = false;
        ViewUtils.setVisibility(detailText, View.GONE);
        ViewUtils.setVisibility(canSkipHint, View.GONE);
        ViewUtils.setVisibility(skipNowContainer, View.GONE);
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent event, String message) {
        super.onNoticeEvent(event,message);
        // Unlike the image ad view, the large image ends up hidden after both fullscreen and
        // half-screen notices.
        if(event.equals(NoticeControlEvent.FULLSCREEN) || event.equals(NoticeControlEvent.HARLFSCREEN)){
            if(adListener != null && adListener.isFullScreen()){
                if(largeImage != null) {
                    largeImage.setVisibility(View.GONE);
                }
            }else if(adListener != null && !adListener.isFullScreen()) {
                if (largeImage != null) {
                    largeImage.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onEvent(String s, String s1) {

    }

}
