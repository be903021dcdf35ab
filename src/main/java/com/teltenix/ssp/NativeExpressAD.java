/*
 * Builds an express ad request, optionally sized, and reports wrapped views and their events to a
 * NativeExpressADListener. It runs the same three checks and error codes as the plain native
 * request. Every loaded ad is wrapped in a NativeExpressADView, kept in one shared list that each
 * batch clears and refills. The loader's events are matched back to a view by comparing the ad's
 * session id with each view's tag. Clicks go to the matching view only, while close and render
 * events fall back to the first view through findView. loadAd re-sends the config only after a
 * constructor that passed every check.
 */
package com.teltenix.ssp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvivel.brower.CustomWebActivity;
import com.renvivel.filedownd.FileDownloader;
import com.renvivel.mgutil.StringUtils;
import com.teltenix.R;
import com.teltenix.ViewGroup.widget.ConfirmDialog;
import com.teltenix.ads.api.AdInfo;
import com.teltenix.ads.api.AdsListener;
import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.ads.api.loader.AdViewConfig;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.SdkHelper;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;
import com.teltenix.tracking.AdRequest;

import java.util.ArrayList;
import java.util.List;

public class NativeExpressAD  {
    public AdConfig mAdsRequestInterface;
    public AdView mAdsLoaderInterface;

    /**
     * One list for the object's lifetime, cleared and refilled per batch, so a list already handed
     * to the listener changes when the next batch arrives; findView and click matching search it.
     */
    public List<NativeExpressADView> nativeExpressADViews;
    public NativeExpressADListener mNativeExpressADListener;
    /**
     * Set true only after the loader is created, as the constructor's last step.
     */
    public boolean hasInit = false;

    /**
     * The activity is captured directly by the listener below, unlike the weak reference used for
     * plain native ads.
     */
    public NativeExpressAD(@Nullable Activity activity, @Nullable ADSize adSize, @NonNull String appId, @NonNull String posId, NativeExpressADListener nativeExpressADListener, int num) {

        if (!AdConfigManager.getInstance().isNotBlacklisted()) {
            if (nativeExpressADListener != null) {
                nativeExpressADListener.onNoAd(new AdError(5008, "\u5a92\u4f53\u9ed1\u540d\u5355"));
            }
            return;
        }
        if (!AdConfigManager.getInstance().isPidAllowed(posId)) {
            if (nativeExpressADListener != null) {
                nativeExpressADListener.onNoAd(new AdError(5007, "\u5e7f\u544a\u4f4d\u9ed1\u540d\u5355"));
            }
            return;
        }

        if (!AdConfigManager.getInstance().checkPackageWhitelist(activity, activity.getPackageName())) {
            if (nativeExpressADListener != null) {
                nativeExpressADListener.onNoAd(new AdError(5006, "\u5305\u540d\u6821\u9a8c\u9519\u8bef\uff0c\u5f53\u524dAPP\u5305\u540d\u4e0e\u5b98\u7f51\u6ce8\u518c\u5a92\u4f53\u662f\u586b\u5199\u7684\u5305\u540d\u4e0d\u4e00\u81f4\uff0c\u65e0\u6cd5\u4f7f\u7528SDK"));
            }
            return;
        }
        nativeExpressADViews = new ArrayList<NativeExpressADView>();
        this.mNativeExpressADListener = nativeExpressADListener;
        mAdsRequestInterface = new AdViewConfig();
        mAdsRequestInterface.setAdNum(num);
        mAdsRequestInterface.withAdExtra(new AdRequest(appId, posId));
        mAdsRequestInterface.withAdType("ADS_BANNER");
        // Without a size the config gets no width or height from this class.
        if (adSize != null) {
            mAdsRequestInterface.setWidth(adSize.getWidth());
            mAdsRequestInterface.setHeight(adSize.getHeight());
        }
        mAdsRequestInterface.setListener(new AdsListener() {
            @Override
            public void onADLoaded(List<BaseAdView> adObjs) {
                // Every ad is wrapped, native or not. A null or empty batch still reports
                // onADLoaded, with an empty list.
                nativeExpressADViews.clear();
                if (adObjs != null && adObjs.size() > 0) {
                    for (BaseAdView baseAdView : adObjs) {
                        NativeExpressADView nativeAdData = new NativeExpressADView(baseAdView);
                        nativeExpressADViews.add(nativeAdData);
                    }
                }
                if (mNativeExpressADListener != null) {
                    mNativeExpressADListener.onADLoaded(nativeExpressADViews);
                }

            }

            @Override
            public void onAdListener(AdsEventType event, @Nullable AdInfo adInfo) {
                // The error code is read from adInfo.getAdType() and the message from
                // getDescription().
                if (AdsEventType.AD_REQUEST_FAIL.equals(event)) {
                    String errmsg = adInfo.getDescription();
                    int errcode = adInfo.getAdType();
                    if (mNativeExpressADListener != null) {
                        mNativeExpressADListener.onNoAd(new AdError(errcode, errmsg));
                    }
                } else if (AdsEventType.JUMP_SCHEMA.equals(event) ||
                        AdsEventType.JUMP_VIP.equals(event) ||
                        AdsEventType.JUMP_HARFSCREEN_SCHEMA.equals(event) ||
                        AdsEventType.LOAD_HARFSCREEN_SCHEMA.equals(event) ||
                        AdsEventType.LOAD_HARFSCREEN_SCHEMA.equals(event)) {

                    // As for plain native ads, the ad id is the link target: an APK link asks
                    // before downloading, and any other link opens the web page with the cover
                    // URL.
                    if (activity != null && adInfo != null) {
                        // Download links ask the user for confirmation first, other links open in the web page
                        if (StringUtils.isApkUrl(adInfo.getAdId())) {
                            final ConfirmDialog alert = new ConfirmDialog(activity);
                            // Confirm downloads the ad id with the cover URL; cancel dispatches a
                            // user-cancel-download conversion with the app context.
                            alert.setMessage((CharSequence) activity.getResources().getString(R.string.mgmi_confirm_download)).setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel).setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok).setCancelable(false).setListener(new ConfirmDialog.ConfirmDialogListener(alert) {
                                @Override
                                public void onConfirm() {
                                    super.onConfirm();
                                    FileDownloader.getInstance(activity).startDownload(adInfo.getCoverUrl(), adInfo.getAdId());
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    ConvertionManager.getInstance().dispatchConvertion(SdkHelper.getAppContext(), adInfo.getCoverUrl(), ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                }
                            });
                            alert.showDialog();

                        } else {
                            CustomWebActivity.open(activity, adInfo.getAdId(), adInfo.getCoverUrl());
                        }
                    }
                    // Report the click on the view whose tag matches the clicked ad
                    if (adInfo != null && !TextUtils.isEmpty(adInfo.getSessionId()) && mNativeExpressADListener != null) {
                        // Only the first view whose tag equals the session id gets onADClicked,
                        // and the return ends handling; with no match, no click callback is made.
                        if (nativeExpressADViews != null && nativeExpressADViews.size() > 0) {
                            for (NativeExpressADView item : nativeExpressADViews) {
                                if (!TextUtils.isEmpty(item.getValueTag()) && item.getValueTag().equals(adInfo.getSessionId())) {
                                    mNativeExpressADListener.onADClicked(item);
                                    return;
                                }
                            }
                        }

                    }

                } else if (AdsEventType.CLOSE_AD.equals(event)) {
                    if (mNativeExpressADListener != null) {
                        // The non-empty check matters because findView falls back to get(0), which
                        // would throw on an empty list.
                        if (nativeExpressADViews != null && nativeExpressADViews.size() > 0)
                            mNativeExpressADListener.onADClosed(findView(adInfo));
                    }
                } else if (AdsEventType.AD_RENDER_SUCCESS.equals(event)) {
                    if (mNativeExpressADListener != null) {
                        if (nativeExpressADViews != null && nativeExpressADViews.size() > 0) {
                            // A successful render reports onRenderSuccess and then onADExposure
                            // for the same view.
                            NativeExpressADView view = findView(adInfo);
                            mNativeExpressADListener.onRenderSuccess(view);
                            mNativeExpressADListener.onADExposure(view);

                        }
                    }
                } else if (AdsEventType.AD_RENDER_FAIL.equals(event)) {
                    if (mNativeExpressADListener != null) {
                        // An unmatched or tagless event is reported against the first view, as
                        // findView falls back to it.
                        if (nativeExpressADViews != null && nativeExpressADViews.size() > 0)

                            mNativeExpressADListener.onRenderFail(findView(adInfo));
                    }
                }
            }
        });

        // The loader is created only after the listener is set, so its events reach the handlers
        // above.
        mAdsLoaderInterface = MgAdSdk.getInstance().createAd(activity, mAdsRequestInterface);
        hasInit = true;
    }

    /**
     * Returns the first view whose tag equals the ad's session id. With a null adInfo, an empty
     * session id or no match, it falls back to the first view: tags "a" and "b" with session "c"
     * give the "a" view. Callers must ensure the list is not empty.
     */
    private NativeExpressADView findView(@Nullable AdInfo adInfo) {
        if (adInfo != null && !TextUtils.isEmpty(adInfo.getSessionId())) {
            for (NativeExpressADView item : nativeExpressADViews) {
                if (adInfo.getSessionId().equals(item.getValueTag())) {
                    return item;
                }
            }
        }
        return nativeExpressADViews.get(0);
    }


    /**
     * Writes type as the config's ad number and hands the config to the loader again. Returns
     * at once if the constructor exited early.
     */
    public void loadAd(int type) {
        // A failed constructor leaves both interface fields null; this guard keeps the calls below
        // from throwing.
        if (!hasInit)
            return;
        mAdsRequestInterface.setAdNum(type);
        mAdsLoaderInterface.setConfig(mAdsRequestInterface);

    }

}
