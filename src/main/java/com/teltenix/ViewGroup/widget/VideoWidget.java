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
    /**
     * Stays -1 until the player reports a positive duration.
     */
    public static final int UNKNOWN_DURATION = -1;
    public RelativeLayout rootLayout;
    public ProgressBar progressBar;
    public View controlView;
    public int videoDuration=UNKNOWN_DURATION;
    public AdViewController player;

    public VideoWidget(Context context, ViewGroup container, VideoWidgetParams params,AdViewController mgVideoPlayer) {
        super(context, container, params);
        this.player=mgVideoPlayer;
    }

    private void updateProgress(){
        if(player==null||player.getView()==null){
            return;
        }
        // Retried on every tick until the player gives a length above 0. Until then neither the
        // max nor the progress is set.
        if(videoDuration==UNKNOWN_DURATION){
            videoDuration=player.getDuration();
            if(videoDuration<=0){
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
    public void startVideo(){
        if(null==player||params==null||params.getVideoUrl()==null||TextUtils.isEmpty(params.getVideoUrl())){
            return;
        }
        // Debug mode plays through playVideo with the "INTERECT_VIDEO" tag, and otherwise with
        // "MID_VIDEO".
        if(AdConfigManager.getInstance().isDebugMode()){
            playVideo(params.getVideoUrl());
        }else {
            player.setTextAndUrl(params.getVideoUrl(), "MID_VIDEO");
            player.show();
        }


    }
    public void stopVideo(){
        if(null==player){
            return;
        }
        player.hide();
    }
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

    /**
     * The base sends view removal and onEnd before the player is hidden.
     */
    @Override
    public void finish() {
        super.finish();
        stopVideo();
    }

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
        // Ticks stop in the base before the player pauses.
        super.pause();
        player.pause();
    }

    @Override
    public void resume() {
        super.resume();
        player.resume();
    }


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
     * Both return null, so showWidget takes the no-image path and fires onShow at once. widgetView
     * stays null, so nothing is attached.
     */
    @Override
    public View createView(VideoWidgetParams params) {
        return null;
    }

    @Override
    public ImageView getImageView() {
        return null;
    }
}
