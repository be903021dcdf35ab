package com.teltenix.boot;

import android.app.Activity;
import android.app.Application;
import android.support.annotation.NonNull;

import com.renvivel.Imagework.ImageLoader;
import com.renvivel.Imagework.ImageLoaderHolder;
import com.renvivel.mgutil.ExecutorManager;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.base.NetClient;
import com.teltenix.ads.api.AdsFactory;
import com.teltenix.ads.api.loader.AdConfig;
import com.teltenix.ads.api.loader.AdView;
import com.teltenix.exception.CrashHandler;
import com.teltenix.reporter.ConvertionManager;
import com.teltenix.reporter.ReportUrlSender;
import com.teltenix.thirdparty.IpdxManager;

/**
 * The SDK's start and its ad entry: init sets up the app context, the image loader, the HTTP
 * client, the crash handler and the measurement sender; initSdkDataAsync then tidies the kept
 * data and starts the IP lookup; createAd hands an ad config to AdsFactory.
 *
 * <p>The SDK type (set through AdRequest.applyConfig) picks the locale and the player cover: 0
 * is the home market, 1 to 3 the overseas ones.
 */
public class MgAdSdk {

    public static final String TAG = "MgAdSdk";

    /**
     * Sent with every ad request and report as "ver".
     */
    public static final String VERSION = "1.0.0";

    public static volatile MgAdSdk instance;

    public int adMode;

    public static MgAdSdk getInstance() {
        if (instance == null) {
            synchronized (MgAdSdk.class) {
                if (instance == null) {
                    instance = new MgAdSdk();
                }
            }
        }
        return instance;
    }

    /**
     * The host sets up what the image loader needs (e.g. the native library folder) before this
     * call. The crash handler is installed once per process.
     */
    public void init(@NonNull Application application) {
        SdkHelper.init(application);
        ImageLoader imageLoader = ImageLoaderHolder.getLoader();
        if (imageLoader != null) {
            imageLoader.init(application);
        }
        NetClient.getClient();
        CrashHandler.install(application);
        ReportUrlSender.init(application);
        SourceKitLogger.logDebug(TAG, "init version=" + VERSION);
    }

    /**
     * Off the calling thread, drops the expired conversion records, then keeps the IP lookup's
     * section and starts the lookup when the config loaded so far (the one kept from the last
     * start, read at this call) turns its switch on.
     */
    public void initSdkDataAsync(@NonNull final Application application) {
        final boolean ipdxEnabled = AdConfigManager.getInstance().isIpdxEnabled();
        final AdConfigManager.Ipdx ipdx = AdConfigManager.getInstance().getIpdxConfig();
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ConvertionManager.getInstance().purgeExpired(application);
                if (ipdxEnabled) {
                    IpdxManager ipdxManager = IpdxManager.getInstance(application);
                    if (ipdx != null) {
                        ipdxManager.saveConfig(ipdx.url, ipdx.errorUrls, ipdx.saferDuration);
                    }
                    ipdxManager.requestIpdx();
                }
            }
        });
    }

    /**
     * The loader for the config's ad type, or null for a type without one. The caller then
     * starts the request with setConfig.
     */
    public AdView createAd(@NonNull Activity activity, AdConfig config) {
        SourceKitLogger.logDebug(TAG, "createAd type=" + config.getAdType());
        return AdsFactory.createAdView(activity, config);
    }

    public String getVersion() {
        return VERSION;
    }

    public int getSdkType() {
        return adMode;
    }

    public void setAdMode(int adMode) {
        this.adMode = adMode;
    }
}
