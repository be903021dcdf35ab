/*
 * Renders a list of VideoAdInfo through the inherited adDelegate into a given ViewGroup and turns
 * its callbacks into reports and listener events. renderView reports the first render outcome of
 * each ad. The event callback sends shows to the click path, ready events to closeAd, and close
 * callbacks to onAdClose. onAdClick reports the click and then opens its target URL by click type,
 * while closeAd sends CLOSE_AD and then a jump built from the ad's first feedback URL.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SchemaRecorder;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.model.AdInfo2;
import com.teltenix.model.VideoAdInfo;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.ReportBuilder;

import java.util.List;

/**
 * 自定义schema广告页
 */

public class SchemaAdView extends BaseAdView<VideoAdInfo, com.teltenix.ads.api.container.BaseAdView>{

    public SchemaAdView(Context context, com.teltenix.ads.api.container.BaseAdView videoAdView, List<VideoAdInfo> ads) {
        super(context, videoAdView,ads);
    }
    
    @Override
    public void reportAdExpose(AdInfo2 data) {
    	// isStarted marks an exposure already reported, so each AdInfo2 is reported at most once.
    	if(ads == null || reporter == null || data.isStarted()){
    		return;
    	}
    	
    	// Reaching this line requires a reporter. setStarted runs only after the report is sent,
    	// so an early return leaves the ad reportable later.
    	ReportBuilder reportBuilder = buildReport(data);
		reporter.reportAdStart(data, reportBuilder);
		data.setStarted(true);
    }
    
    @Override
    public void renderView(final ViewGroup viewGroup) {
    	// Nothing is rendered if adDelegate or viewGroup is null.
    	if(adDelegate != null && viewGroup != null) {
    		adDelegate.setContainer(viewGroup);
    		adDelegate.renderAd(viewGroup,ads, new AdsRender.AdsRenderListener() {

				@Override
				public void onRenderSuccess(String adUrl, AdInfo2 data) {
					// Success and error share the replay flag. Only the first outcome per AdInfo2
					// is reported, and later callbacks are ignored.
					if(!data.isReplay()){
						data.setReplay(true);
						// On success the order is the exposure report, then the render event with
						// code 0, then the view's own success hook.
						reportAdExpose(data);
						reportAdEvent(data, adUrl, 0);
						SchemaAdView.this.onRenderSuccess();
					}
				}

				@Override
				public void onRenderError(String adUrl, AdInfo2 data, int errCode) {
					if(!data.isReplay()){
						data.setReplay(true);
						// Errors skip the exposure report and pass errCode to both the event
						// report and notifyRenderFail.
						reportAdEvent(data, adUrl, errCode);
						notifyRenderFail(errCode);
					}
				}

                @Override
                public void onAdClick(PlaybackTime playbackTime) {
                }
            },new AdEventCallback() {
				    
					@Override
                    public void onAdShow(AdInfo2 data,
                            ClickPosition position) { 
                        // onAdShow is routed to the click handling, passing the click position
                        // along.
                        handleAdClick((VideoAdInfo)data,position);
                    }
					
					@Override
                    public void onAdReady(AdInfo2 data) {
                        // onAdReady is routed to closeAd, which also triggers the feedback jump.
                        closeAdView((VideoAdInfo)data);
                    }

                    public void closeAdView(VideoAdInfo info) {
                        closeAd(info);
                    }

                    public void handleAdClick(VideoAdInfo info,
                            ClickPosition position) {
                        onAdClick(info,viewGroup,position);
                    }
					
					@Override
                    public void onFinish() {
                        onAdFinished();
                    }
					
					@Override
                    public void onAdCloseCallback(AdInfo2 data) {
                        onCloseAd((VideoAdInfo)data);
                    }
					
					public void onCloseAd(VideoAdInfo info) {
                        onAdClose(info);
                    } 
            });
    	}
    }
   
    @Override
    public void destroy() {
    	// The base teardown runs first, then playback in the delegate is paused.
    	super.destroy();
    	if(adDelegate != null){
    		adDelegate.pause();
    	}
    }
    
    @Override
	public void onAdClose(AdInfo2 data) {
		if(reporter != null && ads != null){
		    // The pause report has no builder and is skipped when reporter or ads is null, but the
		    // CLOSE_AD event below is still sent.
		    reporter.reportAdPause(data, null);
		}
		
		if(adsListener != null){
			adsListener.onAdListener(AdsListener.AdsEventType.CLOSE_AD, (AdInfo)null);
		}
	}
    
    public void closeAd(VideoAdInfo data) {
		if(adsListener != null){
			adsListener.onAdListener(AdsListener.AdsEventType.CLOSE_AD, (AdInfo)null);
		}
		// data must be non-null here, since sendJumpSchema reads its feedback URLs.
		sendJumpSchema(data);
	}
    
    @Override
    public void clearAdView() {
    	if(adDelegate != null){
    		adDelegate.pause();
    	}
    }
    
    @Override
	public void onAdClick(AdInfo2 adInfo,View view,@Nullable ClickPosition clickPosition) {
		// The base handler always gets a null click position, and the real position goes only into
		// the click report below.
		super.onAdClick(adInfo,view,null);
		if(adInfo == null || adInfo.getCurrentCompanion() == null || adInfo.getCurrentCompanion().getTracker() == null || adInfo.getCurrentCompanion().getTracker().getClickThrough() == null){
			return;
		}
		LandingReporter.getInstance().setLandingData(adInfo);
		String type = adInfo.getCurrentCompanion().getTracker().getCustomClick();
		// targetUrl and targetType are read after this call on the click-through.
		parseTargetUrl(adInfo.getCurrentCompanion().getTracker().getClickThrough());
		// One id serves as both the report's message id and the jump params' token, which ties the
		// two together.
		String nuuid = StringUtils.randomUuid();
		if(reporter != null){
			ReportBuilder builder = buildReport(adInfo)
					.setSourceId("0");
			builder.setDataSource(clickPosition);
			if(adDelegate != null) {
				builder.setUrl(adDelegate.getScreenMode());
			}
			builder.setExtra(targetType)
					.setMessageId(nuuid);
			reporter.reportAdClick(adInfo,builder);
		}
		
		// An empty targetUrl ends here after the click has already been reported, so no jump and
		// no SchemaRecorder entry happen.
		if(TextUtils.isEmpty(targetUrl)){
			return;
		}
		
		AdsParams params = new AdsParams().setAdId(targetUrl).setToken(nuuid);
		params.setSequence(adInfo.getSequence());
		params.setSessionId(getSessionId());
		// confirm 1 marks the jump as leaving the app, and any other value keeps it in the app.
		if(adInfo.getCurrentCompanion().getTracker().getClickCount() == 1){
			params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES);
		}else{
			params.setAwayAppType(AwayAppType.AWAY_APP_TYPE_NO);
		}
		
	
		// The click type "1" opens the URL with ACTION_VIEW in a new task, and "2" asks the listener for
		// a half-screen schema jump. Any other value gets a full-screen schema jump.
		if("1".equals(type)){
			Uri uri = Uri.parse(targetUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The URL is opened through the system ACTION_VIEW handler in a new task.
            getActivity().startActivity(intent);
        } else if("2".equals(type)) {
            if (adsListener != null) {
                adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA,
                        params);
            }
        } else {
			if(adsListener != null){
				adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, params);
			}
		}
		
		// This is recorded only after a jump was dispatched, keyed by the click-through and the ad
		// id.
		SchemaRecorder.record(adInfo.getCurrentCompanion().getTracker().getClickThrough(), adInfo.getAdId());
	}
    
    private void sendJumpSchema(VideoAdInfo data) {
		if(data.getFbUrls() == null || data.getFbUrls().isEmpty()){
			return;
		}
		List<String> urls = data.getFbUrls();
		String targetUrl = "https://www.videosite.example/v/m/v/2017/tucao/?adUrl=";
		String fburl = null;
		if(urls != null && urls.size() > 0){
			fburl = urls.get(0);
		}
		// Only the first feedback URL is used, URL-encoded and appended to this fixed prefix. The
		// jump params carry only the ad id field.
		targetUrl += StringUtils.urlEncode(fburl);
		if(adsListener != null){
			adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, new AdsParams().setAdId(targetUrl));
		}
	}
}
