package com.renvivel.brower;

import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The page events of a {@link MyWebView} in one place: the web view client and the chrome client
 * hand them on here. Every method does nothing, so a listener overrides only what it needs.
 */
public class WebViewListenerAdapter {

    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    public void onPageFinished(WebView view, String url) {
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    public void onProgressChanged(WebView view, int newProgress) {
    }

    public void onTitleChanged(String title) {
    }

    /**
     * @return true when the listener has handled the url itself, so the web view does not load it
     */
    public boolean shouldInterceptUrl(String url) {
        return false;
    }
}
