/*
 * Handles navigation in windows opened from banner HTML, using the chrome client's stored ad and
 * callback.
 */
package com.teltenix.ads.api.render;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class BannerWebViewClient extends WebViewClient {
    public final BannerWebChromeClient chromeClient;

    public BannerWebViewClient(BannerWebChromeClient client) {
        this.chromeClient =  client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (chromeClient.ad != null && chromeClient.ad.getCurrentCompanion() != null &&chromeClient.ad.getCurrentCompanion().getTracker()!=null) {
            if (chromeClient.callback != null) {
                chromeClient.callback.onAdShow(chromeClient.ad,null);
            }
        }
        // Returning true keeps the URL from loading; the navigation only serves as a tap signal.
        return true;
    }
}
