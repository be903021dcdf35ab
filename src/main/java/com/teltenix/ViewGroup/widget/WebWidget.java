package com.teltenix.ViewGroup.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.renvivel.mgutil.DimenUtils;
import com.renvivel.mgutil.ViewUtils;
import com.teltenix.R;
import com.teltenix.boot.AdViewController;

/**
 * WebWidget
 * 动态视窗广告类  适用于网页类型广告: shows params.getUrl() in a web view with a close button over
 * the player, which stays paused while the page is up.
 */
public class WebWidget extends CreativeWidget<WidgetParams> {

    public FrameLayout rootLayout;
    public WebView webView;
    public ImageView closeButton;
    public AdViewController player;

    public WebWidget(Context context, ViewGroup container, WidgetParams params) {
        super(context, container, params);
    }

    public WebWidget withPlayer(AdViewController player) {
        this.player = player;
        return this;
    }

    /**
     * Built once; each call loads the params' page again.
     */
    @Override
    public View createView(WidgetParams params) {
        if (params == null || context == null) {
            return null;
        }
        if (rootLayout == null) {
            rootLayout = new FrameLayout(context);
            webView = new WebView(context);
            webView.getSettings().setJavaScriptEnabled(true);
            // Links open inside the widget rather than in a browser.
            webView.setWebViewClient(new WebViewClient());
            ViewUtils.addView(rootLayout, webView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            closeButton = new ImageView(context);
            closeButton.setImageResource(R.drawable.mgmi_widget_close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyClose();
                }
            });
            int size = DimenUtils.dpToPx(context, 24);
            ViewUtils.addView(rootLayout, closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
        }
        if (!TextUtils.isEmpty(params.getUrl())) {
            webView.loadUrl(params.getUrl());
        }
        return rootLayout;
    }

    /**
     * Reached through sendShowMessage. Attaches the page to the container and reports onShow.
     */
    @Override
    public View createViewWithLayout(WidgetParams params, ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        widgetView = createView(params);
        if (widgetView != null && player != null) {
            player.pause();
        }
        showWidget();
        return widgetView;
    }

    @Override
    public ImageView getImageView() {
        return null;
    }
}
