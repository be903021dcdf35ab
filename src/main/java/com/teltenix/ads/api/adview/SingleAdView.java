/*
 * Player ad that plays one media file per ad. selectAd takes the first non-null MediaFile as
 * currentItem and records whether it has a click-through. It shows the delegate only for portrait
 * media, then starts the child player on first use or resizes the container otherwise. Finally it
 * binds the ad to the container and requests a show, returning whether a file was found.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.support.annotation.NonNull;

import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.TickTimer;
import com.teltenix.ads.api.container.PlayerBaseContainer;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.MediaFile;

import java.math.BigInteger;
import java.util.List;

public class SingleAdView extends PlayerViewAd {

    public SingleAdView(Context context, PlayerBaseContainer playerView, PlayerViewAdCallback callback, TickTimer adTimer, String type, @NonNull List<AdInfo2> ads) {
        super(context, playerView, callback, adTimer, type, ads);
    }

    @Override
    public boolean selectAd(AdInfo2 currentAd) {
        // The current ad is set before the null check, so a null argument is recorded too before
        // returning false.
        setCurrentAd(currentAd);
        if (currentAd == null) {
            return false;
        }

        boolean isCanPlay = false;
        // getMediaFiles must not return null; a list holding only null entries leaves isCanPlay
        // false and currentItem unchanged.
        for (MediaFile mediaFile : currentAd.getMediaFiles()) {
            if (mediaFile == null) {
                continue;
            }
            currentItem = mediaFile;
            isCanPlay = true;
            break;
        }

        if (isCanPlay) {
            setCurrentAd(currentAd);

            if (currentItem.getMediaExtra() != null && currentItem.getMediaExtra().getClickThrough() != null) {
                hasTargetUrl = true;
            } else {
                hasTargetUrl = false;
            }
            SourceKitLogger.logDebug("SingleAdView", "playSigleAd");
            if(adDelegate != null && currentItem != null){
                BigInteger width = currentItem.getWidth();
                BigInteger height = currentItem.getHeight();

                SourceKitLogger.logDebug("SingleAdView", "playSigleAd width=" + width + "height = " + height);

                BigInteger bigInteger = new BigInteger("0");
                // compareTo returns -1 only when width is below height: 720x1280 shows the
                // delegate, while 1280x720 or a square hides it. Both sizes must be non-null.
                if(width.compareTo(height) == -1){
                    adDelegate.setVisible(true);
                }else{
                    adDelegate.setVisible(false);
                }
            }
            // isShowing decides between starting the child player and only updating the
            // container's size; the delegate must be a PlayerBaseContainer for the cast.
            if (!isShowing()) {
                // 第一次加载播放子播放器
                resumeAd();
            } else {
                // 更改尺寸
                if(adDelegate != null){
                    ((PlayerBaseContainer)adDelegate).updateContainer();
                }
            }
            if(adDelegate != null){
                ((PlayerBaseContainer)adDelegate).bindModel(currentAd);
            }
            // 更新界面
            requestShow();
        }

        return isCanPlay;
    }
}
