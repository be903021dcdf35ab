/*
 * Overlay for a video creative: the base class attaches a layer that reports taps, while the
 * AdViewController passed in plays the video. Each main-thread tick copies the player's duration
 * and position into the progress bar. finish also hides the player, and pause and resume are
 * forwarded to it after the base timer handling.
 */
package com.teltenix.ViewGroup.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renvivel.mgutil.NetworkUtils;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.AdViewController;

/**
 * VideoWidget
 * 动态视窗广告类  视窗有视频的广告都可以
 * 蒙一层播控  定时更换进度
 */


public class VideoWidget extends CreativeWidget<VideoWidgetParams> {
    public static final int UNKNOWN_DURATION = -1;
    public RelativeLayout rootLayout;
    public ProgressBar progressBar;
    public View controlView;
    /**
     * Stays UNKNOWN_DURATION until the player reports a positive duration; after that it is not
     * read again.
     */
    public int videoDuration=UNKNOWN_DURATION;
    public AdViewController player;

    public VideoWidget(Context context, ViewGroup container, VideoWidgetParams params,AdViewController mgVideoPlayer) {
        super(context, container, params);
        this.player=mgVideoPlayer;
    }

    /**
     * Example: while getDuration returns 0, nothing changes; once it returns 30000, the bar's
     * maximum becomes 30000 and a position of 15000 fills half of it.
     */
    private void updateProgress(){
        if(player==null||player.getView()==null){
            return;
        }
        if(videoDuration==UNKNOWN_DURATION){
            videoDuration=player.getDuration();
            if(videoDuration<=0){
                videoDuration=UNKNOWN_DURATION;
                return;
            }else {
                if(progressBar!=null){
                    progressBar.setMax(videoDuration);
                }
            }
        }

        if(progressBar!=null){
            progressBar.setProgress(player.getCurrentPosition());
        }
    }
    /**
     * Does nothing without a player or a non-empty video URL; in debug mode it goes through
     * playVideo, otherwise the player gets the URL with the MID_VIDEO label.
     */
    public void startVideo(){
        if(null==player||params==null||params.getVideoUrl()==null||TextUtils.isEmpty(params.getVideoUrl())){
            return;
        }
        if(AdConfigManager.getInstance().isDebugMode()){
            playVideo(params.getVideoUrl());
        }else {
            player.setTextAndUrl(params.getVideoUrl(), "MID_VIDEO");
            player.show();
        }


    }
    /**
     * finish calls this after the base class has ended the widget.
     */
    public void stopVideo(){
        if(null==player){
            return;
        }
        player.hide();
    }
    /**
     * Acts on the centre control created in createView; before that there is nothing to hide or
     * show.
     */
    public void hideControls(){
        if(null!=controlView){
            ViewUtils.setVisibility(controlView,View.GONE);
        }
    }
    public void showControls(){
        if(null!=controlView){
            ViewUtils.setVisibility(controlView,View.VISIBLE);
        }

    }

    @Override
    public void finish() {
        super.finish();
        stopVideo();
    }

    /**
     * Runs on the main thread through MSG_TICK, so the progress bar is only touched there.
     */
    @Override
    public void processTick() {
        super.processTick();
        updateProgress();
    }

    /**
     * 暂停方法
     */
    @Override
    public void pause() {
        // player is called without a null check, so pause and resume need a widget built with a
        // player.
        super.pause();
        player.pause();
    }

    @Override
    public void resume() {
        super.resume();
        player.resume();
    }


    /**
     * Labels the URL INTERECT_VIDEO and shows the player, with or without a network connection.
     */
    private void playVideo(String url) {
        if (NetworkUtils.isNetworkConnected(context)) {
            player.setTextAndUrl(params.getVideoUrl(), "INTERECT_VIDEO");
            player.show();
        } else {


            player.setTextAndUrl(url, "INTERECT_VIDEO");
            player.show();
        }
    }

    /**
     * The overlay over the player: a loading control in the middle until the first frame, and the
     * progress bar along the bottom. A tap on it reports a click. getImageView returns null, so
     * showWidget attaches it and fires onShow at once.
     */
    @Override
    public View createView(VideoWidgetParams params) {
        if (params == null || context == null) {
            return null;
        }
        // Built once; later calls return the same layout, progress bar and control.
        if (rootLayout == null) {
            rootLayout = new RelativeLayout(context);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClick();
                }
            });
            controlView = new ProgressBar(context);
            RelativeLayout.LayoutParams controlParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            controlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ViewUtils.addView(rootLayout, controlView, controlParams);
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ViewUtils.addView(rootLayout, progressBar, progressParams);
        }
        return rootLayout;
    }

    @Override
    public ImageView getImageView() {
        return null;
    }
}
