/*
 * Half-screen ad view over VideoAdInfo entries: onStart renders into the delegate's container, and
 * destroy pauses the delegate after the base teardown. A click is handled by the base class first.
 * Then, only when the current companion has a click-through url, the click is reported with a
 * fresh trace id and passed up as JUMP_HARFSCREEN_SCHEMA.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.reporter.ReportBuilder;

import java.util.List;

public class HalfScreenAdView extends BaseAdView<VideoAdInfo, com.teltenix.ads.api.container.BaseAdView>{

    public HalfScreenAdView(Context context, com.teltenix.ads.api.container.BaseAdView delegate, List<VideoAdInfo> ads) {
        super(context, delegate, ads);
    }

    @Override
    public void onAdClick(AdInfo2 clkElement, View clickView, @Nullable ClickPosition clickPosition) {
        super.onAdClick(clkElement, clickView, clickPosition);
        if (clkElement == null || clkElement.getCurrentCompanion() == null || clkElement.getCurrentCompanion().getTracker() == null
                || clkElement.getCurrentCompanion().getTracker().getClickThrough() == null){
            return;
        }
        String target = clkElement.getCurrentCompanion().getTracker().getClickThrough();
        // parseTargetUrl sets targetUrl and targetType from the click-through; both are used below
        // for the report extra and the event.
        parseTargetUrl(target);
        String traceId = StringUtils.randomUuid();
        if(reporter != null){
            ReportBuilder builder = new ReportBuilder()
                    .setSourceId("0")
                    .setDataSource(clickPosition);
            if(adDelegate != null){
                builder.setUrl(adDelegate.getScreenMode());
            }
            builder.setExtra(targetType)
                    .setMessageId(traceId);
            reporter.reportAdClick(clkElement, builder);
        }
        //post to upper layer
        if (!TextUtils.isEmpty(targetUrl) && adsListener != null) {
            // No event is sent when targetUrl is empty or no listener is set. A click count of
            // exactly 1 marks the jump as leaving the app; any other count sends no away-app type.
            if(clkElement.getCurrentCompanion().getTracker().getClickCount() == 1){
                adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA, new AdsParams().setAdId(targetUrl).setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES).setToken(traceId));
            }else{
                adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA, new AdsParams().setAdId(targetUrl).setToken(traceId));
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if(adDelegate != null){
            renderAdView(adDelegate.getContainer());
        }
    }

    @Override
    public void destroy() {
        // Base teardown runs before the delegate is paused.
        super.destroy();
        if(adDelegate != null){
            adDelegate.pause();
        }
    }
}
