/*
 * Gates a splash ad behind the SDK's media, placement and package checks, then builds an ADS_BOOT
 * AdViewConfig and gets a loader from MgAdSdk, with this object registered as the loader's
 * listener. Loader events come back through onAdListener. It turns them into SplashADListener
 * callbacks and, on a click jump, opens an in-app web page, an external browser, a deep link built
 * by getJumpUrl, or a confirm-then-download dialog. The jump handling reads mActivity, appID,
 * posID and mBootAdsloader, which are set only when the constructor passes every check.
 */
package com.teltenix.ssp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.renvivel.brower.CustomWebActivity;
import com.renvivel.filedownd.FileDownloader;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.R;
import com.teltenix.ViewGroup.widget.ConfirmDialog;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.SdkHelper;
import com.teltenix.net.bean.AdsBean;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;
import com.teltenix.tracking.AdRequest;

/**
 * 开机广告入口
 * @note
 * 1、回调开屏广告事件；
 * 2、处理当前广告事件，比如点击跳转Schema；
 */
public class SplashAd extends com.teltenix.ads.api.AdsListener{


    public Activity mActivity;
    public SplashADListener mSplashADListener;
    /**
     * Loader returned by MgAdSdk.createAd; may be null. The download dialog uses it to report the
     * click and to restore full screen on cancel.
     */
    public AdView mBootAdsloader;
    public String appID;
    public String posID;

    /**
     * @param containter      开屏广告加载的容器
     * @param skipContainer  自定义跳过按钮容器，可以为null
     * @param clickContainter 点击容器，可以为null
     * @param appId           序列号
     * @param posId           广告位ID
     * @param adListener      状态
     */
    public SplashAd(Activity activity, ViewGroup containter, View skipContainer, View clickContainter, @NonNull String appId, @NonNull String posId, SplashADListener adListener, int fetchDelay) {
        // Checks run in this order: media blacklist (5008), placement ID (5007), then package
        // whitelist (5006). The first failure reports onNoAd and leaves every field unset, so no
        // loader is created.
        if (AdConfigManager.getInstance().isNotBlacklisted()) {
            if (!AdConfigManager.getInstance().isPidAllowed(posId)) {
                if (adListener != null) {
                    adListener.onNoAd(new com.teltenix.ssp.AdError(5007, "广告位黑名单"));
                }
                return;
            }

            if (!AdConfigManager.getInstance().checkPackageWhitelist(activity, activity.getPackageName())) {
                if (adListener != null) {
                    adListener.onNoAd(new com.teltenix.ssp.AdError(5006, "包名校验错误，当前APP包名与官网注册媒体是填写的包名不一致，无法使用SDK"));
                }
                return;
            }

            mActivity = activity;
            appID = appId;
            posID = posId;
            // The AdRequest extra carries the appId and posId. Passing this as listener routes all
            // loader events into onAdListener below.
            AdConfig adViewConfig = new AdViewConfig()
                    .withAdType("ADS_BOOT")
                    .withAdExtra(new AdRequest(appId, posId));
            adViewConfig.setContainer(containter);
            adViewConfig.setGravity(fetchDelay);
            adViewConfig.setListener(this);
            // Both optional views are applied only when non-null, so the loader's defaults stay in
            // place otherwise.
            if (skipContainer != null) {
                adViewConfig.setDetailView(skipContainer);
            }
            if (clickContainter != null) {
                adViewConfig.setView(clickContainter);
            }
            // The listener is stored only after all checks pass. Earlier failures call adListener
            // directly instead.
            mSplashADListener = adListener;
            mBootAdsloader = MgAdSdk.getInstance().createAd(activity, adViewConfig);
            if (null != mBootAdsloader) {
                // The config is handed to the loader a second time after creation; it is skipped
                // when createAd returned null.
                mBootAdsloader.setConfig(adViewConfig);
            }
        } else {
            if (adListener != null) {
                adListener.onNoAd(new com.teltenix.ssp.AdError(5008, "媒体黑名单"));
            }
        }
    }

    /**
     * Builds a deep link on the app's custom scheme from jumpType, jumpId and jumpSubId. A
     * jumpType with no matching case keeps the bare scheme prefix. Example: jumpType "12", jumpId
     * "A", jumpSubId "B" gives "…player?clipId=A&plId=0&videoId=B&barrage=1".
     */
    private String getJumpUrl(AdsBean adsBean) {
        String nativeUrl = "imgotv://";

        switch (StringUtils.parseIntSafe(adsBean.jumpType, -1)) {
            //剧集
            case 1:
                nativeUrl = "imgotv://player?clipId=" + adsBean.jumpId + "&plId=0&videoId=0&barrage=1";
                break;
            case 2:
                nativeUrl = "imgotv://player?clipId=0&plId=" + adsBean.jumpId + "&videoId=0&barrage=1";
                break;
            //点播
            case 11:
                nativeUrl = "imgotv://player?clipId=0&plId=0&videoId=" + adsBean.jumpId + "&barrage=1";
                break;
            case 12:
                nativeUrl = "imgotv://player?clipId=" + adsBean.jumpId + "&plId=0&videoId=" + adsBean.jumpSubId + "&barrage=1";
                break;
            case 13:
                nativeUrl = "imgotv://player?clipId=0&plId=" + adsBean.jumpId + "&videoId=" + adsBean.jumpSubId + "&barrage=1";
                break;
            case 16:
                nativeUrl = "imgotv://subjectpage?subjectId=" + adsBean.jumpId;
                break;
            case 7:
                // Type 7 picks a channel link when there is no sub ID, otherwise a subject page
                // keyed by the sub ID.
                if (TextUtils.isEmpty(adsBean.jumpSubId)) {
                    nativeUrl = "imgotv://channel?vclassId=" + adsBean.jumpId;
                } else {
                    nativeUrl = "imgotv://subjectpage?subjectId=" + adsBean.jumpSubId;
                }
                break;
            case 5:
                nativeUrl = "imgotv://vault?fstlvlId=" + adsBean.jumpId;
                break;
            default:
                break;

        }

        // Source tag appended as "&from=lm_<cxid>_<appID>_<posID>". Example: cxid "c", appID "x",
        // posID "p" gives "&from=lm_c_x_p". The dc code, when present, follows it as
        // "&dc=m_<code>".
        if (!TextUtils.isEmpty(AdConfigManager.getInstance().getCxid())) {
            nativeUrl = nativeUrl + "&from=lm_" + AdConfigManager.getInstance().getCxid()+"_"+appID+"_"+posID;
        }
        if (!TextUtils.isEmpty(adsBean.getDcCode())) {
            nativeUrl = nativeUrl + "&dc=m_" + adsBean.getDcCode();
        }
        return nativeUrl;
    }


    @Override
    public void onAdListener(AdsEventType type, @Nullable AdsBean info) {
        if (type.equals(AdsEventType.AD_REQUEST_FAIL)) {
            if (null != mSplashADListener) {
                // The error code and message come from the event's AdsBean.
                mSplashADListener.onNoAd(new com.teltenix.ssp.AdError(info.getErrorCode(), info.getErrorMessage()));
            }
        } else if (type.equals(AdsEventType.JUMP_SCHEMA)) {
            if (null != mSplashADListener) {
                 // The click callback fires before any navigation, whatever the open type.
                 mSplashADListener.onADClicked();
            }
            //如果存在类型定义则优先处理
            if (!TextUtils.isEmpty(info.getOpenType()) && info.getOpenType().equals("otherapp")) {
                // An "otherapp" APK URL gets a download confirmation. Any other "otherapp" URL
                // opens in the in-app web page.
                if (StringUtils.isApkUrl(info.getUrl())) {
                    ConfirmDialog dialog = new ConfirmDialog(mActivity);
                    dialog.setMessage(mActivity.getResources().getString(R.string.mgmi_confirm_download)).setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel)
                            .setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok).setCancelable(false)
                        .setListener(new ConfirmDialog.ConfirmDialogListener(dialog) {
                        @Override
                        public void onConfirm() {
                            super.onConfirm();
                            if (null != mSplashADListener) {
                                // Confirming dismisses the splash first, then starts the download
                                // with the ad's title and URL.
                                mSplashADListener.onADDismissed();
                            }
                            //调用下载
                            FileDownloader.getInstance(mActivity).startDownload(info.getTitle(), info.getUrl());
                        }
                        @Override
                        public void onCancel() {
                            super.onCancel();
                            //调回全屏
                            mBootAdsloader.onFullScreen();
                            // Cancelling returns the ad to full screen and dispatches a
                            // user-cancelled-download conversion.
                            ConvertionManager.getInstance().dispatchConvertion(SdkHelper.getAppContext(),info.getTitle(), ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD,null,null);

                        }
                    });
                    dialog.showDialog();
                    // Click reporting is sent as soon as the dialog is shown, whether the user
                    // later confirms or cancels.
                    mBootAdsloader.onClick();//增加click上报
                } else {
                    //打开新页面
                    CustomWebActivity.open(mActivity, info.getUrl(), info.getTitle());
                }
            } else if (!TextUtils.isEmpty(info.getOpenType()) && info.getOpenType().equals("videoplayer")) {
                //拼接视频详情地址
                CustomWebActivity.open(mActivity, getJumpUrl(info), info.getTitle());
            } else if (!TextUtils.isEmpty(info.getOpenType()) && info.getOpenType().equals("webview")) {
                //打开新页面
                CustomWebActivity.open(mActivity, info.getUrl(), info.getTitle());
            } else if (!TextUtils.isEmpty(info.getOpenType()) && info.getOpenType().equals("browser")) {
                // "browser" hands the URL to an external app. An empty or unknown open type falls
                // through to the in-app web page.
                CustomWebActivity.tryOpenExternal(mActivity, info.getUrl());
            } else {
                CustomWebActivity.open(mActivity, info.getUrl(), info.getTitle());
            }
        } else if (type.equals(AdsEventType.AD_FINISH)) {
            if (null != mSplashADListener) {
                // Both a natural finish and an explicit close map to onADDismissed.
                mSplashADListener.onADDismissed();
            }
        } else if (type.equals(AdsEventType.CLOSE_AD)) {
            if (null != mSplashADListener) {
                mSplashADListener.onADDismissed();
            }
        } else if (type.equals(AdsEventType.AD_RENDER_FAIL)) {
        } else if (type.equals(AdsEventType.AD_RENDER_SUCCESS)) {
            //渲染成功 展现onADPresent时机，处理渲染成功
            if (null != mSplashADListener) {
                // A render success is reported as both presentation and exposure, back to back.
                mSplashADListener.onADPresent();
                //渲染回调，认为曝光成功
                mSplashADListener.onADExposure();
            }
        } else if (type.equals(AdsEventType.AD_COUNTDOWN_NOTIFY)) {
            if (null != mSplashADListener) {
                // Countdown ticks without an AdsBean are dropped.
                if(info != null){
                    mSplashADListener.onADTick(info.getTickTime());
                }
            }
        }
    }
}
