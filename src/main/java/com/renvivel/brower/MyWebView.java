package com.renvivel.brower;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.DownloadListener;

/**
 * The web view that layouts inflate for the landing page and the H5 banner. Page events go to one
 * {@link WebViewListenerAdapter} through the clients that {@link BaseWebView} installs, and a
 * download started by the page goes to a {@link DownloadCallback}.
 */
public class MyWebView extends BaseWebView {

    public MyWebView(Context context, AttributeSet attrs) throws Exception {
        super(context, attrs);
    }

    public void setDownloadCallback(final DownloadCallback callback) {
        if (callback == null) {
            setDownloadListener(null);
            return;
        }
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                callback.onDownload(url, mimetype);
            }
        });
    }

    /**
     * Hands the page events of the installed {@link SslWebViewClient} and
     * {@link DialogWebChromeClient} on to the listener. A client set later by the caller replaces
     * these, and with them the listener.
     */
    public void setListener(WebViewListenerAdapter listener) {
        if (webViewClient instanceof SslWebViewClient) {
            ((SslWebViewClient) webViewClient).setListener(listener);
        }
        if (webChromeClient instanceof DialogWebChromeClient) {
            ((DialogWebChromeClient) webChromeClient).setListener(listener);
        }
    }
}
