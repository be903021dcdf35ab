package com.teltenix.proxy.config;

import android.content.Context;

import com.renvivel.mgutil.SourceKitLogger;
import com.teltenix.proxy.ProxyControl;

import java.util.List;

/**
 * The SDK's media proxy in pass-through form: the player opens each ad's media URL directly, so
 * getProxyUrl returns the URL it is given, nothing is fetched again and a preload ends at once.
 * The cache folder of the config is kept for the caller's reports.
 */
public class AdProxyImpl implements ProxyControl {

    public static final String TAG = "AdProxyImpl";

    /**
     * Where a caching proxy would keep the media.
     */
    public static class CacheConfig {
        public String folder;
    }

    public CacheConfig config;

    public AdProxyImpl(Context context, CacheConfig config) {
        this.config = config;
    }

    @Override
    public void startProcess() {
        SourceKitLogger.logDebug(TAG, "start folder=" + (config != null ? config.folder : null));
    }

    @Override
    public void reset() {
    }

    @Override
    public int getRetryCount() {
        return 0;
    }

    @Override
    public String getProxyUrl(String url, boolean cache) {
        return url;
    }

    @Override
    public void preload(List<String> urls, ProxyCallback callback) {
        SourceKitLogger.logDebug(TAG, "preload " + (urls != null ? urls.size() : 0));
        if (callback != null) {
            callback.onFinish();
        }
    }
}
