/*
 * Shows a boot-time ad from the BootAdBean passed to setBootAd, which must be called before
 * onStart. onStart first downloads any backup images into ImageCache. It then reports
 * AD_REQUEST_FAIL (code 700001), plays a video when data.type is "2", or renders the image from
 * its cached local file, falling back to showRealTimeImage when no file exists. Each render path
 * reports timing to reporter and success or failure to adsListener, and renderer callbacks route
 * clicks to handleAdClick and closes and finishes to adsListener. A local proxy is started in the
 * constructor and reset in destroy.
 */
package com.teltenix.ads.api.adview;

import android.content.Context;
import android.text.TextUtils;

import com.renvivel.Imagework.FileCallback;
import com.renvivel.Imagework.ImageLoaderFacade;
import com.renvivel.mgutil.ClickPosition;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.mgutil.StorageUtils;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.AwayAppType;
import com.teltenix.ads.api.render.AdsRender;
import com.teltenix.ads.api.render.BootRender;
import com.teltenix.ads.api.render.BootVideoRender;
import com.teltenix.ads.api.render.PlaybackTime;
import com.teltenix.cache.ImageCache;
import com.teltenix.model.AdInfo2;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.net.bean.BootAdBean;
import com.teltenix.proxy.ProxyControl;
import com.teltenix.proxy.config.AdProxyImpl;
import com.teltenix.reporter.LandingReporter;
import com.teltenix.reporter.ReportBuilder;

import java.io.File;

/**
 * @des BootAdView
 */
public class BootAdView extends BaseAdView<AdInfo2, com.teltenix.ads.api.container.BaseAdView> {

    public static final String TAG = "BootAdView";

    public static final int TYPE_DEFAULT = 1;

    /**
     * jumpKind value meaning the ad has no click target; handleAdClick ignores clicks while
     * jumpKind is this value or empty.
     */
    public static final String NO_JUMP_KIND = "0";

    /**
     * Ad payload read by every show and report path; destroy sets it to null, after which
     * reportExpose and handleAdClick do nothing and onAdClose only notifies the listener.
     */
    public BootAdBean bootAd;
    /**
     * Started in the constructor, then reset and dropped in destroy.
     */
    public ProxyControl proxyServer;

    private void postRunnable(Runnable r) {
    }

    /**
     * No ad list goes to the base class because the ad arrives later through setBootAd. The proxy
     * caches under the default cache directory plus "/proxy/ad", as in "<cache dir>/proxy/ad", and
     * is started right away.
     */
    public BootAdView(Context context, com.teltenix.ads.api.container.BaseAdView delegate) {
        super(context, delegate, null);
        SourceKitLogger.logDebug(TAG, "BootAdView new");
        String boot_cache_dir = StorageUtils.getDefaultCacheDir(context).getAbsolutePath() + "/proxy/ad";
        // 构建代理
        AdProxyImpl.CacheConfig config = new AdProxyImpl.CacheConfig();
        config.folder = boot_cache_dir;
        proxyServer = new AdProxyImpl(context, config);
        proxyServer.startProcess();
    }

    /**
     * Plays the boot video only when real_time_switch is 1; any other value just reports
     * AD_FINISH. The delegate's renderer must be a BootVideoRender here, since it is cast without
     * a check.
     */
    private void showRealTimeVideo(final String bootimageurl) {
        if (bootAd.data.real_time_switch == 1) {
            BootVideoRender renderBootVideoView = (BootVideoRender) adDelegate.getRenderer();
            renderBootVideoView.show(adDelegate.getContainer(), bootAd, new AdsRender.AdsRenderListener() {
                @Override
                public void onRenderSuccess(String url, AdInfo2 adInfo) {
                    // A timing report with code 0 marks a successful render; the error path sends
                    // the renderer's error code instead.
                    if (reporter != null) {
                        reporter.reportAdTimed(null, url, 0);
                    }
                    BootAdView.this.onRenderSuccess(true);
                }

                @Override
                public void onRenderError(String url, AdInfo2 adInfo, int errorcode) {
                    if (reporter != null) {
                        reporter.reportAdTimed(null, url, errorcode);
                    }
                    // The failure is reported as a video failure and then AD_FINISH is sent so the
                    // host moves past the boot screen.
                    onRenderFail(true, errorcode);
                    onAdFinished();
                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {
                }
            }, new AdEventCallback() {
                // The renderer delivers clicks through onAdShow together with their position, so
                // this forwards to click handling.
                @Override
                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    handleAdClick(clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }
            });
        } else {
            onAdFinished();
        }


    }

    /**
     * Renders the boot image from its remote url when no cached file exists, and also downloads
     * the image so a later start can use the cached path. With real_time_switch other than 1 the
     * image is only downloaded and AD_FINISH is sent; with a null renderer nothing is shown and no
     * event is sent.
     */
    private void showRealTimeImage() {
        if (bootAd.data.real_time_switch == 1) {
            BootRender renderBootImageView = (BootRender) adDelegate.getRenderer();
            if (renderBootImageView != null) {
                renderBootImageView.render(adDelegate.getContainer(), bootAd, new AdsRender.AdsRenderListener() {
                    @Override
                    public void onRenderSuccess(String url, AdInfo2 info) {
                        if (reporter != null) {
                            reporter.reportAdTimed(null, url, 0);
                        }
                        BootAdView.this.onRenderSuccess(false);
                        // Unlike the video path, an image success also sends the exposure report.
                        reportExpose();
                    }

                    @Override
                    public void onRenderError(String url, AdInfo2 info, int errorcode) {
                        if (reporter != null) {
                            reporter.reportAdTimed(null, url, errorcode);
                        }
                        onRenderFail(false, errorcode);
                        onAdFinished();
                    }

                    @Override
                    public void onAdClick(PlaybackTime playbackTime) {

                    }
                }, new AdEventCallback() {
                    @Override
                    public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                        handleAdClick(clickPosition);
                    }

                    @Override
                    public void onAdCloseCallback(AdInfo2 adInfo) {
                        onAdClose(adInfo);
                    }
                    @Override
                    public void onFinish() {
                        onAdFinished();
                    }

                    @Override
                    public void onAdReady(AdInfo2 adInfo) {

                    }
                });
            }
            downloadImage(getActivity().getApplicationContext(), bootAd.data.url);
        } else {
            // Caching still happens when real-time display is off, so the next start can show the
            // image from the local file.
            downloadImage(getActivity().getApplicationContext(), bootAd.data.url);
            onAdFinished();
        }

    }

    /**
     * Must be called before onStart; a null ad or null data makes onStart report AD_REQUEST_FAIL.
     */
    public void setBootAd(BootAdBean bootAd) {
        this.bootAd = bootAd;
    }

    /**
     * Reports the close through reportBootAdClick, with the delegate's screen mode as the url,
     * only while both reporter and bootAd exist; the CLOSE_AD event goes to adsListener
     * regardless.
     */
    @Override
    public void onAdClose(AdInfo2 adInfo) {
        if (reporter != null && bootAd != null) {
            ReportBuilder builder = new ReportBuilder();
            if(adDelegate != null){
                builder.setUrl(adDelegate.getScreenMode());
            }
            reporter.reportBootAdClick(bootAd, builder);
        }
        if (adsListener != null) {
            adsListener.onAdListener(AdsListener.AdsEventType.CLOSE_AD, (AdInfo) null);
        }
    }

    /**
     * Tells the host the boot ad is done; called after render errors, when real-time display is
     * off, and from the renderer's finish callback.
     */
    @Override
    public void onAdFinished() {
        if (adsListener != null) {
            adsListener.onAdListener(AdsListener.AdsEventType.AD_FINISH, (AdInfo) null);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Backup images are queued before the url check, so they are cached even when this start
        // fails with 700001.
        if (this.bootAd != null && this.bootAd.data != null) {
            // 先缓存备份图
            if (this.bootAd.data.backup_url != null && !this.bootAd.data.backup_url.isEmpty()) {
                SourceKitLogger.logDebug(TAG, "down all backup image");
                for (String backupUrl : this.bootAd.data.backup_url) {
                    downloadImage(getActivity().getApplicationContext(), backupUrl);
                }
            }

            if (TextUtils.isEmpty(bootAd.data.url)) {
                if (adsListener != null) {
                    adsListener.onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL, new AdsBean().setAdType("ADS_BOOT").setErrorCode(700001));
                }
                return;
            }

            // 如果含有视频，则播放视频
            if (bootAd.data.type.equals("2")) {
                // Type "2" selects the video renderer; any other type falls through to the image
                // path.
                showRealTimeVideo(bootAd.data.url);
                return;
            }

            // Images prefer a cached local file even when real_time_switch is not 1, because only
            // showRealTimeImage checks the switch.
            renderCachedImage(bootAd.data.url);
        } else {
            // A missing ad or missing data gets the same failure event and code as an empty url.
            if (adsListener != null) {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_REQUEST_FAIL, new AdsBean().setAdType("ADS_BOOT").setErrorCode(700001));
            }
        }
    }

    @Override
    public void reportExpose() {
        if (bootAd != null && reporter != null) {
            reporter.reportBootAdShow(bootAd, getView());
        }
    }

    /**
     * Pause and resume are forwarded to the delegate's renderer, which must not be null.
     */
    @Override
    public void pause() {
        getAdDelegate().getRenderer().onPause();
    }

    @Override
    public void restartTick() {
        getAdDelegate().getRenderer().onResume();
    }

    /**
     * Base teardown runs first, then the renderer's view is removed, the proxy reset and the ad
     * cleared.
     */
    @Override
    public void destroy() {
        SourceKitLogger.logDebug(TAG, "destory boot ad");
        super.destroy();
        AdsRender renderBootImageView = adDelegate.getRenderer();
        if (renderBootImageView != null) {
            renderBootImageView.removeView();
        }
        if (proxyServer != null) {
            proxyServer.reset();
            proxyServer = null;
        }
        bootAd = null;
    }

    /**
     * Looks up the cached path for bootAd.data.url. A missing path, or a path whose file no longer
     * exists, falls back to the real-time render; otherwise the local image is rendered with the
     * same callbacks as the real-time image path.
     */
    private void renderCachedImage(String bootimageurl) {
        String localPath = ImageCache.getInstance().getPath(this.bootAd.data.url);
        // 判断是否有缓存或本地文件是否存在
        if (TextUtils.isEmpty(localPath)) {
            SourceKitLogger.logDebug(TAG, "Err - not cached, no local file, add to caching service");
            showRealTimeImage();
            return;
        }

        File localFile = new File(localPath);
        if (!localFile.exists()) {
            SourceKitLogger.logDebug(TAG, "Err - local file not exist or can't read, add to caching service");
            showRealTimeImage();
            return;
        }

        BootRender bootImageView = (BootRender) adDelegate.getRenderer();
        if (bootImageView != null) {
            SourceKitLogger.logDebug("mgmi", "renderImageResource local");
            bootImageView.render(adDelegate.getContainer(), bootAd, new AdsRender.AdsRenderListener() {
                @Override
                public void onRenderSuccess(String url, AdInfo2 info) {
                    if (reporter != null) {
                        reporter.reportAdTimed(null, url, 0);
                    }
                    BootAdView.this.onRenderSuccess(false);
                    reportExpose();
                }

                @Override
                public void onRenderError(String url, AdInfo2 info, int errorcode) {
                    if (reporter != null) {
                        reporter.reportAdTimed(null, url, errorcode);
                    }
                    onRenderFail(false, errorcode);
                    onAdFinished();
                }

                @Override
                public void onAdClick(PlaybackTime playbackTime) {
                }
            }, new AdEventCallback() {
                @Override
                public void onAdShow(AdInfo2 adInfo, ClickPosition clickPosition) {
                    handleAdClick(clickPosition);
                }

                @Override
                public void onAdCloseCallback(AdInfo2 adInfo) {
                    onAdClose(adInfo);
                }

                @Override
                public void onFinish() {
                    onAdFinished();
                }

                @Override
                public void onAdReady(AdInfo2 adInfo) {

                }
            });
        }
    }

    /**
     * On success, maps url to the downloaded file's absolute path in ImageCache, which
     * renderCachedImage reads on a later start; a failed download leaves no entry, so that start
     * takes the real-time path again.
     */
    public void downloadImage(Context context, final String url) {
        ImageLoaderFacade.downloadFile(null, url, new FileCallback() {
            @Override
            public void onFailure() {

            }

            @Override
            public void onSuccess(File file) {
                String path = file.getAbsolutePath();
                ImageCache.getInstance().putPath(url, path);
            }
        });
    }

    /**
     * Acts only for an ad whose jumpKind is neither empty nor "0". One random trace id goes into
     * both the click report and the JUMP_SCHEMA event so the two can be matched.
     */
    public void handleAdClick(ClickPosition clickPosition) {
        if (bootAd != null && bootAd.data != null && bootAd.data.jumpKind != null && !TextUtils.isEmpty(bootAd.data.jumpKind)
                && !bootAd.data.jumpKind.equals(NO_JUMP_KIND)) {
            String traceId = StringUtils.randomUuid();
            if (reporter != null) {
                ReportBuilder builder = new ReportBuilder();
                if(adDelegate != null){
                    builder.setUrl(adDelegate.getScreenMode());
                }
                builder.setDataSource(clickPosition);
                // For "webview" jumps or jumpKind "9", parseTargetUrl rewrites bootAd.data.pageUrl
                // to targetUrl and targetType goes into the report extra. This happens only inside
                // the reporter block, so without a reporter the event carries the unparsed
                // pageUrl.
                if (!TextUtils.isEmpty(bootAd.data.jump_type) && bootAd.data.jump_type.equals("webview")) {
                    LandingReporter.getInstance().setLandingDataFromBoot(bootAd.data);
                    parseTargetUrl(bootAd.data.pageUrl);
                    bootAd.data.pageUrl = targetUrl;
                    builder.setExtra(targetType);
                } else if (!TextUtils.isEmpty(bootAd.data.jumpKind) && bootAd.data.jumpKind.equals("9")) {
                    LandingReporter.getInstance().setLandingDataFromBoot(bootAd.data);
                    parseTargetUrl(bootAd.data.pageUrl);
                    bootAd.data.pageUrl = targetUrl;
                    builder.setExtra(targetType);
                }
                builder.setMessageId(traceId);
                reporter.reportBootAdEvent(bootAd, builder);
            }
            AdsBean bean = new AdsBean();
            bean.setChildId(bootAd.data.childId);
            bean.setTraceId(traceId);
            bean.setJumpType(bootAd.data.jump_type);
            bean.setJumpId(bootAd.data.jumpId);
            bean.setMid(bootAd.data.mid);
            bean.setJumpKind(bootAd.data.jumpKind);
            bean.setPageUrl(bootAd.data.pageUrl);
            bean.setJumpVal(bootAd.data.jump_val);
            bean.setTransfer(bootAd.data.transfer);
            // confirm equal to 1 marks the jump as leaving the app; any other value marks it as
            // staying.
            if (bootAd.data.confirm == 1) {
                bean.setAwayAppType(AwayAppType.AWAY_APP_TYPE_YES);
            } else {
                bean.setAwayAppType(AwayAppType.AWAY_APP_TYPE_NO);
            }
            if (adsListener != null) {
                adsListener.onAdListener(AdsListener.AdsEventType.JUMP_SCHEMA, bean);
            }
            // The boot ad is torn down once the jump has been dispatched.
            destroySync();
        }
    }

    /**
     * Ad type is "ADS_BOOT_VIDEO" for video failures and "ADS_BOOT" for image failures, so the
     * host can tell them apart.
     */
    public void onRenderFail(boolean isVideo, int errorCode) {
        if (adsListener != null) {
            if (isVideo) {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_FAIL, new AdsBean().setErrorCode(errorCode).setAdType("ADS_BOOT_VIDEO"));
            } else {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_FAIL, new AdsBean().setErrorCode(errorCode).setAdType("ADS_BOOT"));
            }
        }
    }

    /**
     * Sends AD_RENDER_SUCCESS with the same video or image ad type, then tells the renderer it is
     * showing; the renderer must not be null.
     */
    public void onRenderSuccess(boolean isVideo) {
        if (adsListener != null) {
            if (isVideo) {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_SUCCESS, new AdsBean().setAdType("ADS_BOOT_VIDEO"));
            } else {
                adsListener.onAdListener(AdsListener.AdsEventType.AD_RENDER_SUCCESS, new AdsBean().setAdType("ADS_BOOT"));
            }
        }
        getAdDelegate().getRenderer().onShow();
    }
}
