package com.teltenix.boot;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.renvivel.mgutil.SourceKitLogger;
import com.renvivel.netlib.base.JsonCallback;
import com.renvivel.netlib.request.RequestBuilder;
import com.renvivel.netlib.request.RequestUtils;
import com.teltenix.constants.AdConstants;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the SDK's config: the server hosts, the switches and the media registration for the
 * appKey. loadSwitches reads the local settings (the config kept from the last run and the host
 * setting), requestConfig fetches the config from the config server and keeps it.
 *
 * <p>Host setting: a {@code <meta-data android:name="com.teltenix.AD_HOST" android:value="URL"/>}
 * in the host app's manifest points every SDK host (ads, live, reports, crash, config) at URL.
 * Without it the AdConstants hosts stand until a config answer names others.
 *
 * <p>The registration checks refuse what the config does not register: a blacklisted media, a
 * blacklisted ad slot and a package that is not among the media's registered packages.
 */
public class AdConfigManager {

    public static final String TAG = "AdConfigManager";
    public static final String META_AD_HOST = "com.teltenix.AD_HOST";
    public static final String PREFS_NAME = "com_teltenix_android";
    public static final String KEY_CONFIG = "mgmi_ad_config";

    public static volatile AdConfigManager instance;

    public String baseUrl;
    public String liveBaseUrl;
    public String cdnUrl;
    public String crashUrl;
    public String configUrl;
    public Config config = new Config();

    /**
     * The config answer's data, as the config server sends it. Every part may be missing.
     */
    public static class Config {
        public Hosts hosts;
        public String cxid;
        public List<String> refreshMonitorUrls;
        public Switches switches;
        public Media media;
        public Ipdx ipdx;
    }

    /**
     * Where and how often IpdxManager looks up the device's IP, and the error templates it sends on failure.
     */
    public static class Ipdx {
        public String url;
        public List<String> errorUrls;
        public int saferDuration;
    }

    public static class Hosts {
        public String api;
        public String live;
        public String cdn;
        public String crash;
    }

    public static class Switches {
        public boolean debug;
        public boolean ipdx;
        public boolean newFeature;
        public boolean adCache;
        public boolean schemaFallback;
    }

    /**
     * The media registered for the appKey: whether it is blacklisted, the blacklisted ad slots and
     * the package names it may run in.
     */
    public static class Media {
        public boolean blacklisted;
        public List<String> blockedPids;
        public List<String> packages;
    }

    public static AdConfigManager getInstance() {
        if (instance == null) {
            synchronized (AdConfigManager.class) {
                if (instance == null) {
                    instance = new AdConfigManager();
                }
            }
        }
        return instance;
    }

    public AdConfigManager() {
        setHosts(null);
    }

    /**
     * Starts from the AdConstants hosts and an empty config, applies the config kept by the last
     * requestConfig, then the host setting.
     */
    public void loadSwitches(Context context) {
        setHosts(null);
        config = new Config();
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String saved = settings.getString(KEY_CONFIG, null);
        if (!TextUtils.isEmpty(saved)) {
            try {
                parseConfig(new JsonParser().parse(saved));
            } catch (Exception e) {
                SourceKitLogger.logDebug(TAG, "saved config unreadable " + e.getMessage());
            }
        }
        String host = readHostSetting(context);
        if (!TextUtils.isEmpty(host)) {
            setHosts(host);
        }
        SourceKitLogger.logDebug(TAG, "loadSwitches base=" + baseUrl + " config=" + configUrl);
    }

    private String readHostSetting(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString(META_AD_HOST);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * With a null host every host is the AdConstants one; otherwise each is the given host with
     * the path its AdConstants host has.
     */
    private void setHosts(@Nullable String host) {
        if (host == null) {
            baseUrl = AdConstants.MOBILE_API_HOST;
            liveBaseUrl = AdConstants.ADLIVE_HOST;
            cdnUrl = AdConstants.OX_HOST;
            crashUrl = AdConstants.CRASH_REPORT_URL;
            configUrl = AdConstants.XNET_HOST + AdConstants.PATH_SDK_CONFIG;
        } else {
            if (host.endsWith("/")) {
                host = host.substring(0, host.length() - 1);
            }
            baseUrl = host;
            liveBaseUrl = host;
            cdnUrl = host;
            crashUrl = host + URI.create(AdConstants.CRASH_REPORT_URL).getPath();
            configUrl = host + AdConstants.PATH_SDK_CONFIG;
        }
    }

    /**
     * Fetches the config for appKey from the config host. The answer replaces the config in
     * memory and is kept for the next loadSwitches; a failed request keeps what there is.
     */
    public void requestConfig(Context context, String appKey) {
        final Context appContext = context.getApplicationContext();
        Map<String, String> params = new HashMap<>();
        params.put("appKey", appKey);
        RequestUtils.dispatchRequest(context, new RequestBuilder(configUrl).setExtraParams(params),
                new JsonCallback<JsonObject>() {
                    @Override
                    public void onSuccess(JsonObject data) {
                        parseConfig(data);
                        appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                                .putString(KEY_CONFIG, data.toString()).apply();
                        SourceKitLogger.logDebug(TAG, "config loaded base=" + baseUrl);
                    }

                    @Override
                    public void onError(int httpCode, int errorCode, @Nullable String errorMsg,
                                        @Nullable Throwable error, String requestId) {
                        SourceKitLogger.logDebug(TAG, "config request failed " + httpCode + " " + errorCode + " " + errorMsg);
                    }
                });
    }

    /**
     * Applies a config answer's data: the hosts it names replace the current ones; switches, cxid,
     * monitor URLs and registration are replaced whole.
     */
    public void parseConfig(JsonElement data) {
        Config parsed = new Gson().fromJson(data, Config.class);
        if (parsed == null) {
            parsed = new Config();
        }
        if (parsed.hosts != null) {
            if (!TextUtils.isEmpty(parsed.hosts.api)) {
                baseUrl = parsed.hosts.api;
            }
            if (!TextUtils.isEmpty(parsed.hosts.live)) {
                liveBaseUrl = parsed.hosts.live;
            }
            if (!TextUtils.isEmpty(parsed.hosts.cdn)) {
                cdnUrl = parsed.hosts.cdn;
            }
            if (!TextUtils.isEmpty(parsed.hosts.crash)) {
                crashUrl = parsed.hosts.crash;
            }
        }
        config = parsed;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getLiveBaseUrl() {
        return liveBaseUrl;
    }

    /**
     * Base of the CDN report URLs; callers append the query.
     */
    public String getCdnUrl() {
        return cdnUrl;
    }

    public String getCrashUrl() {
        return crashUrl;
    }

    public String getCxid() {
        return config.cxid;
    }

    /**
     * Page monitor URL templates; each may hold [PAGE].
     */
    public List<String> getRefreshMonitorUrls() {
        return config.refreshMonitorUrls == null ? Collections.<String>emptyList() : config.refreshMonitorUrls;
    }

    public boolean isDebugMode() {
        return config.switches != null && config.switches.debug;
    }

    public boolean isIpdxEnabled() {
        return config.switches != null && config.switches.ipdx;
    }

    public Ipdx getIpdxConfig() {
        return config.ipdx;
    }

    public boolean isNewFeatureEnabled() {
        return config.switches != null && config.switches.newFeature;
    }

    public boolean isUseAdCache() {
        return config.switches != null && config.switches.adCache;
    }

    public boolean isSchemaFallback() {
        return config.switches != null && config.switches.schemaFallback;
    }

    /**
     * False when the config marks the media blacklisted (5008).
     */
    public boolean isNotBlacklisted() {
        return config.media == null || !config.media.blacklisted;
    }

    /**
     * False when the config blacklists the ad slot (5007).
     */
    public boolean isPidAllowed(String pid) {
        return config.media == null || config.media.blockedPids == null || !config.media.blockedPids.contains(pid);
    }

    /**
     * True only when the config registers the package for the media (5006); with no registration
     * nothing passes.
     */
    public boolean checkPackageWhitelist(Context context, String pkg) {
        return config.media != null && config.media.packages != null && pkg != null
                && config.media.packages.contains(pkg);
    }
}
