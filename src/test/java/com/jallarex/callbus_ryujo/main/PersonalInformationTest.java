/*
 * Tests the personal information tab. Logging out goes through a confirmation dialog and must
 * reset the login flag, the shown phone and the button label, and it must empty the
 * PasserLoginInfo preferences. The screen's rows open about-us and sharing only after the
 * configuration has loaded, and the my-orders row leads to the login screen when nobody is logged
 * in. host.back returns to the tab between row taps, so each tap starts from the same screen.
 */
package com.jallarex.callbus_ryujo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabPersonalInformationActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuAboutUsActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PersonalInformationTest extends AppTestBase {
	private Application app;

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	private Activity open() {
		return host.open(new Intent(app, MainTabPersonalInformationActivity.class));
	}

	@Test
	public void logOutClearsTheStoredLogin() {
		login("13905000011");
		Activity p = open();
		// After login, the tab shows the phone number and offers logout.
		assertEquals("13905000011", text(p, R.id.phoneNumber));
		assertEquals("注销", text(p, R.id.btnExitLogin));
		view(p, R.id.btnExitLogin).performClick();
		// The dialog uses a custom layout: tvInfo holds the message and tvRight confirms.
		AlertDialog dlg = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.exitLogin_info), ((TextView) dlg.findViewById(R.id.tvInfo)).getText().toString());
		dlg.findViewById(R.id.tvRight).performClick();
		assertFalse(MyApplication.is_Login);
		assertEquals("未登录", text(p, R.id.phoneNumber));
		assertEquals("登录", text(p, R.id.btnExitLogin));
		// An empty getAll means every stored key was removed, not just set to blank values.
		assertTrue(app.getSharedPreferences("PasserLoginInfo", Context.MODE_PRIVATE).getAll().isEmpty());
	}

	@Test
	public void rowsOpenTheirScreensBehindTheConfigAndLoginGates() {
		// The stored code is emptied and no login is made, and with this state the my-orders row
		// is expected to lead to the login screen.
		MyApplication.identifyingcode = "";
		Activity p = open();
		view(p, R.id.rlAboutUs).performClick();
		host.follow();
		// While the configuration is missing, the first about-us tap only starts loading it, so
		// the tab stays on top; the test then waits for the success flag.
		assertSame("without the config a tap only loads it", p, host.top());
		await("config", () -> MyApplication.getConfigureParametersIsSuccess);
		view(p, R.id.rlMyOrder).performClick();
		host.follow();
		assertEquals("logged out, my orders asks for a login", OneClickLoginActivity.class, host.top().getClass());
		host.back();
		view(p, R.id.rlAboutUs).performClick();
		host.follow();
		assertEquals(MenuAboutUsActivity.class, host.top().getClass());
		assertEquals(backend.baseUrl() + "/lxCarServer/web/about.html",
				shadowOf((WebView) view(host.top(), R.id.webviewAboutUs)).getLastLoadedUrl());
		host.back();
		view(p, R.id.rlShareApplication).performClick();
		host.follow();
		// Sharing leaves the app, so host.outside records the intent. Its first entry is a
		// chooser, and the chooser's EXTRA_INTENT wraps the send intent that carries the share
		// text.
		Intent share = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.share_text), share.getStringExtra(Intent.EXTRA_TEXT));
	}
}
