/*
 * A WebView subclass that only passes each of its three constructors through to WebView, with the
 * lint warning about enabling JavaScript suppressed.
 */
package com.renvivel.brower.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class BridgeWebView extends WebView
{



	public BridgeWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

	}

	public BridgeWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public BridgeWebView(Context context)
	{
		super(context);
	}


}
