/*
 * Builds and drives the overlay shown over a video ad: a remaining-time countdown, skip prompt and
 * skip button, detail label, description, mute button and full-screen button. connect inflates the
 * layout once through initViews, matches the full-screen and mute icons to the current state,
 * stacks the player view and overlay in the host container, and installs the tap and volume
 * callbacks. updateTick is then called repeatedly; it reads the player's own position to refresh
 * the countdown, skip controls and detail label and to report progress. onPause and onResume
 * switch tap handling off and on, and the paused flag they keep stops updateTick from touching the
 * skip controls. The saved volume and the ignoreVolumeChange flag are shared with the base class,
 * which restores that volume on disconnect.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.AdViewController;

public class OnlineContainer extends PlayerBaseContainer {

    public static final String TAG = "OnlineContainer";

    /**
     * Created in initViews and set on the layout by connect and onResume; onPause clears it from
     * the layout, so taps made while paused are not forwarded.
     */
    public ContainerLayout.OnTapListener tapListener;

    /**
     * Records whether the detail label should be visible. updateTick sets it from
     * shouldShowDetail, and onResume uses it to bring the label back after onPause hid it.
     */
    public boolean detailShown = false;
    public View titleBar;
    public ImageView freeIcon = null;
    public String extraInfo = null;
    public ViewGroup skipNowView;
    public TextView countTimeText;
    /**
     * Created on the first tick and reused afterwards, so every progress event carries the same
     * params object with a new timestamp.
     */
    public AdsParams progressParams;
    /**
     * Set by onPause and cleared by onResume; while it is true, updateTick leaves the skip prompt
     * and skip button as they are.
     */
    public boolean paused;
    public TextView adDetailText;
    public TextView canSkipPreText;
    public TextView adDescText;
    public TextView adSkipView;
    public ImageView largeAdImage;
    public ImageView voiceImage;


    public OnlineContainer(final Activity activity, final AdsViewBase playerControl, final AdViewController player, final AdsListener adListener, final ViewGroup container) {
        super(activity, playerControl, player, adListener, container);
    }

    /**
     * Clears the detail flag and hides the three views that updateTick reveals, so a fresh connect
     * starts with no detail or skip controls showing.
     */
    private void hideOverlayViews() {
        detailShown = false;
        ViewUtils.setVisibility(adDetailText, View.GONE);
        ViewUtils.setVisibility(canSkipPreText, View.GONE);
        ViewUtils.setVisibility(skipNowView, View.GONE);

    }


    /**
     * Inflates the overlay with no parent, because attachViews adds it to the container later, and
     * binds every view field. Each later method that dereferences these fields depends on this
     * having run, which connect ensures by calling it while containerLayout is null.
     */
    private void initViews() {
        containerLayout = (ContainerLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.mgmi_layout_player_ad_cover_view_ext, null);
        SourceKitLogger.logDebug(TAG, "initUI");
        freeIcon = (ImageView) containerLayout.findViewById(R.id.freeIcon);
        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        adDescText = (TextView) containerLayout.findViewById(R.id.mgmi_ad_dec);

        // The description appears only when the listener returns a non-empty string, which is
        // formatted into the mgmi_adform_dsc resource. updateContainer applies the same rule when
        // the ad changes.
        if (playerListener != null && playerListener.getDescription() != null && !TextUtils.isEmpty(playerListener.getDescription())) {
            adDescText.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, (playerListener.getDescription())));
            adDescText.setVisibility(View.VISIBLE);
        } else {
            adDescText.setVisibility(View.GONE);
        }


        // Passes each tap's down and up coordinates to the player listener as a ClickPosition. It
        // is not attached here; connect and onResume set it on the layout.
        tapListener = new ContainerLayout.OnTapListener() {
            @Override
            public void onTap(View view, float x, float y, float upX, float upY) {
                if (playerListener != null) {
                    playerListener.onLayoutTouch(view, new ClickPosition(x, y, upX, upY));
                }
            }
        };
        adDetailText = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
        adDetailText.setClickable(false);
        adSkipView = (TextView) containerLayout.findViewById(R.id.adSkip);

        if (!TextUtils.isEmpty("")) {
            adSkipView.setText("");
        }
        adSkipView.setClickable(false);
        titleBar = containerLayout.findViewById(R.id.animate_title_bar);
        titleBar.setClickable(false);
        countTimeText = (TextView) containerLayout.findViewById(R.id.countTime);
        largeAdImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
        // The large button is the full-screen request; connect and onNoticeEvent hide it while the
        // ad is already full screen.
        largeAdImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                requestFullScreen();
            }
        });
        voiceImage = (ImageView) containerLayout.findViewById(R.id.ivAdVoice);
        voiceImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                toggleVoice();

            }
        });
        canSkipPreText = (TextView) containerLayout.findViewById(R.id.canSkippre);
        // The skip button starts hidden; updateTick shows it once the skip countdown reaches zero.
        skipNowView = (ViewGroup) containerLayout.findViewById(R.id.skipAdnow);

        skipNowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSkipClick();
            }
        });
    }

    /**
     * Tells both the player listener and the ad listener about the request; a null listener is
     * skipped without affecting the other.
     */
    private void requestFullScreen() {

        if (playerListener != null) {
            playerListener.onFullScreenRequested();
        }
        if (adListener != null) {
            adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
        }

    }

    @Override
    public void onPause() {

        // Makes the layout non-clickable and removes its tap listener so taps are not reported
        // while paused; onResume reverses both.
        paused = true;
        if (null != containerLayout) {
            containerLayout.setClickable(false);
            containerLayout.clearListener();
        }
        if (adDetailText != null) {
            adDetailText.setVisibility(View.GONE);
        }
        // The skip views are hidden but onResume does not restore them; the next updateTick shows
        // them again once paused is false.
        ViewUtils.setVisibility(skipNowView, View.GONE);
        ViewUtils.setVisibility(canSkipPreText, View.GONE);
    }

    @Override
    public void onResume() {
        paused = false;
        if (null != containerLayout) {
            containerLayout.setClickable(true);
            containerLayout.setListener(tapListener);
        }

        // Only the detail label is restored, and only when updateTick had marked it as shown.
        if (adDetailText != null && detailShown) {
            adDetailText.setVisibility(View.VISIBLE);

        }

    }

    @Override
    public void connect() {
        // super.connect registers the volume observer and calls the overridden attachViews; on a
        // first connect this happens before initViews has created the layout, so the attachViews
        // call further down is what stacks the new overlay.
        super.connect();

        if (containerLayout == null) {
            initViews();
        }
        // The full-screen button is hidden only when the ad listener reports full screen; with no
        // ad listener it is shown.
        if (adListener != null) {
            if (adListener.isFullScreen()) {
                largeAdImage.setVisibility(View.GONE);
            } else {
                largeAdImage.setVisibility(View.VISIBLE);
            }
        } else {
            largeAdImage.setVisibility(View.VISIBLE);
        }


        // Stores the level to restore on unmute: 0 if the music stream is already silent,
        // otherwise its current level. For example, with the stream at 7, volume becomes 7.
        if (isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            volume = ((AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }


        // Stale overlay state is cleared before the views are stacked, and the tap listener is set
        // after the layout exists.
        hideOverlayViews();
        attachViews();
        if (tapListener != null) {
            containerLayout.setListener(tapListener);
        }

        // Installs the callback that the base class's checkVolumeChange runs when the observer
        // sees a new music-stream level; it keeps the mute icon in step with volume changes made
        // outside the ad.
        this.setPlayer(new VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int volume) {
                if (volume == 0) {
                    getVoiceImage(OnlineContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceImage(OnlineContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
                // A change caused by our own mute toggle is skipped once
                if (!ignoreVolumeChange) {
                    OnlineContainer.this.volume = volume;
                } else {
                    // Example: with volume at 7, toggleVoice mutes the stream to 0. The callback
                    // that follows arrives here, clears the flag and leaves volume at 7, so the
                    // next unmute restores 7.
                    ignoreVolumeChange = false;
                }
            }
        });
    }

    /**
     * Static accessor used by the anonymous volume callback to reach voiceImage.
     */
    public static ImageView getVoiceImage(final OnlineContainer adPlayerCoverView) {
        return adPlayerCoverView.voiceImage;
    }

    @Override
    public void disconnect() {

        // The base teardown (removing views, restoring volume, unregistering the observer) runs
        // only while connected. Closing playerControl and clearing the detail flag happen on every
        // call.
        super.disconnect();
        if (playerControl != null) {
            playerControl.onClose();
        }
        detailShown = false;
    }

    @Override
    public void onVoiceToggle() {

        toggleVoice();
    }

    /**
     * Decides the direction from the live stream level, not from a stored flag. When muted, it
     * restores the saved volume, and the icon shows open only if there is a non-zero level to
     * restore. When not muted, it saves the current level through muteVolume, which also sets the
     * stream to 0. The flag is set first so the volume callback triggered by this change does not
     * overwrite the saved level.
     */
    public void toggleVoice() {
        ignoreVolumeChange = true;
        if (isMuted()) {
            if (volume != 0) {
                voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            } else {
                voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            }
            restoreVolume(volume);
            if (playerListener != null) {
                playerListener.onVoiceStateChanged(false);
            }
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = muteVolume();
            if (playerListener != null) {
                playerListener.onVoiceStateChanged(true);
            }
        }
    }

    @Override
    public void attachViews() {

        // Above API 25, the player view is re-added and playerControl gets onShow then onHide
        // before the overlay is re-added, whatever the player and container are. On older versions
        // onShow comes first, and the overlay is re-added only when the player and container are
        // both non-null. In both branches each view is removed and then added, so the overlay
        // follows the player view in the container's order.
        if (Build.VERSION.SDK_INT > 25) {
            if (player != null && container != null) {
                ViewUtils.removeView(container, player.getView());
                ViewUtils.addView(container, player.getView());
                player.setAutoPlay(true);
                player.setMuted(true);
            }
            if (playerControl != null) {
                playerControl.onShow();
            }
            if (playerControl != null) {
                playerControl.onHide();
            }
            ViewUtils.removeView(container, containerLayout);
            ViewUtils.addView(container, containerLayout);
        } else {
            if (playerControl != null) {
                playerControl.onShow();
            }
            if (player != null && container != null) {
                ViewUtils.removeView(container, player.getView());
                ViewUtils.addView(container, player.getView());
                ViewUtils.removeView(container, containerLayout);
                ViewUtils.addView(container, containerLayout);
                player.setAutoPlay(true);
                player.setMuted(true);
            }
        }

    }

    /**
     * Skipping does not notify a listener here; it only asks playerControl to destroy its view.
     */
    public void onSkipClick() {

        if (playerControl != null) {
            playerControl.onDestroyView();
        }
    }

    @Override
    public void updateContainer() {
        // The base method only logs; the description is refreshed with the initViews rule, and
        // nothing happens before initViews has created adDescText.
        super.updateContainer();
        if (adDescText != null) {
            if (playerListener != null && playerListener.getDescription() != null && !TextUtils.isEmpty(playerListener.getDescription())) {
                adDescText.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, (playerListener.getDescription())));
                adDescText.setVisibility(View.VISIBLE);
            } else {
                adDescText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onEvent(String key, String value) {

    }


    /**
     * On a FULLSCREEN or HARLFSCREEN notice, the full-screen button is hidden if the ad listener
     * reports full screen, and shown otherwise, including when there is no ad listener.
     */
    @Override
    public void onNoticeEvent(NoticeControlEvent event, String extra) {
        super.onNoticeEvent(event, extra);
        if (event.equals(NoticeControlEvent.FULLSCREEN)
                ||
                event.equals(NoticeControlEvent.HARLFSCREEN)) {
            if (adListener != null && adListener.isFullScreen()) {
                if (largeAdImage != null) {
                    largeAdImage.setVisibility(View.GONE);
                }
            } else {
                if (adListener == null || !adListener.isFullScreen()) {
                    if (largeAdImage != null) {
                        largeAdImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * The tick argument is replaced by the player's current position in milliseconds; with no
     * player, nothing is updated. The base class then handles the milestones before the overlay is
     * refreshed.
     */
    @Override
    public void updateTick(int tick) {


        if (player == null) {
            return;
        }
        tick = player.getCurrentPosition();

        super.updateTick(tick);
        // Remaining whole seconds are totalDuration minus elapsed seconds, floored at 0. Example:
        // totalDuration 15 and position 4300 ms give 15 - 4 = 11, shown as "·11".
        int time = totalDuration - tick / 1000;
        if (time < 0) {
            time = 0;
        }
        if (countTimeText != null) {
            countTimeText.setText("·" + String.valueOf(time));
            ViewUtils.setVisibility(countTimeText, View.VISIBLE);
        }

        // The detail label follows shouldShowDetail on every tick, and the flag records the result
        // so onResume can restore it after a pause.
        if (adDetailText != null && playerListener != null && playerListener.shouldShowDetail()) {
            if (!detailShown) {
                detailShown = true;
            }
            ViewUtils.setVisibility(adDetailText, View.VISIBLE);

        } else if (detailShown) {
            detailShown = false;
            ViewUtils.setVisibility(adDetailText, View.GONE);
        }

        // Seconds left before skipping is allowed. Example: skipDelay 5 at 2100 ms gives 3, so the
        // prompt reads 3 and the skip button stays hidden; at 5000 ms it gives 0 and the skip
        // button replaces the prompt. Negative values also select the skip button.
        int countDownTime = skipDelay - tick / 1000;
        if (skippable && !paused) {
            if (countDownTime > 0 && getContext() != null) {
                ViewUtils.setVisibility(canSkipPreText, View.VISIBLE);
                canSkipPreText.setText(getContext().getResources().getString(R.string.mgmi_can_close_ad_pre, countDownTime));
                ViewUtils.setVisibility(skipNowView, View.GONE);
            } else {
                ViewUtils.setVisibility(skipNowView, View.VISIBLE);
                ViewUtils.setVisibility(canSkipPreText, View.GONE);
            }
        }
        // The mute button is shown from the first tick onward.
        ViewUtils.setVisibility(voiceImage, View.VISIBLE);

        // Elapsed seconds reach playerControl only while the config manager reports schema
        // fallback.
        if (AdConfigManager.getInstance().isSchemaFallback() && playerControl != null) {
            playerControl.onStateChanged(tick / 1000);
        }

        if (progressParams == null) {
            progressParams = new AdsParams();
        }
        // The timestamp holds the remaining seconds, not the elapsed ones.
        progressParams.setTimestamp(time);

        if (adListener != null) {
            adListener.onAdListener(AdsListener.AdsEventType.PLAYER_PROGRESS_UPDATE, progressParams);
        }


    }

    public static int parseStatus(String adStatus) {
        return -1;
    }

}
