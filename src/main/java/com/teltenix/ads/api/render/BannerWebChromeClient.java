/*
 * Handles window-open requests from banner HTML. It hands back a new WebView whose
 * BannerWebViewClient turns that window's navigation into an onAdShow report, instead of opening
 * it.
 */
package com.teltenix.ads.api.render;

import android.os.Message;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.teltenix.ads.api.adview.BaseAdView;
import com.teltenix.model.VideoAdInfo;

public class BannerWebChromeClient extends WebChromeClient {
    public final BannerRender bannerRender;
    public final VideoAdInfo ad;
    public final BaseAdView.AdEventCallback callback;

    public BannerWebChromeClient(BannerRender render,VideoAdInfo ad, BaseAdView.AdEventCallback callback) {
        this.bannerRender = render;
        this.ad = ad;
        this.callback = callback;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        WebView newWebView = new WebView(bannerRender.context);
        newWebView.setWebViewClient(new BannerWebViewClient(this));
        // The new WebView goes into the message's transport before sendToTarget, and returning
        // true confirms the window was created.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(newWebView);
        resultMsg.sendToTarget();
        return true;
    }
}
