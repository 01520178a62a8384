/*
 * Opens the user's ticket web page with the current customerId and tokenKey. It uses the
 * bus-ticket page's WebView setup and payment handler, so payments started here are handled in the
 * same way.
 */
package com.jallarex.callbus_ryujo.control.activity.menu;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.CacheActivity;

/**
 * 我的票务
 */
public class MenuMyTicketActivity extends Activity {

	private Handler handler;
	private WebView webviewMyTicket;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_myticket);
		if (!CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		webviewMyTicket = (WebView) findViewById(R.id.webviewMyTicket);
		// Created once and reinstalled in onResume, so the static handler targets this page
		// whenever it is in front.
		handler = MainTabBusCarActivity.newPayHandler(this, webviewMyTicket);
		MainTabBusCarActivity.initWebView(this, webviewMyTicket, handler);
		// Unlike the ticket list, this page always appends the login parameters, whatever is_Login
		// holds.
		webviewMyTicket.loadUrl(Uri.parse(MyApplication.TICKETSERVICE_BASEURL).buildUpon()
				.appendQueryParameter("customerId", String.valueOf(MyApplication.customerId))
				.appendQueryParameter("tokenKey", MyApplication.tokenKey).build().toString());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 微信支付结果由WXPayEntryActivity发给MainTabBusCarActivity.handler
		MainTabBusCarActivity.handler = handler;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key first steps back through the web history and only closes the page when
		// there is none.
		if (keyCode == KeyEvent.KEYCODE_BACK && webviewMyTicket.canGoBack()) {
			webviewMyTicket.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
