package com.teltenix.boot;

import android.view.View;

/**
 * The host's player (or web view) that the SDK drives to play its ads. The host hands it in
 * through AdConfig.setAdMaterial; the video containers and managers load the ad's media into it,
 * start, pause and stop it, and read its position and duration to run countdowns and reports.
 */
public interface AdViewController {

    /**
     * Shows the player and starts playing what was loaded.
     */
    void show();

    /**
     * Stops playing and hides the player.
     */
    void hide();

    void pause();

    void resume();

    void setMuted(boolean muted);

    /**
     * Play position in ms; 0 when nothing plays.
     */
    int getCurrentPosition();

    /**
     * Length of the loaded media in ms; 0 when unknown.
     */
    int getDuration();

    boolean isPlaying();

    /**
     * A view of the given kind for url (e.g. a web view for an H5 ad); null when the host has
     * none.
     */
    View createView(int type, String url);

    /**
     * The player's own view, which the containers place under their ad overlay.
     */
    View getView();

    void release();

    /**
     * Loads an image ad (or the media url) into the player.
     */
    void setImageUrl(String url);

    void setFullscreen(boolean fullscreen);

    void setAutoPlay(boolean autoplay);

    /**
     * Loads the ad's media url; text is the ad's tag (e.g. its id) for the host's own use.
     */
    void setTextAndUrl(String url, String text);
}
