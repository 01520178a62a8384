/*
 * Tests the SMS-code login screen. requestCode fills the phone field and taps the get-code
 * control, submit fills the code field and taps login, and the backend's smsCode gives the code it
 * issued for a number. A good code must set the application's login flag and write the phone,
 * code, token and customer id into the PasserLoginInfo preferences. A wrong code leaves the screen
 * on top and shows the server's message. The phone checks and the terms checkbox decide whether a
 * code is requested and whether the login button is enabled.
 */
package com.jallarex.callbus_ryujo.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.login.TermsOfServiceActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class OneClickLoginTest extends AppTestBase {
	private Application app;

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	private Activity open() {
		config();
		return host.open(new Intent(app, OneClickLoginActivity.class));
	}

	private void requestCode(Activity a, String phone) {
		((TextView) view(a, R.id.etLoginPhone)).setText(phone);
		view(a, R.id.tvGetidentifyingcode).performClick();
	}

	private void submit(Activity a, String code) {
		((TextView) view(a, R.id.etLoginIdentifyingcode)).setText(code);
		view(a, R.id.btnLogin).performClick();
	}

	@Test
	public void theIssuedCodeLogsInAndTheLoginIsStored() {
		Activity a = open();
		requestCode(a, "13905000001");
		// The login button is enabled only after the code request succeeds, so waiting on it waits
		// for the reply; the get-code label then shows its countdown.
		await("code sent", () -> view(a, R.id.btnLogin).isEnabled());
		assertTrue(text(a, R.id.tvGetidentifyingcode).endsWith("秒后重新获取"));
		submit(a, backend.smsCode("13905000001"));
		// Both the flag and the change of top activity are awaited, because the login reply and
		// the navigation to the next screen happen at different moments.
		await("login", () -> MyApplication.is_Login && host.top() != a);
		SharedPreferences sp = app.getSharedPreferences("PasserLoginInfo", Context.MODE_PRIVATE);
		assertEquals("13905000001", sp.getString("login_phone_num", ""));
		assertEquals(backend.smsCode("13905000001"), sp.getString("identifyingcode", ""));
		assertEquals(MyApplication.tokenKey, sp.getString("tokenKey", ""));
		// customerId is widened to long to match getLong, because assertEquals would otherwise
		// compare different boxed types.
		assertEquals((long) MyApplication.customerId, sp.getLong("customerID", 0));
	}

	@Test
	public void aWrongCodeShowsTheServersMessage() {
		Activity a = open();
		requestCode(a, "13905000002");
		await("code sent", () -> view(a, R.id.btnLogin).isEnabled());
		// Appending a digit makes the code wrong whatever code was issued.
		submit(a, backend.smsCode("13905000002") + "9");
		await("refusal", () -> "验证码错误".equals(toast()));
		assertFalse(MyApplication.is_Login);
		assertSame(a, host.top());
	}

	@Test
	public void thePhoneIsCheckedAndTheTermsBoxGatesTheButton() {
		Activity a = open();
		requestCode(a, "");
		// An empty number and a five-digit number are refused at once with a toast and no wait, so
		// the checks run before any request is sent.
		assertEquals("请输入您的手机号码", toast());
		requestCode(a, "12345");
		assertEquals("手机号码输入有误", toast());
		CheckBox terms = view(a, R.id.cbState);
		// With the terms box unchecked the code is still sent, but login stays disabled until the
		// box is checked again.
		terms.setChecked(false);
		requestCode(a, "13905000003");
		await("code sent", () -> app.getString(R.string.toast_getdata_success).equals(toast()));
		assertFalse(view(a, R.id.btnLogin).isEnabled());
		terms.setChecked(true);
		assertTrue(view(a, R.id.btnLogin).isEnabled());
		view(a, R.id.tvTermsofservice).performClick();
		host.follow();
		Activity t = host.top();
		assertNotSame(a, t);
		assertEquals(TermsOfServiceActivity.class, t.getClass());
		// The terms page is built from the backend's base URL, so the WebView's last loaded URL
		// must start with it.
		assertEquals(backend.baseUrl() + "/lxCarServer/web/terms.html",
				shadowOf((WebView) view(t, R.id.termsofservice_webview)).getLastLoadedUrl());
	}
}
