/*
 * Sets up a BridgeWebView subclass for in-app browsing: each constructor runs initSettings, which
 * turns on JavaScript, zoom, wide viewport, geolocation and the database, DOM storage and app
 * cache stores. It then installs an SslWebViewClient and a DialogWebChromeClient. Storage paths
 * come from private app directories named by the three constants. The overridden setters keep the
 * most recently installed clients in public fields so other code can reach them. destroy detaches
 * the view from its parent before the platform teardown.
 */
package com.renvivel.brower;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;

import com.renvivel.brower.jsbridge.BridgeWebView;

/**
 * Directory names passed to Context.getDir in configurePaths; each becomes a private app directory
 * that is created if it does not yet exist.
 */
public class BaseWebView extends BridgeWebView {


    public static final String DATABASES_DIR_NAME = "databases";
    public static final String GEOLOCATION_DIR_NAME = "geolocation";
    public static final String APPCACHE_DIR_NAME = "appcache";

    /**
     * Set through the overridden setWebViewClient and setWebChromeClient, so after construction
     * these hold the SslWebViewClient and DialogWebChromeClient installed by initSettings.
     */
    public WebViewClient webViewClient;
    public String userAgent;
    public WebChromeClient webChromeClient;

    public BaseWebView(@NonNull Context context) throws Exception {
        super(context);
        initSettings(context);
    }

    public BaseWebView(@NonNull Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
        initSettings(context);
    }

    public BaseWebView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) throws Exception {
        super(context, attrs, defStyleAttr);
        initSettings(context);
    }

    /**
     * Runs once per constructor after the superclass is built; applyCompat and configurePaths run
     * before the remaining flags, and the clients are installed last.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initSettings(@NonNull Context context) {
        applyCompat();
        WebSettings webSettings = getSettings();
        // Captures the platform's default user agent; it is written back unchanged near the end of
        // this method, so the field records the agent actually in use.
        userAgent = webSettings.getUserAgentString();
        configurePaths(webSettings);

        // 使用表单数据
        webSettings.setSaveFormData(true);
        // 不存储密码
        webSettings.setSavePassword(false);

        webSettings.setLightTouchEnabled(false);
        webSettings.setNeedInitialFocus(false);
        // A NullPointerException while enabling JavaScript is printed and setup continues with the
        // remaining settings.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 自适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        // 使用自适应屏幕策略
        webSettings.setUseWideViewPort(true);
        // 禁止支持多窗口
        webSettings.setSupportMultipleWindows(false);

        // Both a missing class and any other exception from setting the plugin state are printed
        // and ignored, so the view still finishes its setup.
        try {
            // 设置插件启动方式
            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
        } catch (NoClassDefFoundError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        webSettings.setUserAgentString(userAgent);


        setWebViewClient(new SslWebViewClient(context));
        setWebChromeClient(new DialogWebChromeClient(context));
    }


    public void reset() {
    }


    @TargetApi(11)
    private void applyCompat() {
    }


    /**
     * Mode 0 is Context.MODE_PRIVATE, so all three stores live in directories only this app can
     * read.
     */
    private void configurePaths(@NonNull WebSettings settings) {
        // 地理定位数据库
        settings.setGeolocationEnabled(true);
        // WebView内置数据库最外层
        settings.setDatabaseEnabled(true);
        // WebView内置DOM缓存
        settings.setDomStorageEnabled(true);
        // WebView内置缓存
        settings.setAppCacheEnabled(true);

        final String databasePath = getContext().getDir(DATABASES_DIR_NAME, 0).getPath();
        final String geolocationDatabasePath = getContext().getDir(GEOLOCATION_DIR_NAME, 0).getPath();
        final String appCachePath = getContext().getDir(APPCACHE_DIR_NAME, 0).getPath();

        settings.setGeolocationDatabasePath(geolocationDatabasePath);
        settings.setDatabasePath(databasePath);
        settings.setAppCachePath(appCachePath);
    }

    /**
     * Calls the platform setter first, then records the client so the public field always matches
     * what the view is using.
     */
    @Override
    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
        this.webChromeClient = client;
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
        this.webViewClient = client;
    }


    /**
     * Clears children and removes this view from its parent before calling the platform destroy.
     * Each step is wrapped separately, so a failure while detaching still lets super.destroy run,
     * and any Throwable from super.destroy is printed, not thrown.
     */
    @Override
    public void destroy() {
        try {
            removeAllViews();
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                parent.removeView(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            super.destroy();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
