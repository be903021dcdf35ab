/*
 * Abstract base for ad overlays that sit on top of an AdViewController's video view inside a host
 * ViewGroup. connect registers a settings observer and stacks the views; the observer calls
 * checkVolumeChange, which passes each new music-stream level to the callback set through
 * setPlayer. updateTick turns a playback position into elapsed whole seconds and fires the
 * quarter, half, three-quarter and per-second callbacks on the PlayerListener. disconnect does its
 * work only after connect: it detaches the views, restores the saved volume and unregisters the
 * observer. muteVolume and restoreVolume go through setVolumeSafely, which logs failures and
 * carries on.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;
import com.teltenix.model.AdInfo2;

import java.lang.ref.WeakReference;

public abstract class PlayerBaseContainer extends BaseAdView {
    public VolumeChangeListener volumeListener;
    public PlayerListener playerListener;
    /**
     * Set by the subclasses' toggleVoice before they change the stream volume, and cleared by
     * their volume callback on the next change.
     */
    public boolean ignoreVolumeChange = false;
    /**
     * The level that unmuting and disconnect restore.
     */
    public int volume;
    public static final String TAG = "PlayerBaseContainer";
    /**
     * Starts at -1 so the first reading, even 0, counts as a change and reaches the volume
     * callback.
     */
    public int lastVolume = -1;
    public boolean skippable = false;
    /**
     * Total ad length in seconds; the subclasses subtract elapsed seconds from it to show the time
     * left.
     */
    public int totalDuration;
    public int skipDelay;
    public AdsViewBase playerControl;
    /**
     * Guards disconnect so its teardown runs at most once for each connect.
     */
    public boolean connected = false;
    public boolean visible = true;
    public boolean enabled = true;
    public boolean active = true;
    public ContainerLayout containerLayout;
    public VolumeObserver volumeObserver;

    public void setPlayerListener(PlayerBaseContainer.PlayerListener playerListener) {
        this.playerListener = playerListener;
    }

    public PlayerBaseContainer(Activity context, AdsViewBase adPlayerView, AdViewController player, AdsListener adListener, ViewGroup container) {
        super(context, container, adListener);
        this.playerControl = adPlayerView;
        this.player = player;
        connected = false;
        // new Handler() binds to the constructing thread's looper, so observer callbacks run on
        // that thread.
        volumeObserver = new VolumeObserver(new Handler(), PlayerBaseContainer.this);
    }

    public AdsViewBase getPlayerControl() {
        return playerControl;
    }

    public void onBackPressed() {

        if (adListener != null) {
            adListener.onAdListener(AdsListener.AdsEventType.BACK_BUTTON_REQUEST, (AdInfo) null);
        }
    }

    /**
     * Zeros both durations and removes the player view and overlay from the container before the
     * BaseAdView reset.
     */
    public void reset2() {
        skipDelay = 0;
        totalDuration = 0;
        if (this.container != null && player != null && player.getView() != null) {
            ViewUtils.removeView(this.container, player.getView());
        }
        if (this.container != null && containerLayout != null) {
            ViewUtils.removeView(this.container, containerLayout);
        }
        reset();
    }

    public void startPlayback() {
        if (player != null) {
            player.pause();
        }
    }

    public void pausePlayback() {
        if (player != null) {
            player.resume();
        }
    }

    public void stopPlayback() {

        if (player != null) {
            player.hide();
        }
    }


    /**
     * Reads the current level, sets the stream to 0 with no flags so no system volume UI appears,
     * and returns the earlier level for restoring later; if setting fails, the earlier level is
     * still returned.
     */
    public int muteVolume() {
        AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        setVolumeSafely(audioManager, AudioManager.STREAM_MUSIC, 0, 0);
        return volume;
    }

    /**
     * Muted means the live music-stream level is 0, whatever set it.
     */
    public boolean isMuted() {
        return ((AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
    }

    /**
     * The observer watches all of Settings.System, so unrelated setting changes also arrive here;
     * comparing with lastVolume passes on only real level changes. lastVolume is updated even when
     * no callback is set.
     */
    public void checkVolumeChange() {
        AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        int volume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volumeListener != null && volumeChanged(volume)) {
            volumeListener.onVolumeChanged(volume);
        }
        lastVolume = volume;
    }

    private boolean volumeChanged(int volume) {
        return lastVolume != volume;
    }

    /**
     * Ignores non-positive ticks and works only once for each new whole second, compared against
     * BaseAdView's elapsed seconds. Milestones use the player's duration truncated to seconds.
     * Example: 30000 ms gives quarter 7, half 15 and three-quarter 22, so at tick 7200 ms
     * onQuarterReached fires, then onTimeUpdate(7). When milestones coincide, the checks favour
     * three-quarters: a 2-second ad has half and three-quarter both at 1, so only
     * onThreeQuartersReached fires. A milestone second skipped between calls never fires.
     */
    public void updateTick(int tick) {
        SourceKitLogger.logDebug(TAG, "updateTick tick=" + tick);
        if (player == null || playerControl == null) {
            return;
        }
        if (tick > 0) {
            int currentTick = (tick) / 1000;
            if (currentTick != getElapsedSeconds()) {
                setElapsedSeconds(tick / 1000);
                int totalTime = player.getDuration();
                int totalTick = totalTime / 1000;
                int halfTime = (int) (totalTick * 0.5);
                int threeQuarterTime = (int) (totalTick * 0.75);
                int quaterTime = (int) (totalTick * 0.25);
                if (currentTick == threeQuarterTime) {
                    if (playerListener != null) {
                        playerListener.onThreeQuartersReached();
                    }
                } else if (currentTick == halfTime) {
                    if (playerListener != null) {
                        playerListener.onHalfReached();
                    }
                } else if (currentTick == quaterTime) {
                    if (playerListener != null) {
                        playerListener.onQuarterReached();

                    }
                }
                if (playerListener != null) {
                    playerListener.onTimeUpdate(currentTick);
                }

            }
        }
    }

    /**
     * Empty hooks; subclasses override onPause and onResume to change tap handling.
     */
    public void onPause() {
    }


    public void onResume() {
    }

    public void setTotalDuration(int totalTime) {
        totalDuration = totalTime;
    }

    /**
     * Negative levels are clamped to 0 before setting; a failure is logged by setVolumeSafely.
     */
    public void restoreVolume(int volume) {
        AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        setVolumeSafely(audioManager, AudioManager.STREAM_MUSIC, (volume < 0) ? 0 : volume, 0);
    }

    /**
     * A failed observer registration is only logged; the views are still stacked and the container
     * is marked connected.
     */
    public void connect() {
        try {
            getContext().getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        } catch (Exception ex) {
            SourceKitLogger.logDebug(TAG, "connectContainer regitstger error");
        }
        attachViews();
        connected = true;
    }

    /**
     * The order is: views removed, stream set back to the saved volume, observer unregistered. The
     * stream is therefore restored to the last saved level even if the ad never muted it.
     */
    public void disconnect() {
        SourceKitLogger.logDebug(TAG, "disConnectContainer");
        if (connected) {
            reset2();
            restoreVolume(volume);
            getContext().getApplicationContext().getContentResolver().unregisterContentObserver(volumeObserver);
            connected = false;
        }
    }

    /**
     * Default stacking: the player view first and the overlay after it, with the player set to
     * autoplay and muted through its own setting, separate from the stream volume.
     */
    public void attachViews() {
        if (player != null) {
            if (container != null) {
                ViewUtils.removeView(container, player.getView());
                ViewUtils.addView(container, player.getView());
                ViewUtils.removeView(container, containerLayout);
                ViewUtils.addView(container, containerLayout);
                player.setAutoPlay(true);
                player.setMuted(true);
            }
        }

    }

    public void updateContainer() {
        SourceKitLogger.logDebug(TAG, "updateContainer");
    }

    public void sendNotice(final String adId, final String logos) {
        if (player != null) {
            player.setTextAndUrl(adId, logos);
            player.show();
        }
    }

    /**
     * Disabling also removes the tap listener; enabling does not put it back.
     */
    public void setLayoutClickable(boolean clickable) {
        if (containerLayout != null) {
            containerLayout.setClickable(clickable);
            if (!clickable) {
                containerLayout.clearListener();
            }
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * A null AudioManager is ignored, and any exception from setStreamVolume is logged and
     * swallowed so the caller carries on.
     */
    private void setVolumeSafely(AudioManager audioManager, int streamType, int defaultValue, int flags) {
        if (audioManager == null) {
            return;
        }
        try {
            audioManager.setStreamVolume(streamType, defaultValue, flags);
        } catch (Exception exception) {
            SourceKitLogger.logDebug(TAG, "securitySetMusicVolume error" + exception.getMessage());
        }
    }

    /**
     * Stores the callback that checkVolumeChange invokes.
     */
    public void setPlayer(VolumeChangeListener player) {
        this.volumeListener = player;
    }

    public void setSkipDelay(int d) {
        skipDelay = d;
    }

    public void setSkippable(final boolean skippable) {
        this.skippable = skippable;
    }

    // Watches system settings so volume changes made outside the ad are noticed
    private class VolumeObserver extends ContentObserver {
        /**
         * Held weakly, so the registered observer does not on its own keep the container
         * reachable; once the container is collected, onChange does nothing.
         */
        public WeakReference<PlayerBaseContainer> listenerRef;

        public VolumeObserver(Handler handler, PlayerBaseContainer listener) {
            super(handler);
            listenerRef = new WeakReference<PlayerBaseContainer>(listener);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        @Override
        public void onChange(boolean selfChange) {
            // Every settings change triggers a fresh level check on the container, and
            // checkVolumeChange decides whether it matters.
            super.onChange(selfChange);
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().checkVolumeChange();
            }
        }
    }

    /**
     * Empty hook; OnlineContainer overrides it to toggle mute.
     */
    public void onVoiceToggle() {
    }

    public interface VolumeChangeListener {
        void onVolumeChanged(final int volume);
    }

    /**
     * Callbacks the overlay reports to. shouldShowDetail and getDescription are read to decide
     * what the overlay shows, and the milestone methods are driven by updateTick.
     */
    public interface PlayerListener {
        void onVoiceStateChanged(boolean on);

        void onFullScreenRequested();

        void onTimeUpdate(int tick);

        String getAdText();

        String getDescription();

        void onLayoutTouch(View view, final ClickPosition clickPosition);

        void onHalfReached();

        void onQuarterReached();

        void onThreeQuartersReached();

        boolean shouldShowDetail();

        void onVolumeChanged();


    }

    public void onEvent(String act, String click) {
    }

    public void bindModel(final AdInfo2 adInfo) {
    }
}
