/*
 * Builds the overlay for the overseas ad layout: a remaining-seconds count, a learn-more label, a
 * mute button and a full-screen button. connect inflates the layout once, matches the icons to the
 * current state, stacks the player view and overlay in the container, installs a tap listener that
 * forwards taps only while the learn-more label is visible, installs the volume callback, and
 * calls super.connect last. updateTick then refreshes the count and label from the player's
 * position. connect, onNoticeEvent and updateTick call the ad listener and player listener without
 * null checks, so both must be set before these run.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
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
import com.teltenix.boot.AdViewController;

public class OverseaContainer extends PlayerBaseContainer {

    public static final String TAG = "OverseaContainer";
    public TextView countText;
    public TextView learnMoreText;
    /**
     * Gates taps on the overlay. updateTick sets it from shouldShowDetail, and connect and
     * disconnect clear it so taps are ignored until the label appears.
     */
    public boolean learnMoreShown = false;
    public ImageView largeAdImage;
    public ImageView voiceImage;


    public OverseaContainer(final Activity activity, final AdsViewBase adPlayerView, final AdViewController player, final AdsListener adListener, final ViewGroup container) {
        super(activity, adPlayerView, player, adListener, container);
    }

    /**
     * Inflates the overlay with no parent; the learn-more label and count start hidden until the
     * first tick reveals them.
     */
    private void initViews() {

        containerLayout = (ContainerLayout) LayoutInflater.from(getContext()).inflate(R.layout.mgmi_oversea_layout_player_ad_cover_view, null);
        SourceKitLogger.logDebug(TAG, "attachContainer");
        largeAdImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
        largeAdImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // This button reports only to the ad listener; the player listener is not told
                // about full-screen requests here.
                if (adListener != null) {
                    adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
                }
            }
        });

        learnMoreText = (TextView) containerLayout.findViewById(R.id.mgmi_learn_more);
        learnMoreText.setClickable(false);
        learnMoreText.setVisibility(View.GONE);
        countText = (TextView) containerLayout.findViewById(R.id.mgmi_countView);
        countText.setVisibility(View.GONE);
        voiceImage = (ImageView) containerLayout.findViewById(R.id.ivAdVoice);
        voiceImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleVoice();
            }
        });
    }

    @Override
    public void connect() {
        if (containerLayout == null) {
            initViews();
        }
        // adListener must be non-null here; the full-screen button is hidden while the ad is
        // already full screen.
        if (adListener.isFullScreen()) {
            largeAdImage.setVisibility(View.GONE);
        } else {
            largeAdImage.setVisibility(View.VISIBLE);
        }
        // Stores the level to restore on unmute: 0 if already silent, otherwise the current
        // music-stream level.
        if (isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            volume = ((AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // The mute button stays hidden until the first updateTick makes it visible.
        voiceImage.setVisibility(View.GONE);

        // container and player must be non-null here. Each view is removed and re-added so the
        // overlay follows the player view; super.connect at the end repeats the same stacking
        // through attachViews.
        container.removeView(player.getView());
        ViewUtils.addView(container, player.getView());

        container.removeView(containerLayout);
        ViewUtils.addView(container, containerLayout);

        learnMoreShown = false;
        containerLayout.setListener(new ContainerLayout.OnTapListener() {
            @Override
            public void onTap(View view, float x, float y, float upX, float upY) {
                // Taps only count once the learn-more label is shown
                if (!isLearnMoreShown(OverseaContainer.this))
                    return;
                if (playerListener != null) {
                    playerListener.onLayoutTouch(view, new ClickPosition(x, y, upX, upY));
                }
            }
        });
        // Same volume callback as OnlineContainer: the first change after toggleVoice clears
        // ignoreVolumeChange instead of overwriting the saved level.
        this.setPlayer(new VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int volume) {
                if (volume == 0) {
                    getVoiceImage(OverseaContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceImage(OverseaContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
                if (!ignoreVolumeChange) {
                    OverseaContainer.this.volume = volume;
                } else {
                    ignoreVolumeChange = false;
                }
            }
        });
        // Runs last: it registers the volume observer, stacks the views again and marks the
        // container connected, which is what lets disconnect do its teardown later.
        super.connect();
    }

    public static ImageView getVoiceImage(final OverseaContainer flowContainer) {
        return flowContainer.voiceImage;
    }

    @Override
    public void disconnect() {
        // After the base teardown, the count and label are hidden and the tap gate is cleared, so
        // a later connect starts with taps ignored.
        super.disconnect();
        if (countText != null) {
            countText.setVisibility(View.GONE);
        }
        if (learnMoreText != null) {
            learnMoreText.setVisibility(View.GONE);
        }
        learnMoreShown = false;
    }



    /**
     * Triggered only by the mute button; this class does not override onVoiceToggle, so that base
     * hook stays empty. Otherwise it works like OnlineContainer.toggleVoice: it flips the mute
     * state based on the live stream level and keeps the saved level for unmuting.
     */
    private void toggleVoice() {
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

    /**
     * Static accessor read by the tap listener that connect installs.
     */
    public static boolean isLearnMoreShown(final OverseaContainer flowContainer) {
        return flowContainer.learnMoreShown;
    }



    @Override
    public void onNoticeEvent(NoticeControlEvent event, String extra) {
        super.onNoticeEvent(event, extra);
        if (event.equals(NoticeControlEvent.FULLSCREEN)
                ||
                event.equals(NoticeControlEvent.HARLFSCREEN)) {
            // adListener must be non-null when a FULLSCREEN or HARLFSCREEN notice arrives.
            if (adListener.isFullScreen()) {
                if (largeAdImage != null) {
                    largeAdImage.setVisibility(View.GONE);
                }
            } else {
                if (!adListener.isFullScreen()) {
                    if (largeAdImage != null) {
                        largeAdImage.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public void updateTick(int tick) {
        if (player == null) {
            return;
        }
        // The player's current position in milliseconds replaces the passed tick before the base
        // milestones run.
        tick = player.getCurrentPosition();
        super.updateTick(tick);
        // Example: totalDuration 30 and position 12500 ms give 30 - 12 = 18, shown without any
        // prefix.
        int time = totalDuration - tick / 1000;
        if (time < 0) {
            time = 0;
        }
        if (countText != null) {
            countText.setText(String.valueOf(time));
            countText.setVisibility(View.VISIBLE);
        }

        // playerListener must be set. The label's visibility changes only when shouldShowDetail
        // flips, and the flag follows it so the tap gate opens and closes with the label.
        if (playerListener.shouldShowDetail()) {
            if (!learnMoreShown) {
                learnMoreShown = true;
                learnMoreText.setVisibility(View.VISIBLE);
            }
        } else if (learnMoreShown) {
            learnMoreShown = false;
            learnMoreText.setVisibility(View.GONE);
        }
        if (voiceImage != null) {
            voiceImage.setVisibility(View.VISIBLE);
        }

    }


}
