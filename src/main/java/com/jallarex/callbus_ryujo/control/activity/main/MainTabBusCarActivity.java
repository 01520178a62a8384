/*
 * Shows the bus-ticket web pages and connects them to payments. pageUrl builds the ticket-list
 * address from the intent's cities and date plus the login. onResume reloads only when that
 * address changes. initWebView wires up the page's script bridge. newPayHandler turns a payment
 * result into a toast and, on success, loads the page's success address. The static handler points
 * at the pay handler of whichever page last ran onCreate or onResume here or in the ticket menu
 * page; that is how a WeChat result reaches its page. initWebView and newPayHandler are shared
 * with that menu page.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.JavaScriptinterface;
import com.jallarex.callbus_ryujo.utils.ToastUtil;
import com.jallarex.callbus_ryujo.utils.alipay.Result;

/**
 * 汽车票：首页Tab或跨城方案的汽车票入口，购票页面由网页提供
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak", "JavascriptInterface" })
public class MainTabBusCarActivity extends Activity {
	/** 支付宝支付结果 */
	private static final int SDK_PAY_FLAG = 10001;
	/** 微信支付结果 */
	private static final int SDK_PAY_WX_FLAG = 10002;
	/** 当前购票页面的支付结果Handler（WXPayEntryActivity发送10002） */
	public static Handler handler;

	// Kept so that onResume can point the static handler back at this page after another page has
	// replaced it.
	private Handler payHandler;
	private WebView webviewBuscar;
	/** 已加载的购票页面地址 */
	private String pageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_tab_buscar);
		// 作为首页Tab时不加入，避免goBackHome关闭整个首页
		if (!isChild() && !CacheActivity.activityList.contains(this)) {
			CacheActivity.addActivity(this);
		}
		webviewBuscar = (WebView) findViewById(R.id.webviewBuscar);
		payHandler = newPayHandler(this, webviewBuscar);
		handler = payHandler;

		initWebView(this, webviewBuscar, payHandler);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Another page may have replaced the static handler while this one was hidden.
		handler = payHandler;
		// 页面按加载时的登录打开，登录或注销后回到本页时按当前登录重新加载
		String url = pageUrl();
		// The first resume always loads, because pageUrl is still null. After that, the page
		// reloads only when the address changes, for example when customerId and tokenKey are
		// added or removed by a login or logout.
		if (!url.equals(pageUrl)) {
			pageUrl = url;
			webviewBuscar.loadUrl(url);
		}
	}

	/**
	 * 购票页面地址：出发、到达城市和日期，以及当前登录
	 */
	private String pageUrl() {
		// Each part is optional: a missing city, date or login just leaves out its parameters.
		// Uri.Builder encodes the city names.
		Uri.Builder builder = Uri.parse(MyApplication.TICKETLIST_BASEURL).buildUpon();
		CityModel startCityModel = (CityModel) getIntent().getSerializableExtra("startCityModel");
		CityModel endCityModel = (CityModel) getIntent().getSerializableExtra("endCityModel");
		String startTime = getIntent().getStringExtra("startTime");
		if (startCityModel != null) {
			builder.appendQueryParameter("startCityId", startCityModel.getId())
					.appendQueryParameter("startCityName", startCityModel.getName());
		}
		if (endCityModel != null) {
			builder.appendQueryParameter("endCityId", endCityModel.getId())
					.appendQueryParameter("endCityName", endCityModel.getName());
		}
		if (startTime != null) {
			builder.appendQueryParameter("startTime", startTime);
		}
		if (MyApplication.is_Login) {
			builder.appendQueryParameter("customerId", String.valueOf(MyApplication.customerId))
					.appendQueryParameter("tokenKey", MyApplication.tokenKey);
		}
		return builder.build().toString();
	}

	/**
	 * 购票网页的公共设置，注册JavaScriptinterface为window.android
	 */
	public static void initWebView(final Activity activity, WebView webView, Handler payHandler) {
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDefaultTextEncodingName("UTF-8");
		// Page scripts reach the bridge as window.android. The bridge receives payHandler so that
		// payment results come back through it.
		webView.addJavascriptInterface(new JavaScriptinterface(activity, payHandler), "android");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Alerts are shown as toasts and confirmed immediately, so the page script keeps
				// running.
				ToastUtil.showToast(activity, message, 1000L);
				result.confirm();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	/**
	 * 支付结果：9000/0为成功，打开网页传入的successURL
	 */
	public static Handler newPayHandler(final Activity activity, final WebView webView) {
		return new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				int info;
				switch (msg.what) {
				case SDK_PAY_FLAG:
					String resultStatus = new Result((String) msg.obj).resultStatus;
					// Maps the Alipay resultStatus to a string: 9000 to paySuccess, 8000 to
					// payHandle, 6001 to payCancel, 6002 to payNetWorkError, and any other value
					// to payFaild.
					if (TextUtils.equals(resultStatus, "9000")) {
						info = R.string.paySuccess;
					} else if (TextUtils.equals(resultStatus, "8000")) {
						info = R.string.payHandle;
					} else if (TextUtils.equals(resultStatus, "6001")) {
						info = R.string.payCancel;
					} else if (TextUtils.equals(resultStatus, "6002")) {
						info = R.string.payNetWorkError;
					} else {
						info = R.string.payFaild;
					}
					break;
				case SDK_PAY_WX_FLAG:
					// The WeChat result is read from MyApplication.wxPayResult rather than from
					// the message: 0 maps to paySuccess, −2 to payCancel, and anything else to
					// payFaild.
					if (MyApplication.wxPayResult == 0) {
						info = R.string.paySuccess;
					} else if (MyApplication.wxPayResult == -2) {
						info = R.string.payCancel;
					} else {
						info = R.string.payFaild;
					}
					break;
				default:
					// An unknown message code produces no toast and no page change.
					return;
				}
				ToastUtil.showToast(activity, info, 2000);
				// Only a success moves the page on; every other outcome leaves the current page as
				// it is, with the toast.
				if (info == R.string.paySuccess) {
					webView.loadUrl(JavaScriptinterface.successURL);
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webviewBuscar.canGoBack()) {
			webviewBuscar.goBack();// 返回前一个页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
