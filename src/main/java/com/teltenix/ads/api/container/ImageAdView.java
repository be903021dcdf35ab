/*
 * Shows an image ad inside a player container and manages its mute control. connect() stacks a
 * black backdrop, the player view, an optional frame layout set from outside and an inflated cover
 * view with a fullscreen button and a voice button, then registers a volume listener; disconnect()
 * removes those same views. The voice button, connect() and the volume listener share the volume
 * and ignoreVolumeChange fields. Fullscreen notices hide the large image and half-screen notices
 * show it.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;

/**
 *
 * A class to hold an ad view for display.
 *
 */
public class ImageAdView extends PlayerBaseContainer {

    public ImageView largeImage;
    public ImageView voiceImage;
    public View backdrop;
    public View coverView;
    public FrameLayout frameLayout;
    /**
     * Only the backdrop is built here; the cover view is inflated lazily on the first connect().
     */
    public ImageAdView (Activity activity, AdsViewBase playerControl, AdViewController player, AdsListener adsListener,ViewGroup viewGroup) {
        super(activity, playerControl, player , adsListener, viewGroup);
        // getContext() reads the activity through a weak reference, so the activity must still be
        // alive when this runs.
        backdrop = new View(getContext());
        backdrop.setBackgroundColor(Color.BLACK);
    }


    @Override
    public void connect() {
        super.connect();
        // The backdrop is added first, so the player, frame layout and cover view added later come
        // after it in the container's child order.
        ViewUtils.addView(container, backdrop,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The cover view and its click listeners are created once and reused on later connect()
        // calls.
        if (coverView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            coverView = inflater.inflate(com.teltenix.R.layout.mgmi_layout_player_ima_ad_cover_view, null);
            largeImage = (ImageView) coverView.findViewById(com.teltenix.R.id.ivAdLarge);
            largeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A fullscreen request goes to both the player listener and the ad listener,
                    // and each is skipped when null.
                    if (null != playerListener){
                        playerListener.onFullScreenRequested();
                    }
                    if (null != adListener){
                        adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED, (AdInfo) null);
                    }

                }
            });

            voiceImage = (ImageView) coverView.findViewById(com.teltenix.R.id.ivAdVoice);
            voiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Setting the flag makes the next volume callback only update the icon and
                    // clear the flag, leaving the saved volume as set here.
                    ImageAdView.this.ignoreVolumeChange = true;
                    if (ImageAdView.this.isMuted()) {
                        // When unmuting with a saved volume of 0, the icon stays closed even
                        // though restoreVolume is still called.
                        if (ImageAdView.this.volume != 0) {
                            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                        } else {
                            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                        }

                        ImageAdView.this.restoreVolume(ImageAdView.this.volume);
                        ImageAdView.this.notifyVoiceChanged(false);
                    } else {
                        voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                        // The volume returned by muteVolume is kept so a later unmute can restore
                        // it.
                        ImageAdView.this.volume = ImageAdView.this.muteVolume();
                        ImageAdView.this.notifyVoiceChanged(true);
                    }
                }
            });
        }
        // The large image is hidden only when an ad listener exists and reports fullscreen; with
        // no listener it is shown.
        if(adListener != null && adListener.isFullScreen()){
            if(largeImage != null) {
                largeImage.setVisibility(View.GONE);
            }
        }else{
            if(largeImage!=null){
                largeImage.setVisibility(View.VISIBLE);
            }
        }
        // This re-syncs the icon and saved volume on every connect. When muted, the saved volume
        // is 0; otherwise it is the current music stream volume.
        if (this.isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            volume = ((AudioManager) this.getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Each view is removed before it is re-added, so it is never already a child of the
        // container when added again. This also keeps the stacking order the same on repeated
        // connects.
        if (container != null && player != null && player.getView() != null) {
            container.removeView(player.getView());
            ViewUtils.addView(container, player.getView(),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if(container != null && frameLayout != null){
            container.removeView(frameLayout);
            ViewUtils.addView(container, frameLayout,
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        if(container != null && coverView != null){
            container.removeView(coverView);
            // The cover view is added without explicit layout params, unlike the full-size views
            // above.
            ViewUtils.addView(container, coverView);
        }

        // The icon follows each volume change, closed at 0 and open otherwise. The saved volume
        // follows the change unless a voice toggle has just raised ignoreVolumeChange.
        setPlayer(new VolumeChangeListener() {
            @Override
            public void onVolumeChanged(int newVolume) {
                if (newVolume == 0) {
                    getVoiceButton(ImageAdView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceButton(ImageAdView.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }

                if (!ignoreVolumeChange) {
                    ImageAdView.this.volume = newVolume;
                } else {
                    ignoreVolumeChange = false;
                }

            }
        });
    }

    /**
     * Static accessor used by the anonymous volume listener to reach the voice button.
     */
    public static ImageView getVoiceButton(ImageAdView mgmiAdImageView) {
        return mgmiAdImageView.voiceImage;
    }

    @Override
    public void disconnect() {
        // Mirrors connect(): it removes the backdrop, player view, cover view and frame layout,
        // each only when present.
        super.disconnect();
        ViewUtils.removeView(container, backdrop);
        if (container != null && player != null && player.getView() != null) {
            container.removeView(player.getView());
        }
        if(container != null && coverView != null){
            container.removeView(coverView);
        }
        if(container != null && frameLayout != null){
            container.removeView(frameLayout);
        }
    }

    /**
     * Image ads need no per-tick update, so ticks are ignored.
     */
    @Override
    public void updateTick(int elapsedMillis) {

    }

    public void setFrameLayout(FrameLayout frameLayout){
        this.frameLayout = frameLayout;
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent event, String message) {
        super.onNoticeEvent(event,message);
        // The base class updates screenMode first. The ad listener's isFullScreen then decides
        // visibility, and nothing changes when there is no listener.
        if(event.equals(NoticeControlEvent.FULLSCREEN) || event.equals(NoticeControlEvent.HARLFSCREEN)){
            if(adListener != null && adListener.isFullScreen()){
                if(largeImage != null) {
                    largeImage.setVisibility(View.GONE);
                }
            }else if(adListener != null && !adListener.isFullScreen()) {
                if (largeImage != null) {
                    largeImage.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void sendNotice(String s, String s1) {

    }

    /**
     * Reports the new mute state to the player listener; true means muted.
     */
    public void notifyVoiceChanged(boolean muted) {
        if (this.playerListener != null) {
            this.playerListener.onVoiceStateChanged(muted);
        }

    }


}
