/*
 * Shows the service terms page in a WebView, taking its address from the type-1 entry of
 * MyApplication.webviewList. Links are opened inside the same view, and the back key steps through
 * the view's history before it falls back to default handling.
 */
package com.jallarex.callbus_ryujo.control.activity.login;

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
import com.jallarex.callbus_ryujo.control.application.MyApplication;

/**
 * 服务协议
 */
public class TermsOfServiceActivity extends Activity {
	private Button btnBack; // 返回键
	private TextView tvTitle; // 标题
	private WebView termsofservice_webview; 
	/**
	 * Stays null when webviewList has no entry of type 1.
	 */
	private String url; // 链接

	/**
	 * 生命周期_创建
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_termsofservice);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("服务协议条款");

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TermsOfServiceActivity.this.finish();

			}
		});

		// 取类型为1的参数作为服务条款链接
		for (int i = 0; i < MyApplication.webviewList.size(); i++) {
			// The loop does not stop at a match, so with several type-1 entries the last one wins.
			if (MyApplication.webviewList.get(i).getParamType() == 1) {
				url = MyApplication.webviewList.get(i).getParamContent();
			}

		}
		termsofservice_webview = (WebView) findViewById(R.id.termsofservice_webview);

		termsofservice_webview.getSettings().setDomStorageEnabled(true);
		termsofservice_webview.getSettings().setBlockNetworkImage(false);
		termsofservice_webview.getSettings().setLoadsImagesAutomatically(true);
		// JavaScript and DOM storage are turned on so that scripted terms pages can render.
		termsofservice_webview.getSettings().setJavaScriptEnabled(true);
		termsofservice_webview.getSettings().setDefaultTextEncodingName("UTF-8");

		termsofservice_webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
				view.loadUrl(url);
				// Returning true tells the WebView the navigation is handled, since loadUrl above
				// already loads the link in this view.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{

			}
		});

		termsofservice_webview.loadUrl(url);
	}

	/**
	 * 返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates page history only while there is history; after that, the key goes to
		// default Activity handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& termsofservice_webview.canGoBack())
		{
			termsofservice_webview.goBack();
			return true;
		} else
		{
			return super.onKeyDown(keyCode, event);
		}

	}
}
