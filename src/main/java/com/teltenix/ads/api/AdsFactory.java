/*
 * Maps an ad config's type string to the AdView loader that handles it, after giving the config an
 * empty AdRequest extra when it has none. A type with no branch gives null, so callers must check
 * the result before using it. Only the activity reaches the loader's constructor; the config
 * itself is not handed over here.
 */
package com.teltenix.ads.api;

import android.app.Activity;
import android.support.annotation.NonNull;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.ads.api.loader.BannerAdLoader;
import com.teltenix.ads.api.loader.BootAdsLoader;
import com.teltenix.ads.api.loader.FloatAdsLoader;
import com.teltenix.ads.api.loader.IncentiveVideoAdsLoader;
import com.teltenix.ads.api.loader.LoadingAdsLoader;
import com.teltenix.ads.api.loader.SlideBannerLoader;
import com.teltenix.ads.api.loader.VideoAdLoader;
import com.teltenix.tracking.AdRequest;

public class AdsFactory {


    /**
     * Tag for this class's debug log output.
     */
    public static final String LOG_TAG = "Adx";

    public AdsFactory() {
        SourceKitLogger.logDebug(LOG_TAG, "Adx create");
    }

    /**
     * adConfig and its type must be non-null, since getAdType().equals is called directly. Both
     * online-video types share VideoAdLoader. Types with no branch, such as TYPE_BOOT_VIDEO,
     * TYPE_NOTIFY or the widget types, fall through to null.
     */
    public static AdView createAdView(@NonNull final Activity activity, AdConfig adConfig) {
        // The missing extra is replaced here, so later code reading getAdExtra on this config gets
        // an object instead of null.
        if (adConfig.getAdExtra() == null) {
            adConfig.withAdExtra(new AdRequest());
        }
        if (adConfig.getAdType().equals(AdConfig.TYPE_ONLINE_VIDEO) || adConfig.getAdType().equals(AdConfig.TYPE_OFFVIDEO_ONLINE)) {
            return new VideoAdLoader(activity);
        } else if (adConfig.getAdType().equals(AdConfig.TYPE_BANNER)) {
            return new BannerAdLoader(activity);
        } else if (adConfig.getAdType().equals(AdConfig.TYPE_BOOT)) {
            return new BootAdsLoader(activity);
        } else if (adConfig.getAdType().equals(AdConfig.TYPE_FLOAT)) {
            return new FloatAdsLoader(activity);
        }else if (adConfig.getAdType().equals(AdConfig.TYPE_SLIDEBANNER)) {
            return new SlideBannerLoader(activity);
        }else if (adConfig.getAdType().equals(AdConfig.TYPE_LOADING)) {
            return new LoadingAdsLoader(activity);
        }else if (adConfig.getAdType().equals(AdConfig.TYPE_INCENTIVE_VIDEO)) {
            return new IncentiveVideoAdsLoader(activity);
        } else {
            return null;
        }
    }
}
