/*
 * Tests the pre-roll overlay OnlineContainer over a stub player, without real playback. Time moves
 * only when tick sets the stub's position and calls updateTick. The overlay then reads the
 * position through getCurrentPosition and updates the countdown, skip hint, skip button and
 * quartile callbacks. The AdsListener records the remaining seconds of each progress update. The
 * PlayerListener and the control record their callbacks as strings in the shared events list,
 * whose order the tests check. connect must run before any view is looked up in containerLayout;
 * disconnect takes the overlay and the player's view off the host again.
 */
package com.teltenix.ads.api.container;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.renvivel.mgutil.ClickPosition;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.bean.AdResponseData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The pre-roll overlay over the host's player: countdown, skip hint then skip button, quartile
 * marks, mute toggle.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineContainerTest {

    /**
     * Written by both Listener and Control, so one list shows the order of player callbacks and
     * control calls together.
     */
    private final List<String> events = new ArrayList<>();
    /**
     * Holds the value getDuration returns on each PLAYER_PROGRESS_UPDATE, which is the remaining
     * whole seconds, for example 20 - 2 = 18 at 2100 ms.
     */
    private final List<Long> remaining = new ArrayList<>();
    private Activity activity;
    private FrameLayout host;
    private Player player;
    private OnlineContainer overlay;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FrameLayout(activity);
        player = new Player(activity);
        AdsViewBase control = new Control(activity);
        overlay = new OnlineContainer(activity, control, player, new AdsListener() {
            @Override
            public void onAdListener(AdsEventType eventType, AdInfo config) {
                // Only progress updates are kept; every other event type is dropped.
                if (eventType == AdsEventType.PLAYER_PROGRESS_UPDATE) {
                    remaining.add(config.getDuration());
                }
            }

            @Override
            public boolean isFullScreen() {
                return false;
            }
        }, host);
        overlay.setPlayerListener(new Listener());
    }

    @Test
    public void skipHintCountsDownThenSkipButtonEndsTheAd() {
        // A 20 s ad whose skip button is due at 5 s. The total matches the stub's 20000 ms length.
        overlay.setTotalDuration(20);
        overlay.setSkipDelay(5);
        overlay.setSkippable(true);
        overlay.connect();
        // the overlay sits on top of the player's view
        assertSame(player.view, host.getChildAt(0));
        assertSame(overlay.containerLayout, host.getChildAt(1));

        View hint = overlay.containerLayout.findViewById(R.id.canSkippre);
        View skip = overlay.containerLayout.findViewById(R.id.skipAdnow);
        // At 2100 ms the elapsed second is 2, so the hint shows 5 - 2 = 3 s left and the countdown
        // shows 20 - 2 = 18.
        tick(2100);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals("Skip in 3 s", ((TextView) hint).getText().toString());
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals("·18", ((TextView) overlay.containerLayout.findViewById(R.id.countTime)).getText().toString());

        // At 5000 ms the skip delay is reached: the hint goes away and the skip button takes its
        // place.
        tick(5000);
        assertEquals(View.GONE, hint.getVisibility());
        assertEquals(View.VISIBLE, skip.getVisibility());
        tick(10000);
        tick(15000);
        // Each tick logs its elapsed second first, then any quartile it reaches: 5, 10 and 15 s
        // are a quarter, a half and three quarters of 20 s.
        assertEquals("[time 2, quarter, time 5, half, time 10, three quarters, time 15]", events.toString());
        assertEquals("[18, 15, 10, 5]", remaining.toString());

        // paused, the skip controls stay hidden whatever the position
        overlay.onPause();
        // At 16 s the skip delay has long passed, yet while paused the button is expected to stay
        // gone.
        tick(16000);
        assertEquals(View.GONE, skip.getVisibility());
        overlay.onResume();
        tick(17000);
        // After resuming and a tick at 17 s, the button is shown again; clicking it calls the
        // control's onDestroyView.
        skip.performClick();
        assertEquals("destroy", events.get(events.size() - 1));

        // disconnect removes both children, the player's view and the overlay, and calls the
        // control's onClose.
        overlay.disconnect();
        assertEquals(0, host.getChildCount());
        assertEquals("close", events.get(events.size() - 1));
    }

    @Test
    public void muteToggleKeepsAndRestoresTheMusicVolume() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The starting music volume is set before connect, so 7 is the level the mute toggle is
        // expected to keep and restore.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        overlay.connect();
        View voice = overlay.containerLayout.findViewById(R.id.ivAdVoice);

        // Each click flips the mute state: the first sets the music stream to 0, the second puts 7
        // back, and each reports the new state to onVoiceStateChanged.
        voice.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        voice.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("[muted true, muted false]", events.toString());

        // muted when the ad ends: the level from before is put back
        voice.performClick();
        // The ad ends muted, and the saved level is expected to come back even though no unmute
        // click was made.
        overlay.disconnect();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void layoutTapsStillReachThePlayerListenerOnceTheLayoutIsMadeClickable() {
        overlay.connect();
        // Once the layout is clickable, a down and an up at the same point are expected to reach
        // onLayoutTouch exactly once.
        overlay.setLayoutClickable(true);
        overlay.containerLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        overlay.containerLayout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals("[tap]", events.toString());
    }

    /**
     * The overlay takes the position from the stub rather than from the argument passed here.
     */
    private void tick(int positionMs) {
        player.position = positionMs;
        overlay.updateTick(0);
    }

    /**
     * Turns the callbacks under test into entries in events; the rest do nothing or return null or
     * false.
     */
    private class Listener implements PlayerBaseContainer.PlayerListener {
        @Override
        public void onVoiceStateChanged(boolean on) {
            events.add("muted " + on);
        }

        @Override
        public void onFullScreenRequested() {
        }

        @Override
        public void onTimeUpdate(int tick) {
            events.add("time " + tick);
        }

        @Override
        public String getAdText() {
            return null;
        }

        @Override
        public String getDescription() {
            return null;
        }

        @Override
        public void onLayoutTouch(View view, ClickPosition clickPosition) {
            events.add("tap");
        }

        @Override
        public void onHalfReached() {
            events.add("half");
        }

        @Override
        public void onQuarterReached() {
            events.add("quarter");
        }

        @Override
        public void onThreeQuartersReached() {
            events.add("three quarters");
        }

        @Override
        public boolean shouldShowDetail() {
            return false;
        }

        @Override
        public void onVolumeChanged() {
        }
    }

    /**
     * Records only onDestroyView and onClose, which the skip button and disconnect are expected to
     * call.
     */
    private class Control extends AdsViewBase {
        Control(Context context) {
            super(context);
        }

        @Override
        public void onDestroyView() {
            events.add("destroy");
        }

        @Override
        public void onClose() {
            events.add("close");
        }

        @Override
        public void reportRequest() {
        }

        @Override
        public void setRequestBean(AdResponseData bean) {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }

        @Override
        public void loadAd(AdInfo2 adInfo, ViewGroup container) {
        }

        @Override
        public void onNoticeEvent(NoticeControlEvent event, String reason) {
        }

        @Override
        public void onStateChanged(int state) {
        }
    }

    /** The host's player as the containers see it: a view, a position and a length. */
    private static class Player implements AdViewController {
        /**
         * The view the overlay is expected to keep under itself as the host's first child.
         */
        final View view;
        /**
         * Set by tick; getCurrentPosition and isPlaying both read it.
         */
        int position;

        Player(Context context) {
            view = new View(context);
        }

        @Override
        public int getCurrentPosition() {
            return position;
        }

        @Override
        public int getDuration() {
            return 20000;
        }

        @Override
        public View getView() {
            return view;
        }

        @Override
        public void show() {
        }

        @Override
        public void hide() {
        }

        @Override
        public void pause() {
        }

        @Override
        public void resume() {
        }

        @Override
        public void setMuted(boolean muted) {
        }

        @Override
        public boolean isPlaying() {
            // Any nonzero position counts as playing, so every tick in the tests happens while the
            // stub is playing.
            return position > 0;
        }

        @Override
        public View createView(int type, String url) {
            return null;
        }

        @Override
        public void release() {
        }

        @Override
        public void setImageUrl(String url) {
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
        }

        @Override
        public void setAutoPlay(boolean autoplay) {
        }

        @Override
        public void setTextAndUrl(String url, String text) {
        }
    }
}
