/*
 * Process-wide entry point that starts the ad SDK, with lazy singleton access. Ad setup in init
 * runs only in the main process.
 */
package com.teltenix.ssp;

import android.app.Application;
import android.content.Context;

import com.doman.core.CoreMain;
import com.teltenix.boot.AdConfigManager;
import com.teltenix.boot.MgAdSdk;

public class MGTVAdFactory {

    /**
     * Volatile, so that the double-checked locking in getInstance publishes a fully built
     * instance.
     */
    public static volatile MGTVAdFactory instance;
    public static MGTVAdFactory getInstance() {
        if (instance == null) {
            synchronized (MGTVAdFactory.class) {
                if (instance == null) {
                    instance = new MGTVAdFactory();
                }
            }
        }
        return instance;
    }


    public void attachBaseContext(Context context) {
        // Passes the base context to CoreMain.
        CoreMain.getInstance().attachBaseContext(context);
    }

    public void init(Application application,String appKey) {
        // CoreMain is started in every process; the steps below run only in the main process.
        CoreMain.getInstance().onCreate(application, "", "");
        if (CoreMain.isMainProcess()) {
            // Switches are loaded and the SDK initialised before the remote config request with
            // appKey, and the async data load runs last.
            AdConfigManager.getInstance().loadSwitches(application);
            MgAdSdk.getInstance().init(application);
            AdConfigManager.getInstance().requestConfig(application,appKey);
            MgAdSdk.getInstance().initSdkDataAsync(application);
        }


    }

    /**
     * 获取SDK版本号的接口
     */
    public static String getSdkVersion() {
        // Returns the version string reported by MgAdSdk.
        return MgAdSdk.getInstance().getVersion();
    }

}
