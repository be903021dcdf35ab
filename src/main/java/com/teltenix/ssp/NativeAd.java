/*
 * Builds a native ad request for one app and position id and passes the results to a
 * NativeAdListener. The constructor first runs three AdConfigManager checks. The first one that
 * fails reports onNoAd and returns, leaving the fields null and hasInit false. Otherwise it builds
 * an AdViewConfig with the count, an AdRequest and the type "ADS_BANNER", attaches a listener, and
 * creates the loader through MgAdSdk. That listener turns loaded BaseAdViews into NativeAdData,
 * turns request failures into onNoAd, and sends jump events to a download dialog or the web page.
 * loadAd only acts after a constructor that passed every check.
 */
package com.teltenix.ssp;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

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
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;
import com.teltenix.boot.SdkHelper;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ConvertionType;
import com.teltenix.tracking.AdRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NativeAd {
    /**
     * The request config built by the constructor and reused by loadAd, which rewrites its ad
     * number before handing it to the loader again; it stays null when a check fails.
     */
    public AdConfig mAdsRequestInterface;
    public AdView mAdsLoaderInterface;
    /**
     * Held weakly so this object does not keep the activity alive; jump handling checks that get()
     * is not null and does nothing once the activity has been collected.
     */
    public WeakReference<Activity> activityWeakReference;
    /**
     * Replaced by a new list on each onADLoaded, so a list already given to the listener is not
     * changed by a later batch.
     */
    public List<NativeADDataRef> mNativeADDataRefs;
    public NativeAdListener mNativeAdListener;
    /**
     * Set true only as the last constructor step, after the loader exists; loadAd relies on it to
     * know both interface fields are set.
     */
    public boolean hasInit = false;

    public NativeAd(@NonNull Activity activity, @NonNull String appId, @NonNull String posId, NativeAdListener nativeAdListener, int num) {

        // The checks run in a fixed order and the first failure decides the code: a blacklisted
        // media whose position id is also not allowed reports 5008, not 5007.
        if (!AdConfigManager.getInstance().isNotBlacklisted()) {
            if (nativeAdListener != null) {
                nativeAdListener.onNoAd(new AdError(5008, "\u5a92\u4f53\u9ed1\u540d\u5355"));
            }
            return;
        }
        if (!AdConfigManager.getInstance().isPidAllowed(posId)) {
            if (nativeAdListener != null) {
                nativeAdListener.onNoAd(new AdError(5007, "\u5e7f\u544a\u4f4d\u9ed1\u540d\u5355"));
            }
            return;
        }
        if (!AdConfigManager.getInstance().checkPackageWhitelist(activity, activity.getPackageName())) {
            if (nativeAdListener != null) {
                nativeAdListener.onNoAd(new AdError(5006, "\u5305\u540d\u6821\u9a8c\u9519\u8bef\uff0c\u5f53\u524dAPP\u5305\u540d\u4e0e\u5b98\u7f51\u6ce8\u518c\u5a92\u4f53\u662f\u586b\u5199\u7684\u5305\u540d\u4e0d\u4e00\u81f4\uff0c\u65e0\u6cd5\u4f7f\u7528SDK"));
            }
            return;
        }

        // State is assigned only after all three checks pass, so an early return leaves nothing
        // half built.
        this.activityWeakReference = new WeakReference<Activity>(activity);
        mNativeADDataRefs = new ArrayList<>();
        this.mNativeAdListener = nativeAdListener;
        mAdsRequestInterface = new AdViewConfig();
        mAdsRequestInterface.setAdNum(num);
        mAdsRequestInterface.withAdExtra(new AdRequest(appId, posId));
        mAdsRequestInterface.withAdType("ADS_BANNER");
        // The listener is attached before createAd so the loader has it from the start.
        mAdsRequestInterface.setListener(new AdsListener() {
            @Override
            public void onADLoaded(List<BaseAdView> adObjs) {
                mNativeADDataRefs = new ArrayList<>();
                boolean isErrorFormat = false;
                // A null or empty batch skips the loop, leaves isErrorFormat false, and the
                // listener receives onADLoaded with an empty list.
                if (adObjs != null && adObjs.size() > 0) {
                    for (BaseAdView baseAdView : adObjs) {
                        // The first non-native ad aborts the whole batch: for [native, non-native,
                        // native] one NativeAdData is added, the loop breaks, and the listener
                        // gets onNoAd 5010 instead of a partial list.
                        if (baseAdView.getCurrentAd().isNativeAd()) {
                            // The current companion's click URL is stored as the NativeAdData url,
                            // which is the value its getImgUrl returns.
                            NativeAdData nativeAdData = new NativeAdData(baseAdView, baseAdView.getCurrentAd().getCurrentCompanion().getClickUrl());
                            mNativeADDataRefs.add(nativeAdData);
                        } else {
                            isErrorFormat = true;
                            break;
                        }
                    }
                }
                if (isErrorFormat) {
                    if (mNativeAdListener != null) {
                        mNativeAdListener.onNoAd(new AdError(5010, "\u5e7f\u544a\u6837\u5f0f\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u5e7f\u544a\u4f4d\u4e0e\u63a5\u53e3\u4f7f\u7528\u662f\u5426\u4e00\u81f4"));
                    }
                } else {
                    if (mNativeAdListener != null) {
                        mNativeAdListener.onADLoaded(mNativeADDataRefs);
                    }
                }
            }

            @Override
            public void onAdListener(AdsEventType event, @Nullable AdInfo adInfo) {
                // The error code is read from adInfo.getAdType() and the message from
                // getDescription().
                if (AdsEventType.AD_REQUEST_FAIL.equals(event)) {
                    String errmsg = adInfo.getDescription();
                    int errcode = adInfo.getAdType();
                    if (mNativeAdListener != null) {
                        mNativeAdListener.onNoAd(new AdError(errcode, errmsg));
                    }

                } else if (AdsEventType.JUMP_SCHEMA.equals(event) ||
                        AdsEventType.JUMP_VIP.equals(event) ||
                        AdsEventType.JUMP_HARFSCREEN_SCHEMA.equals(event) ||
                        AdsEventType.LOAD_HARFSCREEN_SCHEMA.equals(event) ||
                        AdsEventType.LOAD_HARFSCREEN_SCHEMA.equals(event)) {

                    // The ad id is used as the link target here, and the cover URL travels with it
                    // to the downloader or the web page.
                    if (activityWeakReference != null && activityWeakReference.get() != null) {
                        // Download links ask the user for confirmation first, other links open in the web page
                        if (StringUtils.isApkUrl(adInfo.getAdId())) {
                            final ConfirmDialog alert = new ConfirmDialog(activityWeakReference.get());
                            // The dialog cannot be dismissed without a button. Confirm starts a
                            // download of the ad id with the cover URL, and cancel dispatches a
                            // user-cancel-download conversion with the app context.
                            alert.setMessage((CharSequence) activityWeakReference.get().getResources().getString(R.string.mgmi_confirm_download)).setNegativeButton(R.string.mgmi_setting_confirm_dialog_btn_cancel).setPositiveButton(R.string.mgmi_setting_confirm_dialog_btn_ok).setCancelable(false).setListener(new ConfirmDialog.ConfirmDialogListener(alert) {
                                @Override
                                public void onConfirm() {
                                    super.onConfirm();
                                    // The weak reference is read again when the button is pressed,
                                    // not when the dialog was built.
                                    FileDownloader.getInstance(activityWeakReference.get()).startDownload(adInfo.getCoverUrl(), adInfo.getAdId());
                                }

                                @Override
                                public void onCancel() {
                                    super.onCancel();
                                    ConvertionManager.getInstance().dispatchConvertion(SdkHelper.getAppContext(), adInfo.getCoverUrl(), ConvertionType.CONVERTION_TYPE_USER_CANCEL_DOWNLOAD, null, null);
                                }
                            });
                            alert.showDialog();

                        } else {
                            CustomWebActivity.open(activityWeakReference.get(), adInfo.getAdId(), adInfo.getCoverUrl());
                        }
                    }
                }
            }
        });

        mAdsLoaderInterface = MgAdSdk.getInstance().createAd(activity, mAdsRequestInterface);
        hasInit = true;
    }


    /**
     * Writes type as the config's ad number and hands the config to the loader again. Returns
     * at once if the constructor exited early.
     */
    public void loadAd(int type) {
        // Without this guard a failed constructor would leave both interface fields null and the
        // calls below would throw a NullPointerException.
        if (!hasInit)
            return;
        mAdsRequestInterface.setAdNum(type);
        mAdsLoaderInterface.setConfig(mAdsRequestInterface);

    }

}
