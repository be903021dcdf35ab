/*
 * Tracks the ad player's playback and turns it into progress reports. Each tick reads the player's
 * position, converts it to remaining whole seconds and sends it to the ad listener inside one
 * reused AdsParams. Clicks on the player view and CLICK_AD notices both go to the player listener
 * as layout touches with no click position. disconnect only acts after connect has set the
 * connected flag.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;

public class AdProgressView  extends  PlayerBaseContainer{

    /**
     * Created on the first tick and reused afterwards, so every PLAYER_PROGRESS_UPDATE carries the
     * same object with its timestamp overwritten.
     */
    public AdsParams progressInfo;



    public AdProgressView(Activity activity, AdsViewBase playerControl, AdViewController adViewController, AdsListener adListener, ViewGroup container) {
        super(activity, playerControl, adViewController, adListener,container);

    }

    @Override
    public void onNoticeEvent(NoticeControlEvent type, String msg) {
        super.onNoticeEvent(type, msg);
        if(type.equals(NoticeControlEvent.CLICK_AD)){
            if(playerListener!=null){
                playerListener.onLayoutTouch(player.getView(),null);
            }
        }
    }

    @Override
    public void updateTick(int currentPosition) {

        if(player == null){
            return;
        }
        // The argument is replaced by the player's own position in milliseconds. For example, 6400
        // ms with totalDuration 15 gives 15 - 6 = 9, and a position past the end is clamped to 0.
        currentPosition = player.getCurrentPosition();
        super.updateTick(currentPosition);
        int deltaSec = currentPosition / 1000;

        int timeRemaining = totalDuration - deltaSec;
        if (timeRemaining < 0) {
            timeRemaining = 0;
        }

        if(progressInfo == null){
            progressInfo = new AdsParams();
        }
        progressInfo.setTimestamp((long)timeRemaining);
        if(adListener!=null){
            adListener.onAdListener(AdsListener.AdsEventType.PLAYER_PROGRESS_UPDATE,progressInfo);
        }

    }

    @Override
    public void connect() {
        attachViews();
        View adView = player.getView();
        if(adView!=null){
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(playerListener!=null){
                        playerListener.onLayoutTouch(v,null);
                    }
                }
            });
        }
        connected = true;
    }



    @Override
    public void disconnect() {
        if(connected){
            reset2();
            connected = false;
        }
    }
}
