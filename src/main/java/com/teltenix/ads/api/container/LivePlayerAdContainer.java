/*
 * Overlays a live-loading ad on a player view. It inflates the overlay once and stacks it above
 * the player's view in the host container. Clicks on its icons and title bar become AdsListener or
 * PlayerListener events. connect prepares the overlay and the voice state and registers a volume
 * listener; updateTick then drives the countdown, the detail text and the skip controls from the
 * player's position. onPause and onResume switch touch handling and the paused flag, which
 * updateTick checks before touching the skip views, and disconnect tells the player control to
 * close.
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
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.AdViewController;

public class LivePlayerAdContainer extends PlayerBaseContainer {
    /**
     * Kept as a field so onResume can attach it again after onPause clears the layout's listener.
     */
    public ContainerLayout.OnTapListener touchListener;
    public ImageView largeAdImage;
    public ImageView voiceImage;

    public TextView adDetailText;
    /**
     * Whether the detail text should be visible: updateTick sets it from shouldShowDetail,
     * onResume uses it to restore the view after a pause, and hideAdViews and disconnect reset it.
     */
    public boolean detailShown = false;

    public ViewGroup skipAdContainer;
    public TextView adSkipView;
    public TextView canSkipPreText;

    public TextView countTimeText;
    public ImageView freeIcon = null;
    public View titleBar;

    public static final String LOG_TAG = "OnlineContainer";
    /**
     * Set by onPause and cleared by onResume; while it is true, updateTick leaves the skip views
     * hidden as onPause left them.
     */
    public boolean paused;

    public String adId = null;

    public LivePlayerAdContainer(Activity context, AdsViewBase control, AdViewController player, AdsListener listener, ViewGroup container) {
        super(context, control, player, listener, container);
    }

    /**
     * Resets the overlay to its start state so a reconnect does not show detail or skip controls
     * left over from an earlier ad.
     */
    private void hideAdViews() {

        detailShown = false;
        ViewUtils.setVisibility(adDetailText, View.GONE);
        ViewUtils.setVisibility(canSkipPreText, View.GONE);
        ViewUtils.setVisibility(skipAdContainer, View.GONE);
    }

    private void initUI() {
        // Inflated with no parent; attachViews adds it to the host container later.
        containerLayout = (ContainerLayout) LayoutInflater.from(getContext()).inflate(R.layout.mgmi_liveloading_player_ad_layout, null);
        SourceKitLogger.logDebug(LOG_TAG, "initUI");
        freeIcon = (ImageView) containerLayout.findViewById(R.id.freeIcon);
        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsListener l = adListener;
                if (l != null) {
                    l.onAdListener(AdsListener.AdsEventType.USER_CLICK_FREEICON_REQUESTED, new AdsParams().setAdId(adId));
                }
            }
        });

        // Reports each tap on the overlay with its down and up coordinates; connect and onResume
        // install it on the layout.
        touchListener = new ContainerLayout.OnTapListener() {

            @Override
            public void onTap(View v, float downX, float downY, float upX, float upY) {
                PlayerListener pl = playerListener;
                if (pl != null) {
                    pl.onLayoutTouch(v, new ClickPosition(downX, downY, upX, upY));
                }
            }
        };
        adDetailText = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
        adDetailText.setClickable(false);

        adSkipView = (TextView) containerLayout.findViewById(R.id.adSkip);
        adSkipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdsListener l = adListener;
                if (l != null) {
                    l.onAdListener(AdsListener.AdsEventType.JUMP_VIP, (AdInfo) null);
                }
            }

        });

        titleBar = containerLayout.findViewById(R.id.animate_title_bar);
        // The title bar raises the same JUMP_VIP event as adSkipView, but only while that view is
        // visible.
        titleBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //当没有显示时，不可点击。
                if(getAdSkipView(LivePlayerAdContainer.this) != null && getAdSkipView(LivePlayerAdContainer.this).getVisibility() == View.VISIBLE) {
                    AdsListener l = adListener;
                    if (l != null) {
                        l.onAdListener(AdsListener.AdsEventType.JUMP_VIP, (AdInfo) null);
                    }
                }

            }
        });


        countTimeText = (TextView) containerLayout.findViewById(R.id.countTime);
        largeAdImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
        largeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestFullScreen(LivePlayerAdContainer.this);
            }
        });

        voiceImage = (ImageView) containerLayout.findViewById(R.id.ivAdVoice);
        voiceImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleVoice(LivePlayerAdContainer.this);
            }
        });

        canSkipPreText = (TextView) containerLayout.findViewById(R.id.canSkippre);
        skipAdContainer = (ViewGroup) containerLayout.findViewById(R.id.skipAdnow);
        // The skip control ends the ad through onSkipClick.
        skipAdContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSkipClick();
            }
        });
    }

    /**
     * Notifies the player listener first, then the ad listener with no ad info; either listener
     * may be absent.
     */
    private void requestFullScreen() {
        PlayerListener pl = playerListener;
        if (pl != null) {
            pl.onFullScreenRequested();
        }
        AdsListener l = adListener;
        if (l != null) {
            l.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
        }
    }

    /**
     * Flips between muted and unmuted. ignoreVolumeChange is raised first so the volume callback
     * fired by this change updates the icon without overwriting the stored volume; the callback
     * lowers the flag again.
     */
    private void toggleVoice() {
        ignoreVolumeChange = true;
        if (isMuted()) {
            // When unmuting to a stored volume of 0 the icon stays closed, since restoring 0
            // leaves the sound off.
            if (volume != 0) {
                voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            } else {
                voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            }
            restoreVolume(volume);
            PlayerListener pl = playerListener;
            if (pl != null) {
                pl.onVoiceStateChanged(false);
            }
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            // Keeps what muteVolume returns so the unmute branch can hand it to restoreVolume.
            volume = muteVolume();

            PlayerListener pl = playerListener;
            if (pl != null) {
                pl.onVoiceStateChanged(true);
            }
        }
    }


    @Override
    public void onPause() {
        paused = true;
        if (containerLayout != null) {
            // Taps on the overlay are disabled while paused; onResume undoes both steps.
            containerLayout.setClickable(false);
            containerLayout.clearListener();
        }

        if (adDetailText != null) {
            // Only the view is hidden; detailShown is kept so onResume can show it again.
            adDetailText.setVisibility(View.GONE);
        }
        ViewUtils.setVisibility(LivePlayerAdContainer.this.skipAdContainer, View.GONE);
        ViewUtils.setVisibility(LivePlayerAdContainer.this.canSkipPreText, View.GONE);
    }


    @Override
    public void onResume() {
        paused = false;
        if (containerLayout != null) {
            containerLayout.setClickable(true);
            containerLayout.setListener(touchListener);
        }
        if (adDetailText != null && detailShown) {
            adDetailText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onEvent(String event, String params) {

    }

    @Override
    public void connect() {
        super.connect();
        // The UI is built only on the first connect; later connects reuse the same views and
        // listeners.
        if (containerLayout == null) {
            initUI();
        }

        // The large-image button is hidden in full screen; onNoticeEvent keeps this in step when
        // the screen mode changes.
        if (adListener != null && adListener.isFullScreen()) {
            largeAdImage.setVisibility(View.GONE);
        } else {
            largeAdImage.setVisibility(View.VISIBLE);
        }


        // Records the volume that unmuting will restore: 0 if the stream is already muted,
        // otherwise the current music-stream volume, so a volume of 7 here is restored as 7.
        if (isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        hideAdViews();

        attachViews();

        if (touchListener != null) {
            containerLayout.setListener(touchListener);
        }

        // Keeps the voice icon in step with every volume change reported by the player.
        setPlayer(new VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int newVol) {
                if (newVol == 0) {
                    getVoiceImage(LivePlayerAdContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceImage(LivePlayerAdContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
                // A change caused by toggleVoice is absorbed once through the flag; any other
                // change becomes the new stored volume.
                if(!ignoreVolumeChange) {
                    volume = newVol;
                } else {
                    ignoreVolumeChange = false;
                }
            }

        });

    }



    @Override
    public void disconnect() {
        super.disconnect();
        if (playerControl != null) {
            playerControl.onClose();
        }
        // Cleared so a later onResume does not bring back this ad's detail text.
        detailShown = false;
    }

    /**
     * These static accessors let the anonymous listeners reach this instance's fields and private
     * methods.
     */
    public static ImageView getVoiceImage(LivePlayerAdContainer container) {
        return container.voiceImage;
    }

    @Override
    public void attachViews() {
        if (playerControl != null) {
            playerControl.onShow();
        }
        // Both the player and the container must be set; otherwise only the control is notified.
        if (player != null && container != null) {
            // Removing before adding keeps each view in the container once even when attachViews
            // runs again; the overlay is added after the player view so it sits above it in
            // drawing order.
            ViewUtils.removeView(container, player.getView());
            ViewUtils.addView(container, player.getView());
            container.removeView(containerLayout);
            ViewUtils.addView(container, containerLayout);
            // The ad starts playing on its own, with the player muted.
            player.setAutoPlay(true);
            player.setMuted(true);
        }
    }


    public static String getAdId(LivePlayerAdContainer container) {
        return container.adId;
    }

    public static int parseStatus(String status) {
        int s = -1;

        return s;
    }


    /**
     * Ends the ad by asking the player control to destroy its view.
     */
    public void onSkipClick() {
        if (playerControl != null) {
            playerControl.onDestroyView();
        }
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent event, String params) {
        super.onNoticeEvent(event, params);
        // Only the two screen-mode notices matter here. The large-image button is hidden in full
        // screen and shown otherwise, as in connect.
        if (adListener != null && (event.equals(NoticeControlEvent.FULLSCREEN) || event.equals(NoticeControlEvent.HARLFSCREEN))) {
            if (adListener.isFullScreen()) {
                if (largeAdImage != null) {
                    largeAdImage.setVisibility(View.GONE);
                }

            } else if (!adListener.isFullScreen()) {
                if (largeAdImage != null) {
                    largeAdImage.setVisibility(View.VISIBLE);
                }
            }


        }

    }

    /**
     * The ms argument is not used: the position is read from the player, and nothing happens when
     * there is no player.
     */
    @Override
    public void updateTick(int ms) {
        if(player == null) {
            return;
        }
        int msec = player.getCurrentPosition();
        super.updateTick(msec);
        int seconds = msec / 1000;
        // For example, a totalDuration of 15 and a position of 4300 ms give seconds 4 and
        // countdown 11, shown as "11 · "; past the end the value is clamped to 0.
        int countDown = totalDuration - seconds;

        if (countDown < 0) {
            countDown = 0;
        }
        if (countTimeText != null) {
            countTimeText.setText(String.valueOf(countDown) + " \u00B7 ");
            ViewUtils.setVisibility(countTimeText, View.VISIBLE);
        }

        // Re-evaluated on every tick, so the detail text follows shouldShowDetail; the text is
        // hidden only on the tick where detailShown flips back to false.
        if (adDetailText != null && playerListener != null && playerListener.shouldShowDetail()) {
            if (!detailShown) {
                detailShown = true;
            }
            ViewUtils.setVisibility(adDetailText, View.VISIBLE);
        } else {
            if (detailShown) {
                detailShown = false;
                ViewUtils.setVisibility(adDetailText, View.GONE);
            }
        }

        // For example, with a skipDelay of 5, at second 3 canSkipIn is 2, so the pre-skip text
        // shows 2 and the skip button stays hidden; from second 5 on, the button shows and the
        // text hides. Nothing here changes when the ad is not skippable or is paused.
        int canSkipIn = skipDelay - seconds;
        if (skippable && !paused) {
            if (canSkipIn > 0 && getContext() != null) {
                ViewUtils.setVisibility(LivePlayerAdContainer.this.canSkipPreText, View.VISIBLE);
                canSkipPreText.setText(getContext().getResources().getString(R.string.mgmi_can_close_ad_pre,canSkipIn));
                ViewUtils.setVisibility(LivePlayerAdContainer.this.skipAdContainer, View.GONE);

            } else {
                ViewUtils.setVisibility(LivePlayerAdContainer.this.skipAdContainer, View.VISIBLE);
                ViewUtils.setVisibility(LivePlayerAdContainer.this.canSkipPreText, View.GONE);
            }

        }

        // The voice icon is made visible on every tick.
        ViewUtils.setVisibility(voiceImage, View.VISIBLE);

        // Under the config's schema fallback, the control is also told the elapsed whole seconds
        // on each tick.
        if (AdConfigManager.getInstance().isSchemaFallback() && playerControl != null) {
            playerControl.onStateChanged(seconds);
        }

    }

    public static TextView getAdSkipView(LivePlayerAdContainer container) {
        return container.adSkipView;
    }


    public static void requestFullScreen(LivePlayerAdContainer container) {
        container.requestFullScreen();
    }

    public static void toggleVoice(LivePlayerAdContainer container) {
        container.toggleVoice();
    }


}
