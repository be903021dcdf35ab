/*
 * Lays a cover with a play button, a large-image button and detail text over the ad player inside
 * the container. connect builds the layout once, stacks the player view and cover, sets the large
 * image by fullscreen state and clears visible2. onDetach sets visible2, and only while it is true
 * do taps reach the player listener and updateTick show or hide the detail text. Fullscreen and
 * pause/resume notices keep the large image and the play button's drawable in step.
 */
package com.teltenix.ads.api.container;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvivel.dynamicview.ContainerLayout;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.control.AdsViewBase;
import com.teltenix.boot.AdViewController;

public class PlayerCoverView  extends PlayerBaseContainer{

    public ImageView playButton;
    public ImageView largeAdImage;
    public ImageView freeIcon = null;
    public String description = null;
    public boolean detailShown = false;
    public TextView detailText;
    public ContainerLayout.OnTapListener touchListener;
    /**
     * Cleared by connect and set by onDetach; gates tap forwarding and the detail-text updates in
     * updateTick.
     */
    public boolean visible2 = false;


    public static boolean isVisible(PlayerCoverView view) {
        return view.visible2;
    }

    public static void handleLargeAdClick(PlayerCoverView view) {
        view.requestFullscreen();
    }


    public PlayerCoverView(Activity activity, AdsViewBase playerControl, AdViewController adViewController, AdsListener adListener, ViewGroup container) {
        super(activity, playerControl, adViewController, adListener, container);

    }

    /**
     * The large image is hidden in fullscreen and shown otherwise, and the detail text starts
     * hidden.
     */
    private void updateTitleBar(){
        if(adListener!=null && adListener.isFullScreen()){
            largeAdImage.setVisibility(View.GONE);
        }else{
            largeAdImage.setVisibility(View.VISIBLE);
        }
        detailShown = false;
        ViewUtils.setVisibility(detailText,View.GONE);

    }

    private void requestFullscreen(){
        if(playerListener!=null){
            playerListener.onFullScreenRequested();
        }
        if(adListener!=null){
            adListener.onAdListener(AdsListener.AdsEventType.FULLSCREEN_REQUESTED,(AdInfo) null);
        }

    }

    private void initUI(){

        // Runs once per instance from connect, while containerLayout is null.
        containerLayout = (ContainerLayout) LayoutInflater.from(getContext()).inflate(R.layout.mgmi_layout_player_ad_cover_scheme,null);
        freeIcon = (ImageView) containerLayout.findViewById(R.id.freeIcon);
        freeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The ad text goes into tvAdDetail, the same view later held as detailText, and only when
        // the text is non-empty.
        if(playerListener!=null && playerListener.getAdText()!=null
                && !TextUtils.isEmpty(playerListener.getAdText())){
            TextView adDetTxt = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
            adDetTxt.setText(playerListener.getAdText());
        }
        // Taps are forwarded with their coordinates only while visible2 is true, so a tap between
        // connect and the next onDetach does nothing.
        touchListener = new ContainerLayout.OnTapListener() {
            @Override
            public void onTap(View view, float x, float ex, float y, float ey) {
                if(playerListener!=null && visible2){
                    ClickPosition clickPosition = new ClickPosition(x,ex,y,ey);
                    playerListener.onLayoutTouch(view,clickPosition);
                }
            }
        };
        playButton = (ImageView)containerLayout.findViewById(R.id.playbutton);
        // The play button reports to the player listener through onVolumeChanged; onNoticeEvent
        // switches its drawable.
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(playerListener!=null){
                    playerListener.onVolumeChanged();
                }
            }
        });
        detailText = (TextView) containerLayout.findViewById(R.id.tvAdDetail);
        detailText.setClickable(false);

        largeAdImage = (ImageView) containerLayout.findViewById(R.id.ivAdLarge);
        largeAdImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLargeAdClick(PlayerCoverView.this);
            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // visible2 is set after the base onDetach, and the large image is re-checked against the
        // fullscreen state when the layout exists.
        visible2 = true;

        if(largeAdImage!=null){
            if(adListener!=null && adListener.isFullScreen()){
                largeAdImage.setVisibility(View.GONE);
            }else{
                largeAdImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void connect() {
        if(containerLayout ==null){
            initUI();
        }
        // attachViews runs both before and after updateTitleBar; then the tap listener is attached
        // and visible2 is cleared.
        attachViews();
        updateTitleBar();
        attachViews();
        if(touchListener !=null){
            containerLayout.setListener(touchListener);
        }

        visible2 = false;
    }

    @Override
    public void disconnect() {
        // Removes the player view and the cover straight from the container, each only when both
        // it and the container exist.
        if(container!=null && player!=null && player.getView()!=null){
            container.removeView(player.getView());
        }

        if(container!=null && containerLayout!=null){
            container.removeView(containerLayout);
        }
    }

    @Override
    public void attachViews() {
        // Nothing moves unless both player and container exist; the cover goes back in after the
        // player view, and the player is set to autoplay muted on every call.
        if(player!=null&&container!=null){
            ViewUtils.removeView(container,player.getView());
            ViewUtils.addView(container,player.getView());

            ViewUtils.removeView(container,containerLayout);
            ViewUtils.addView(container,containerLayout);
            player.setAutoPlay(true);
            player.setMuted(true);
        }
    }

    @Override
    public void onEvent(String var, String type) {
    }

    @Override
    public void onNoticeEvent(NoticeControlEvent type, String msg){
        super.onNoticeEvent(type,msg);
        // Both screen-mode notices re-derive the large image from isFullScreen; AD_ONRESUME shows
        // the pause drawable and AD_ONPAUSE the play drawable, each after the base handling.
        if(type.equals(NoticeControlEvent.FULLSCREEN)||type.equals(NoticeControlEvent.HARLFSCREEN)){
            if(adListener!=null && adListener.isFullScreen()){
                if(largeAdImage!=null){
                    largeAdImage.setVisibility(View.GONE);
                }
            }else{
                if(largeAdImage!=null){
                    largeAdImage.setVisibility(View.VISIBLE);
                }
            }
        }else if(type.equals(NoticeControlEvent.AD_ONRESUME)){
            if(playButton!=null){
                playButton.setImageResource(R.drawable.mgmi_ad_pause);
            }

        }else if(type.equals(NoticeControlEvent.AD_ONPAUSE)){
            if(playButton!=null){
                playButton.setImageResource(R.drawable.mgmi_ad_play);
            }
        }
    }

    /**
     * Returns -1 for any input.
     */
    public static int parseIndex(String type) {
        return -1;
    }

    @Override
    public void updateTick(int position) {
        if(player == null){
            return;
        }
        // The argument is replaced by the player's position before the base tick. While visible2
        // holds, the detail text is shown and the method returns on each tick where
        // shouldShowDetail holds, and the text is hidden once when it stops; nothing changes while
        // visible2 is false.
        position = player.getCurrentPosition();
        super.updateTick(position);
        if(visible2){
            if (detailText != null) {
                if(playerListener!=null&&playerListener.shouldShowDetail()){
                    if(!detailShown){
                        detailShown = true;
                    }
                    ViewUtils.setVisibility(detailText,View.VISIBLE);
                    return;
                }
            }
            if(detailShown){
                detailShown = false;
                ViewUtils.setVisibility(detailText,View.GONE);
            }
        }
    }
}
