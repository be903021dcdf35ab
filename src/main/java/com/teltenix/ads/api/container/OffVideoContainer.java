/*
 * Overlays an offline ad on a player view with a countdown and a voice toggle, sharing the volume
 * bookkeeping of PlayerBaseContainer. connect inflates the overlay once and syncs the voice icon
 * and the stored volume. It then stacks the overlay above the player view and registers a volume
 * listener before calling the parent's connect. The countdown and voice icon start hidden until
 * updateTick reveals them from the player's position, and disconnect hides the countdown again.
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
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;

public class OffVideoContainer extends PlayerBaseContainer {

    public static final String LOG_TAG = "OffVideoContainer";
    public TextView countdownText;
    public ImageView voiceImage;
    public ImageView largeImage;

    public OffVideoContainer(Activity context, AdsViewBase control, AdViewController player,
                             AdsListener listener, ViewGroup container) {
        super(context, control, player, listener, container);

    }


    /**
     * ignoreVolumeChange is raised so the callback triggered by this mute or unmute leaves the
     * stored volume alone; unmuting to a stored 0 keeps the closed icon.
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
            PlayerListener pl = playerListener;
            if (pl != null) {
                pl.onVoiceStateChanged(false);
            }
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            // What muteVolume returns is stored for the later restoreVolume call.
            volume = muteVolume();

            PlayerListener pl = playerListener;
            if (pl != null) {
                pl.onVoiceStateChanged(true);
            }
        }
    }

    @Override
    public void connect() {
        // Views are looked up only on the first connect; later connects reuse them.
        if (containerLayout == null) {
            containerLayout = (ContainerLayout) LayoutInflater.from(getContext()).inflate(R.layout.mgmi_offad_layout_player_ad_cover_view, null);
            largeImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
            countdownText = (TextView) containerLayout.findViewById(R.id.mgmi_countView);
            // Stays hidden until the first updateTick shows it.
            countdownText.setVisibility(View.GONE);
            voiceImage = (ImageView) containerLayout.findViewById(R.id.ivAdVoice);
            voiceImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleVoiceClick(OffVideoContainer.this);
                }
            });
        }
        if (adListener.isFullScreen()) {
            largeImage.setVisibility(View.GONE);
        } else {
            largeImage.setVisibility(View.VISIBLE);
        }
        // The stored volume is 0 when the stream is already muted, otherwise the current
        // music-stream volume.
        if (isMuted()) {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_close);
            volume = 0;
        } else {
            voiceImage.setImageResource(R.drawable.mgmi_icon_ad_voice_open);
            AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }

        voiceImage.setVisibility(View.GONE);

        // Removing each view before adding it keeps one copy in the container across reconnects;
        // the overlay goes last so it sits above the player view.
        container.removeView(player.getView());
        ViewUtils.addView(container, player.getView());
        container.removeView(containerLayout);
        ViewUtils.addView(container, containerLayout);

        setPlayer(new VolumeChangeListener() {

            @Override
            public void onVolumeChanged(int newVol) {
                if (newVol == 0) {
                    getVoiceImage(OffVideoContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_close);
                } else {
                    getVoiceImage(OffVideoContainer.this).setImageResource(R.drawable.mgmi_icon_ad_voice_open);
                }
                // Only changes not started by toggleVoice replace the stored volume; the flag is
                // cleared after the one change it covers.
                if(!ignoreVolumeChange) {
                    volume = newVol;
                } else {
                    ignoreVolumeChange = false;
                }
            }

        });
        // The parent's connect runs after the views are attached and the listener is set.
        super.connect();
    }

    @Override
    public void disconnect() {
        super.disconnect();
        if (countdownText != null) {
            countdownText.setVisibility(View.GONE);
        }
    }

    public static ImageView getVoiceImage(OffVideoContainer container) {
        return container.voiceImage;
    }

    public static void handleVoiceClick(OffVideoContainer container) {
        container.toggleVoice();
    }

    /**
     * The argument is not used; the position comes from the player. For example, a totalDuration
     * of 10 and a position of 2500 ms show 8, and past the end the countdown shows 0.
     */
    @Override
    public void updateTick(int duration) {
        if(player == null) {
            return;
        }
        int msec = player.getCurrentPosition();
        super.updateTick(msec);
        int seconds = msec / 1000;
        int countDown = totalDuration - seconds;
        if (countDown < 0) {
            countDown = 0;
        }
        if (countdownText != null) {
            countdownText.setText(String.valueOf(countDown));
            countdownText.setVisibility(View.VISIBLE);
        }
        if (voiceImage != null) {
            voiceImage.setVisibility(View.VISIBLE);
        }
    }
}
