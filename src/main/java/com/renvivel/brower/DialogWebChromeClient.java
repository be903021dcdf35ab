package com.renvivel.brower;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The chrome client of {@link BaseWebView}: it hands load progress and page titles on to a
 * {@link WebViewListenerAdapter}. Script dialogs are left to the web view, which shows them on
 * the context's window.
 */
public class DialogWebChromeClient extends WebChromeClient {

    public WebViewListenerAdapter listener;

    public DialogWebChromeClient(Context context) {
    }

    public void setListener(WebViewListenerAdapter listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (listener != null) {
            listener.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (listener != null) {
            listener.onTitleChanged(title);
        }
    }
}
