/*
 * Adapts a video view to the SDK's AdViewController. The SDK's calls to show, hide, pause, resume,
 * mute and load a URL are forwarded to the view. The view's prepared, start, pause, first-frame,
 * completion and error callbacks are turned into NoticeControlEvents for the ad loader. Whoever
 * creates the player must set the loader field, because until then those events are only printed
 * through the host. The url field keeps the last path loaded, so tests can read which media the
 * SDK handed over.
 */
package com.teltenix.example;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.hunantv.media.widget.IVideoView;
import com.hunantv.media.widget.MgtvVideoView;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.boot.AdViewController;

/**
 * The example host's video player, handed to the SDK as its AdViewController: the SDK loads the
 * ad's media into it and starts, pauses and hides it; the player's own events go back to the ad
 * loader through notifyEvent, as a host app does.
 */
public class ExamplePlayer implements AdViewController {

    public final MgtvVideoView videoView;
    public final ViewGroup area;
    /**
     * Set from outside after construction; while it is null, player events are logged but not
     * passed to the SDK.
     */
    public AdView loader;
    public String url;

    public final ExampleActivity host;

    public ExamplePlayer(ExampleActivity host, ViewGroup area) {
        this.host = host;
        this.area = area;
        Context context = host;
        videoView = new MgtvVideoView(context);
        // Every listener is registered here, before any path is set, so each callback of the first
        // load already goes through notifyLoader.
        videoView.setOnPreparedListener(new IVideoView.OnPreparedListener() {
            @Override
            public void onPrepared() {
                notifyLoader(NoticeControlEvent.AD_PREPARED, "");
            }
        });
        videoView.setOnStartListener(new IVideoView.OnStartListener() {
            @Override
            public void onStart() {
                notifyLoader(NoticeControlEvent.AD_ONRESUME, "");
            }
        });
        videoView.setOnPauseListener(new IVideoView.OnPauseListener() {
            @Override
            public void onPause() {
                notifyLoader(NoticeControlEvent.AD_ONPAUSE, "");
            }
        });
        // Only the first-frame info code becomes an event; returning false marks every info code
        // as not handled by this listener.
        videoView.setOnInfoListener(new IVideoView.OnInfoListener() {
            @Override
            public boolean onInfo(int what, int extra) {
                if (what == IVideoView.INFO_FIRST_FRAME) {
                    notifyLoader(NoticeControlEvent.AD_PLAY_FIRST_FRAME, "");
                }
                return false;
            }
        });
        videoView.setOnCompletionListener(new IVideoView.OnCompletionListener() {
            @Override
            public void onCompletion(int what, int extra) {
                notifyLoader(NoticeControlEvent.AD_PLAY_END, "");
            }
        });
        // The error codes travel in the info string, e.g. what 1 and extra -5 give "what=1
        // extra=-5"; returning true marks the error as handled.
        videoView.setOnErrorListener(new IVideoView.OnErrorListener() {
            @Override
            public boolean onError(int what, int extra) {
                notifyLoader(NoticeControlEvent.AD_PLAY_ERROR, "what=" + what + " extra=" + extra);
                return true;
            }
        });
    }

    /**
     * Prints every event with a "[player]" prefix through the host first, so tests can wait for
     * the line even when no loader is set.
     */
    private void notifyLoader(NoticeControlEvent event, String info) {
        host.print("[player] " + event + " " + info);
        if (loader != null) {
            loader.notifyEvent(event, info);
        }
    }

    /**
     * Makes the view visible before starting it; hide does the reverse, stopping playback before
     * the view is removed from layout with GONE.
     */
    @Override
    public void show() {
        videoView.setVisibility(View.VISIBLE);
        videoView.start();
    }

    @Override
    public void hide() {
        videoView.stop();
        videoView.setVisibility(View.GONE);
    }

    @Override
    public void pause() {
        videoView.pause();
    }

    @Override
    public void resume() {
        videoView.start();
    }

    /**
     * Applies the same volume to both channels: 0 when muted, full volume 1 otherwise.
     */
    @Override
    public void setMuted(boolean muted) {
        videoView.setVolume(muted ? 0f : 1f, muted ? 0f : 1f);
    }

    @Override
    public int getCurrentPosition() {
        return videoView.getCurrentPosition();
    }

    @Override
    public int getDuration() {
        return videoView.getDuration();
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    /**
     * No view is built for any type; getView hands out the single video view instead.
     */
    @Override
    public View createView(int type, String url) {
        return null;
    }

    @Override
    public View getView() {
        return videoView;
    }

    /**
     * Only resets the video view; this object, its listeners and its loader stay in place.
     */
    @Override
    public void release() {
        videoView.reset();
    }

    /**
     * A null or empty URL is ignored; any other URL is loaded as a video path with no text, the
     * same as setTextAndUrl(url, null).
     */
    @Override
    public void setImageUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            setTextAndUrl(url, null);
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        host.print("[player] fullscreen " + fullscreen);
    }

    /**
     * The flag is ignored; playback starts only when show or resume calls start.
     */
    @Override
    public void setAutoPlay(boolean autoplay) {
    }

    /**
     * The text argument is not used; the URL is kept in url and set as the view's video path.
     */
    @Override
    public void setTextAndUrl(String url, String text) {
        host.print("[player] load " + url);
        this.url = url;
        videoView.setVideoPath(url);
    }
}
