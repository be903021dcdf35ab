/*
 * Stands in for the vendor's video player view (com.hunantv.media.widget.MgtvVideoView), which
 * no registry serves. It is a FrameLayout around a SurfaceView and Android's MediaPlayer: a path
 * is prepared asynchronously and played once prepared; the player's prepared, start, pause,
 * completion, error and info events go to the IVideoView listeners, and the first start of each
 * video is reported as info 900 (first frame), as the vendor player does.
 */
package com.hunantv.media.widget;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.hunantv.media.report.ReportParams;

public class MgtvVideoView extends FrameLayout implements IVideoView {

    private static final String TAG = "MgtvVideoView";

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STOPPED = 6;
    private static final int STATE_ERROR = -1;

    private final SurfaceView surfaceView;
    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String path;
    private int state = STATE_IDLE;
    private boolean startWhenPrepared;
    private boolean firstFrameSent;
    private float leftVolume = 1f;
    private float rightVolume = 1f;

    private OnPreparedListener onPreparedListener;
    private OnPauseListener onPauseListener;
    private OnStartListener onStartListener;
    private OnErrorListener onErrorListener;
    private OnCompletionListener onCompletionListener;
    private OnInfoListener onInfoListener;

    public MgtvVideoView(Context context) {
        super(context);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (player != null) {
                    player.setDisplay(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
                if (player != null) {
                    player.setDisplay(null);
                }
            }
        });
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The vendor player's report, buffering and aspect settings; this stand-in reports, buffers
     * and scales nothing itself, so they are not kept.
     */
    public void setReportParams(ReportParams reportParams) {
    }

    public void setBufferTimeout(int bufferTimeout) {
    }

    public void setAspectRatio(int aspectRatio) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnPauseListener(OnPauseListener listener) {
        onPauseListener = listener;
    }

    public void setOnStartListener(OnStartListener listener) {
        onStartListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    /**
     * Drops what was loaded and prepares path; playing starts on start(), or at once when start()
     * came first.
     */
    public void setVideoPath(String path) {
        this.path = path;
        startWhenPrepared = false;
        firstFrameSent = false;
        openVideo();
    }

    private void openVideo() {
        releasePlayer();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = STATE_PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared();
                }
                if (startWhenPrepared) {
                    start();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = STATE_COMPLETED;
                startWhenPrepared = false;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(0, 0);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = STATE_ERROR;
                startWhenPrepared = false;
                return onErrorListener != null && onErrorListener.onError(what, extra);
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    sendFirstFrame();
                    return true;
                }
                return onInfoListener != null && onInfoListener.onInfo(what, extra);
            }
        });
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
            player.setDataSource(path);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setVolume(leftVolume, rightVolume);
            state = STATE_PREPARING;
            player.prepareAsync();
        } catch (Exception e) {
            Log.w(TAG, "cannot open " + path, e);
            state = STATE_ERROR;
            if (onErrorListener != null) {
                onErrorListener.onError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    private void sendFirstFrame() {
        if (!firstFrameSent) {
            firstFrameSent = true;
            if (onInfoListener != null) {
                onInfoListener.onInfo(INFO_FIRST_FRAME, 0);
            }
        }
    }

    private boolean isInPlaybackState() {
        return player != null && (state == STATE_PREPARED || state == STATE_PLAYING
                || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    /**
     * Plays once prepared. A stopped video is prepared again first.
     */
    public void start() {
        if (isInPlaybackState()) {
            player.start();
            state = STATE_PLAYING;
            if (onStartListener != null) {
                onStartListener.onStart();
            }
            sendFirstFrame();
        } else {
            startWhenPrepared = true;
            if (state == STATE_STOPPED || (player == null && path != null)) {
                openVideo();
            }
        }
    }

    public void pause() {
        startWhenPrepared = false;
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            state = STATE_PAUSED;
            if (onPauseListener != null) {
                onPauseListener.onPause();
            }
        }
    }

    public void stop() {
        startWhenPrepared = false;
        if (player != null && state != STATE_IDLE && state != STATE_ERROR) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop", e);
            }
            state = STATE_STOPPED;
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public int getDuration() {
        return isInPlaybackState() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    public int getVideoWidth() {
        return player != null ? player.getVideoWidth() : 0;
    }

    public int getVideoHeight() {
        return player != null ? player.getVideoHeight() : 0;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
        if (player != null) {
            player.setVolume(left, right);
        }
    }

    /**
     * Forgets the loaded path; the next start needs a new setVideoPath.
     */
    public void cleanUri() {
        path = null;
    }

    /**
     * Releases the player; the view can be used again with setVideoPath.
     */
    public void reset() {
        startWhenPrepared = false;
        releasePlayer();
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        state = STATE_IDLE;
    }
}
