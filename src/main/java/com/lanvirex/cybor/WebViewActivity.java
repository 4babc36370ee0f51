/*
 * Shows a full-screen WebView that loads the address passed in the "url" string extra of the
 * starting intent.
 */
package com.lanvirex.cybor;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * 打开web页面, 地址由intent的"url"传入
 */
public class WebViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
