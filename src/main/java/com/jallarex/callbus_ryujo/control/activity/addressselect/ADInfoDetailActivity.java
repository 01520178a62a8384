/*
 * Shows an ad page in a WebView, loading the URL passed in the "adInfoUrl" extra with JavaScript
 * and DOM storage turned on. Clicked links stay inside the WebView, and the back key steps back
 * through the page history before the activity closes.
 */
package com.jallarex.callbus_ryujo.control.activity.addressselect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.R;

/**
 * 广告详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class ADInfoDetailActivity extends Activity {
	private WebView adinfo_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_adinfo_detail);
		((TextView) findViewById(R.id.tvTitle)).setText("广告详情");
		((Button) findViewById(R.id.btnBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adinfo_webview = (WebView) findViewById(R.id.adinfo_webview);
		adinfo_webview.getSettings().setDomStorageEnabled(true);
		adinfo_webview.getSettings().setJavaScriptEnabled(true);
		adinfo_webview.getSettings().setDefaultTextEncodingName("UTF-8");
		// Every clicked link loads in the same WebView, which keeps navigation on this screen and
		// gives onKeyDown a history to go back through.
		adinfo_webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		adinfo_webview.loadUrl(getIntent().getStringExtra("adInfoUrl"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The key is consumed only when there is history; otherwise the default handling finishes
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && adinfo_webview.canGoBack()) {
			adinfo_webview.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
