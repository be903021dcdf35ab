/*
 * Shows a list of AdInfo2 ads through a delegate container view and turns its render and creative
 * events into reports and navigation. Switching between half and full screen tells the delegate
 * the new mode, pauses it and, when it is idle and already holds a container, renders the ads
 * again; renderView and onTick2 render the same way into a given or stored container. Every render
 * path uses the same callbacks: a successful render reports the ad's start once and its exposure
 * each time, and a creative click goes to onAdClick, which reports the click and opens the
 * click-through target by its click type.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.NoticeControlEvent;
import com.teltenix.ads.api.render.AdsParams;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.model.AdInfo2;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.ReportBuilder;

import java.util.List;

public class HalfScreenAdView2 extends BaseAdView<AdInfo2,com.teltenix.ads.api.container.BaseAdView>{

	public HalfScreenAdView2(Context context,
			com.teltenix.ads.api.container.BaseAdView adDelegate, List<AdInfo2> ads) {
		super(context, adDelegate, ads);
	}

	@Override
	public void enterHalfScreen() {
		if(null != adDelegate) {
			// 通知半屏状态
			adDelegate.onNoticeEvent(NoticeControlEvent.HARLFSCREEN, null);
			adDelegate.pause();
		}

		// Rendering happens only when the delegate is not playing and already holds a container,
		// which renderView stores.
		if(null != adDelegate && !adDelegate.isPlaying()  && adDelegate.getContainer() != null) {
			adDelegate.renderAd(adDelegate.getContainer(), ads, new AdsRender.AdsRenderListener() {

						@Override
						public void onRenderSuccess(String type, AdInfo2 ad) {
							if(null != ad) {
								// The started flag makes the timed start report with 0 happen once
								// per ad, while the exposure is reported on every successful
								// render.
								if(!ad.isStarted()) {
									if(null != reporter)
										reporter.reportAdTimed(ad, type, 0);
								}
								reportAdExpose(ad);
								ad.setStarted(true);
							}
						}

						@Override
						public void onRenderError(String type, AdInfo2 ad, int errCode) {
							// The screen-mode paths report a failure with the fixed value -1,
							// whereas renderView passes errCode through.
							if(null != reporter)
								reporter.reportAdTimed(ad, type, -1);
						}
						@Override
						public void onAdClick(PlaybackTime time) {

						}

				}, new AdEventCallback(){

						@Override
						public void onAdReady(AdInfo2 ad) {
						}

						@Override
						public void onAdShow(AdInfo2 ad,ClickPosition position) {
							// 这个事件属于点击creative的事件，广告的展示事件依据renderView(ViewGroup container)
							HalfScreenAdView2.this.onAdClick(ad,position);
						}

						@Override
						public void onAdCloseCallback(AdInfo2 ad) {
							HalfScreenAdView2.this.onAdClose(ad);
						}

						@Override
						public void onFinish() {
							HalfScreenAdView2.this.onAdFinished();
						}

				});
		}

	}

	@Override
	public void enterFullScreen() {
		// Same sequence as enterHalfScreen, but the delegate is told FULLSCREEN.
		if(null != adDelegate) {
			// 通知全屏状态
			adDelegate.onNoticeEvent(NoticeControlEvent.FULLSCREEN, null);
			adDelegate.pause();
		}

		if(null != adDelegate && !adDelegate.isPlaying()  && adDelegate.getContainer() != null) {
			adDelegate.renderAd(adDelegate.getContainer(), ads, new AdsRender.AdsRenderListener() {

						@Override
						public void onRenderSuccess(String type, AdInfo2 ad) {
							if(null != ad) {
								if(!ad.isStarted()) {
									if(null != reporter)
										reporter.reportAdTimed(ad, type, 0);
								}
								reportAdExpose(ad);
								ad.setStarted(true);
							}
						}

						@Override
						public void onRenderError(String type, AdInfo2 ad, int errCode) {
							if(null != reporter)
								reporter.reportAdTimed(ad, type, -1);
						}
						@Override
						public void onAdClick(PlaybackTime time) {

						}

				}, new AdEventCallback(){

						@Override
						public void onAdReady(AdInfo2 ad) {
						}

						@Override
						public void onAdShow(AdInfo2 ad,ClickPosition position) {
							// 这个事件属于点击creative的事件，广告的展示事件依据renderView(ViewGroup container)
							HalfScreenAdView2.this.onAdClick(ad,position);
						}

						@Override
						public void onAdCloseCallback(AdInfo2 ad) {
							HalfScreenAdView2.this.onAdClose(ad);
						}

						@Override
						public void onFinish() {
							HalfScreenAdView2.this.onAdFinished();
						}

				});
		}

	}

	public void setAds(List<AdInfo2> ads) {
		// Only the first ad becomes current, so an empty list throws IndexOutOfBoundsException; a
		// show is requested only when a listener exists and reports no content playing.
		setCurrentAd(ads.get(0));
		if(adsListener != null && !adsListener.isContentPlaying()) {
            requestShow();
		}
	}

	@Override
	public void onAdClose(AdInfo2 ad) {
		// 上报关闭事件
		if(this.reporter != null) {
			// The pause report needs both a reporter and ads, and its builder carries the
			// delegate's screen mode in the url field; onResume runs in any case.
			if(this.ads != null ) {
				ReportBuilder _builder = new ReportBuilder();
				if(adDelegate != null) {
					_builder.setUrl(adDelegate.getScreenMode());
				}
				this.reporter.reportAdPause(ad, _builder);
			}
		}
		this.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
		postRefresh();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adDelegate != null) {
            adDelegate.pause();
        }
	}

	@Override
	public void pause() {
		if(adDelegate != null) {adDelegate.start();}
	}

	@Override
	public void restartTick() {
		if(adDelegate != null) {adDelegate.restart();}
	}

	@Override
	public void onTick2() {
		// Each tick re-renders while the view is showing, and renderView itself does nothing while
		// the delegate is still playing.
		if(super.isShowing()) {
			renderView(adDelegate.getContainer());
		}
		else
			adDelegate.pause();
	}

	@Override
	public void renderView(ViewGroup container) {
		if(null != adDelegate && !adDelegate.isPlaying() && container != null) {
			// Storing the container on the delegate lets later screen-mode switches render into it
			// through getContainer().
			adDelegate.setContainer(container);
			adDelegate.renderAd(container, ads, new AdsRender.AdsRenderListener() {

						@Override
						public void onRenderSuccess(String type, AdInfo2 ad) {
							if(null != ad) {
								if(!ad.isStarted()) {
									if(null != reporter)
										reporter.reportAdTimed(ad, type, 0);
								}
								reportAdExpose(ad);
								ad.setStarted(true);
							}
						}

						@Override
						public void onRenderError(String type, AdInfo2 ad, int errCode) {
							if(null != reporter)
								reporter.reportAdTimed(ad, type, errCode);
						}
						@Override
						public void onAdClick(PlaybackTime time) {

						}

				}, new AdEventCallback(){

						@Override
						public void onAdReady(AdInfo2 ad) {

						}

						@Override
						public void onAdShow(AdInfo2 ad,ClickPosition position) {
							// 这个事件属于点击creative的事件，广告的展示事件依据renderView(ViewGroup container)
							HalfScreenAdView2.this.onAdClick(ad,position);
						}

						@Override
						public void onAdCloseCallback(AdInfo2 ad) {
							HalfScreenAdView2.this.onAdClose(ad);
						}

						@Override
						public void onFinish() {
							HalfScreenAdView2.this.onAdFinished();
						}

				});
		}
	}

	public void onAdClick(AdInfo2 ad,ClickPosition screenPos) {
		// Landing data is set before any checks, so it is set for every click, even one that opens
		// nothing.
		LandingReporter.getInstance().setLandingData(ad);
		// 通知外部 可以跳转Html
		if(null != ad && ad.getCurrentCompanion() != null && ad.getCurrentCompanion().getTracker() != null && ad.getCurrentCompanion().getTracker().getClickThrough()!=null) {
			String type = ad.getCurrentCompanion().getTracker().getCustomClick();
			String targetUrl = ad.getCurrentCompanion().getTracker().getClickThrough();
			// The local targetUrl shadows the field; the report extra uses the field targetType
			// and the jump uses the field this.targetUrl, both read after parseTargetUrl runs.
			parseTargetUrl(targetUrl);
			// One random id links the click report to the jump: it is both the report's message id
			// and the params token.
			String messageId = StringUtils.randomUuid();
			if (reporter != null) {
				ReportBuilder builder = new ReportBuilder()
						.setSourceId("0")
						.setDataSource(screenPos);
				if(adDelegate != null) {
					builder.setUrl(adDelegate.getScreenMode());
				}
				builder.setExtra(targetType).setMessageId(messageId);
				reporter.reportAdClick(ad, builder);
			}
			// 加载内容 如果
			if (TextUtils.isEmpty(this.targetUrl))
				return;
			// Reaching here needs a non-empty this.targetUrl, since an empty one ends the click
			// right after the report.
			AwayAppType awayType;
			AdsParams params = new AdsParams().setAdId(this.targetUrl).setToken(messageId);
			// A click count of exactly 1 marks the jump as leaving the app; any other count, 0 or
			// 2 included, keeps it in the app.
			if (ad.getCurrentCompanion().getTracker().getClickCount() == 1) {
				awayType = AwayAppType.AWAY_APP_TYPE_YES;
				params.setAwayAppType(awayType);
			} else {
				awayType = AwayAppType.AWAY_APP_TYPE_NO;
				params.setAwayAppType(awayType);
			}

			// "1" opens the browser, "2" opens the page inside the app, and anything else, a missing
			// click type included, is a schema jump.
			if ("1".equals(type)) {
				// 打开浏览器
				Uri content_url = Uri.parse(this.targetUrl);
				Intent intent = new Intent(Intent.ACTION_VIEW, content_url);
				// The browser opens in a task of its own.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			} else if ("2".equals(type)) {
				// The local click-through is already non-null from the outer check, so only an
				// empty string is filtered out here.
				if(targetUrl != null && !TextUtils.isEmpty(targetUrl)) {
					//半屏状态打开html
					if(adsListener != null) {
						// 全屏-半屏
						if(adsListener.isFullScreen()) {
							// From full screen the delegate is paused and the page loads in half
							// screen; from half screen the listener is asked to jump instead, and
							// with no listener nothing opens.
							if(adDelegate != null) {
								adDelegate.pause();
							}
							adsListener.onAdListener(AdsListener.AdsEventType.LOAD_HARFSCREEN_SCHEMA, params);
						}
						// 半屏-全屏
						else {
							adsListener.onAdListener(AdsListener.AdsEventType.JUMP_HARFSCREEN_SCHEMA, params);
						}
					}
				}
			} else {
				// Any other type, null included, opens the target as a schema jump through the
				// listener.
				if(targetUrl != null && !TextUtils.isEmpty(targetUrl)) {
				    if (adsListener != null) {
				    	adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, params);
				    }
				}
			}
		}
	}
}
