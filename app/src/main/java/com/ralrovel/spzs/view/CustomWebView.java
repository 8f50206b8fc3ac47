/*
 * WebView that installs a default WebViewClient, so followed links load inside this view instead
 * of opening a browser app.
 */
package com.ralrovel.spzs.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 在本视图内打开页面中链接的WebView
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWebViewClient(new WebViewClient());
	}
}
