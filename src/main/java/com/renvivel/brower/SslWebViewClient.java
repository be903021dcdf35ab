/*
 * Relays WebView navigation and error callbacks to a WebViewListenerAdapter that can be swapped at
 * any time; with no listener set, each callback only runs the platform default.
 */
package com.renvivel.brower;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The web view client of {@link BaseWebView}. It hands page events and url loads on to a
 * {@link WebViewListenerAdapter}; a page whose certificate fails is not loaded (the default).
 */
public class SslWebViewClient extends WebViewClient {

    /**
     * Null until setListener is called; each callback checks it, so events that arrive before then
     * are dropped.
     */
    public WebViewListenerAdapter listener;

    public SslWebViewClient(Context context) {
    }

    public void setListener(WebViewListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True stops the web view from loading the url; with no listener, every url loads in the
        // view itself.
        return listener != null && listener.shouldInterceptUrl(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // The platform default runs first, then the listener sees the event.
        super.onPageStarted(view, url, favicon);
        if (listener != null) {
            listener.onPageStarted(view, url, favicon);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (listener != null) {
            listener.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (listener != null) {
            listener.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // The platform reports HTTP status codes of 400 or more here, subresources included, so a
        // listener may see several per page.
        super.onReceivedHttpError(view, request, errorResponse);
        if (listener != null) {
            listener.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
