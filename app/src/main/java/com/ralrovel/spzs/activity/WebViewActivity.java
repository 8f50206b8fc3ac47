/*
 * Shows a web page inside a JavaScript-enabled CustomWebView under a fixed title, taking the
 * address from the "webUrl" intent extra. onCreate sets the layout, then finds views, wires
 * listeners and loads data in that order, because the last two use the views found first. The
 * return icon finishes the activity through ActivityStack; the back key does too, but only once
 * the page history is used up.
 */
package com.ralrovel.spzs.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.ralrovel.spzs.ActivityStack;
import com.ralrovel.spzs.R;
import com.ralrovel.spzs.util.Logger;
import com.ralrovel.spzs.view.CustomWebView;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView returnButton = null;
	private TextView titleText = null;
	private CustomWebView webView = null;
	
	
	@Override
	protected void initViews() {
		super.initViews();
		
		returnButton = (ImageView) findViewById(R.id.ivReturn);
		titleText = (TextView) findViewById(R.id.tvTitle);
		webView = (CustomWebView) findViewById(R.id.customWebView);
		
		// JavaScript is enabled here, before initData calls loadUrl, so the first page loaded can
		// run its scripts.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		
	}
	
	@Override
	protected void initListeners() {
		super.initListeners();
		
		returnButton.setOnClickListener(this);
		
	}
	
	@Override
	protected void initData() {
		super.initData();
		
		titleText.setText("星辰广告平台");
		
		Intent intent = getIntent();
		String webUrl = intent.getStringExtra("webUrl");
		// If the intent has no "webUrl" extra, null is passed to loadUrl.
		webView.loadUrl(webUrl);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivReturn:
			ActivityStack.getInstance().finishCurrentActivity();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_web);
		initViews();
        initListeners();
        initData();
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				ActivityStack.getInstance().finishCurrentActivity();
			}
		}
		// Returning false leaves the event unconsumed, both after finishing and for any other key.
		return false;
	}
	
	@Override
	public void onResume() {
		Logger.log("Baidu Mobstat", "WebViewActivity.OnResume()");
		super.onResume();
		// StatService.onResume here and StatService.onPause below bracket each stretch the
		// activity spends in the foreground.
		StatService.onResume(this);
		
	}
	
	@Override
	public void onPause() {
		Logger.log("Baidu Mobstat", "WebViewActivity.onPause()");
		super.onPause();
		StatService.onPause(this);
		
	}
}
