/*
 * Draws a countdown cover over the ad player with a description line, detail text, a skip control
 * and a mute toggle, and keeps them in step with playback. connect builds the layout once, records
 * the starting volume, stacks the player view and cover in the container and installs a volume
 * listener. After that, updateTick drives the countdown, detail text and skip state from the
 * player's position. onPause and onResume share controlsHidden and detailShown with updateTick, so
 * the skip controls stay hidden while paused and the detail text comes back on resume.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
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
import com.teltenix.boot.AdViewController;
import com.teltenix.boot.AdConfigManager;

public class OnlineCoverView extends PlayerBaseContainer {
    /**
     * Set while shouldShowDetail held on the last tick; onResume uses it to bring the detail text
     * back, and hideOverlays and disconnect clear it.
     */
    public boolean detailShown = false;
    public TextView countdownText;
    public TextView adDescText;
    public TextView detailText;
    public ImageView largeAdImage;
    /**
     * True between onPause and onResume; while it is set, updateTick leaves the skip controls
     * alone, so the ones hidden by onPause stay hidden.
     */
    public boolean controlsHidden;
    /**
     * Created in initUI but only attached to the layout in connect and onResume; onPause clears
     * the layout's listener.
     */
    public ContainerLayout.OnTapListener touchListener;
    public ViewGroup skipButton;
    public TextView skipPreText;
    public ImageView voiceButton;
    public View titleBar;
    public ImageView freeIcon = null;
    public String description = null;
    public static final String TAG14 = "OnlineContainer";

    public OnlineCoverView(Activity activity, AdsViewBase playerControl, AdViewController adViewController, AdsListener adListener, ViewGroup container) {
        super(activity, playerControl, adViewController, adListener, container);
    }

    private void hideOverlays() {
        detailShown = false;
        ViewUtils.setVisibility(detailText, 8);
        ViewUtils.setVisibility(skipPreText, 8);
        ViewUtils.setVisibility(skipButton, 8);
    }

    /**
     * Static accessors like this one let the anonymous listeners in initUI and connect reach the
     * instance's voice button and private actions.
     */
    public static ImageView getVoiceButton(OnlineCoverView view) {
        return view.voiceButton;
    }

    public static void handleLargeAdClick(OnlineCoverView view) {
        view.requestFullscreen();
    }

    public static void handleVoiceClick(OnlineCoverView view) {
        view.toggleVolume();
    }

    private void initUI() {
        // Runs only from connect and only while containerLayout is null, so the views and
        // listeners below are created once and reused across reconnects.
        containerLayout = (ContainerLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.mgmi_layout_player_custom_ad_cover_view, null);
        SourceKitLogger.logDebug(TAG14, "initUI");
        freeIcon = (ImageView) containerLayout.findViewById(R.id.freeIcon);
        // Giving the icon an empty click listener makes it clickable, so a click on it does
        // nothing.
        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        adDescText = (TextView) containerLayout.findViewById(R.id.mgmi_ad_dec);
        // The description line is shown only for a non-empty description, formatted through a
        // string resource; otherwise it is set to GONE (8), and updateContainer repeats the same
        // rule later.
        if (playerListener != null && playerListener.getDescription() != null
                && !TextUtils.isEmpty(playerListener.getDescription())) {
            adDescText.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, playerListener.getDescription()));
            adDescText.setVisibility(0);
        } else {
            adDescText.setVisibility(8);
        }
        touchListener = new ContainerLayout.OnTapListener() {
            @Override
            public void onTap(View view, float x, float ex, float y, float ey) {
                if (playerListener != null) {
                    ClickPosition clickPosition = new ClickPosition(x, ex, y, ey);
                    playerListener.onLayoutTouch(view, clickPosition);
                }
            }
        };
        detailText = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
        detailText.setClickable(false);
        titleBar = containerLayout.findViewById(R.id.animate_title_bar);
        titleBar.setVisibility(0);
        countdownText = (TextView) containerLayout.findViewById(R.id.countTime);
        largeAdImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
        largeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLargeAdClick(OnlineCoverView.this);
            }
        });
        voiceButton = (ImageView) containerLayout.findViewById(R.id.ivAdVoice);
        voiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleVoiceClick(OnlineCoverView.this);
            }
        });
        skipPreText = (TextView) containerLayout.findViewById(R.id.canSkippre);
        skipButton = (ViewGroup) containerLayout.findViewById(R.id.skipAdnow);
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClick();
            }
        });
    }

    private void requestFullscreen() {
        if (playerListener != null) {
            playerListener.onFullScreenRequested();
        }
        if (adListener != null) {
            adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
        }
    }

    /**
     * Flips between muted and unmuted by checking isMuted. ignoreVolumeChange is raised first, so
     * the callback installed in connect resets the flag rather than storing the volume. Unmuting
     * passes the value that muteVolume returned earlier to restoreVolume, and the icon stays
     * closed when that stored value is 0.
     */
    private void toggleVolume() {
        ignoreVolumeChange = true;
        if (isMuted()) {
            if (volume != 0) {
                voiceButton.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            } else {
                voiceButton.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            }
            restoreVolume(volume);
            if (playerListener != null) {
                playerListener.onVoiceStateChanged(false);
            }
        } else {
            voiceButton.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = muteVolume();
            if (playerListener != null) {
                playerListener.onVoiceStateChanged(true);
            }
        }
    }

    @Override
    public void onPause() {
        // Marks the controls as hidden and clears the layout's listener; the skip views hidden
        // here stay hidden in updateTick until onResume clears the flag.
        controlsHidden = true;
        if (containerLayout != null) {
            containerLayout.setClickable(false);
            containerLayout.clearListener();
        }
        if (detailText != null) {
            detailText.setVisibility(8);
        }
        ViewUtils.setVisibility(skipButton, 8);
        ViewUtils.setVisibility(skipPreText, 8);
    }

    @Override
    public void onResume() {
        controlsHidden = false;
        if (containerLayout != null) {
            containerLayout.setClickable(true);
            containerLayout.setListener(touchListener);
        }
        // Only detail text that was showing before the pause comes back; the skip controls return
        // on the next tick.
        if (detailText != null && detailShown) {
            detailText.setVisibility(0);
        }
    }

    @Override
    public void onEvent(String eventName, String type) {
    }

    @Override
    public void connect() {
        super.connect();
        // super.connect runs first, and the layout is built lazily; every later step relies on
        // initUI having run at least once.
        if (containerLayout == null) {
            initUI();
        }
        largeAdImage.setVisibility(8);
        // The starting volume is recorded: 0 when muted, otherwise the current music-stream level
        // from AudioManager, so a later unmute in toggleVolume has a level to restore.
        if (isMuted()) {
            voiceButton.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceButton.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            AudioManager audioMgr = (AudioManager) getContext().getApplicationContext().getSystemService("audio");
            volume = audioMgr.getStreamVolume(3);
        }
        hideOverlays();
        attachViews();
        if (touchListener != null) {
            containerLayout.setListener(touchListener);
        }
        // The listener updates the voice icon for every volume change, including the ones
        // toggleVolume causes.
        setPlayer(new VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int volume) {
                if (volume == 0) {
                    getVoiceButton(OnlineCoverView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceButton(OnlineCoverView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
                // A volume change caused by the voice button itself is not stored
                if (!ignoreVolumeChange) {
                    OnlineCoverView.this.volume = volume;
                } else {
                    ignoreVolumeChange = false;
                }
            }
        });
    }

    @Override
    public void disconnect() {
        // After the base disconnect, playerControl is told to close and detailShown is cleared, so
        // the next connect starts without detail text.
        super.disconnect();
        if (playerControl != null) {
            playerControl.onClose();
        }
        detailShown = false;
    }

    /**
     * Above version 25, the player block runs before playerControl gets onShow and then onHide,
     * and the cover is re-added even without a player. On older versions onShow comes first, and
     * the cover moves only together with the player view. In both branches the cover goes in after
     * the player view, and the player is set to autoplay muted.
     */
    @Override
    public void attachViews() {
        // The player view and the cover are re-added in a different order depending on the platform version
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
     * Skip button handler; its only action is playerControl.onDestroyView.
     */
    public void onSkipClick() {
        if (playerControl != null) {
            playerControl.onDestroyView();
        }
    }

    @Override
    public void updateContainer() {
        // Re-applies the description rule from initUI after the base update; adDescText is
        // null-checked in case the layout has not been built yet.
        super.updateContainer();
        if (adDescText != null) {
            if (playerListener != null && playerListener.getDescription() != null
                    && !TextUtils.isEmpty(playerListener.getDescription())) {
                adDescText.setText(getContext().getResources().getString(R.string.mgmi_adform_dsc, playerListener.getDescription()));
                adDescText.setVisibility(0);
            } else {
                adDescText.setVisibility(8);
            }
        }
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent event, String type) {
        super.onNoticeEvent(event, type);
    }

    @Override
    public void updateTick(int position) {
        if (player == null) {
            return;
        }
        // The position argument is ignored in favour of the player's own position, which goes to
        // the base tick and is then converted to whole elapsed seconds.
        int currentPosition = player.getCurrentPosition();
        super.updateTick(currentPosition);
        int elapsedSec = currentPosition / 1000;
        // For example, totalDuration 15 at 6400 ms gives elapsed 6 and a countdown of 9, shown
        // with a leading space; at 17000 ms the raw value is -2 and is clamped to 0.
        int timeRemaining = totalDuration - elapsedSec;
        if (timeRemaining < 0) {
            timeRemaining = 0;
        }
        if (countdownText != null) {
            countdownText.setText(" " + String.valueOf(timeRemaining));
            ViewUtils.setVisibility(countdownText, 0);
        }

        // Detail text is shown on every tick where shouldShowDetail holds, and hidden only on the
        // first tick after it stops holding, tracked by detailShown.
        if (detailText != null && playerListener != null && playerListener.shouldShowDetail()) {
            if (!detailShown) {
                detailShown = true;
            }
            ViewUtils.setVisibility(detailText, 0);
        } else if (detailShown) {
            detailShown = false;
            ViewUtils.setVisibility(detailText, 8);
        }

        // With skipDelay 5 at elapsed 3, the hint shows 2 and the skip button stays gone; from
        // elapsed 5 on, skipRemaining is 0 or less and the button replaces the hint. Neither
        // changes when the ad is not skippable or the controls are hidden.
        int skipRemaining = skipDelay - elapsedSec;
        if (skippable && !controlsHidden) {
            if (skipRemaining > 0 && getContext() != null) {
                ViewUtils.setVisibility(skipPreText, 0);
                skipPreText.setText(getContext().getResources().getString(R.string.mgmi_can_close_ad_pre, Integer.valueOf(skipRemaining)));
                ViewUtils.setVisibility(skipButton, 8);
            } else {
                ViewUtils.setVisibility(skipButton, 0);
                ViewUtils.setVisibility(skipPreText, 8);
            }
        }

        // The voice button is made visible on every tick; with the schema-fallback setting on,
        // playerControl also receives the elapsed seconds.
        ViewUtils.setVisibility(voiceButton, 0);
        if (AdConfigManager.getInstance().isSchemaFallback() && playerControl != null) {
            playerControl.onStateChanged(elapsedSec);
        }
    }

    /**
     * Returns -1 for any input.
     */
    public static int parseIndex(String type) {
        return -1;
    }
}
