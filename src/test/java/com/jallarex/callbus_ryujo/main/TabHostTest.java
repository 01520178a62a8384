/*
 * Tests start-up from the launcher. WelcomeActivity comes first, and after its chain of requests
 * the MainTabActivity host opens. The configuration fills in the base URLs, the socket host and
 * port, and the start city list, and a matching version shows no update dialog. Other tests check
 * that an empty configuration reply still reaches the tabs, that Back during the welcome screen
 * leaves nothing open even after the chain's time has passed, and that a double Back exits within
 * a two-second window.
 */
package com.jallarex.callbus_ryujo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabLongdistanceCarActivity;
import com.jallarex.callbus_ryujo.control.activity.main.WelcomeActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Start-up from the launcher, and the tab host's two duties: results for its children, and leaving. */
public class TabHostTest extends AppTestBase {
	/**
	 * Launches the app, checks that the welcome screen comes first, waits for the tab host, and
	 * returns it.
	 */
	private MainTabActivity startUp() {
		host.launch();
		assertTrue(host.top() instanceof WelcomeActivity);
		await("the tab host", () -> host.top() instanceof MainTabActivity);
		return (MainTabActivity) host.top();
	}

	@Test
	public void startUpLoadsTheConfigCitiesAndVersionThenOpensTheFirstTab() {
		MainTabActivity tabs = startUp();
		assertTrue(MyApplication.getConfigureParametersIsSuccess);
		// Both endpoints are built from the backend's base URL plus a fixed path, so the
		// application talks only to the test backend.
		assertEquals(backend.baseUrl() + "/lxCarServer/lx/customer/exec", MyApplication.CUSTOMER_BASEURL);
		assertEquals(backend.baseUrl() + "/lxCarServer/lx/common/exec", MyApplication.COMMON_BASEURL);
		assertEquals("127.0.0.1", MyApplication.host);
		assertEquals(String.valueOf(backend.socketPort()), MyApplication.port);
		assertEquals("长沙市", WelcomeActivity.sStartCityList.get(0).getName());
		assertEquals("CHANGSHASHI", WelcomeActivity.sStartCityList.get(0).getFullPinyin());
		// the stand-in reports the app's own version: no update is offered
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With no update dialog shown, the tab host opens its first tab: the long-distance
		// activity in the LocalActivityManager, with its radio button checked.
		assertTrue(tabs.getLocalActivityManager().getCurrentActivity() instanceof MainTabLongdistanceCarActivity);
		assertTrue(((RadioButton) tabs.findViewById(R.id.rbIntercityCar)).isChecked());
	}

	@Test
	public void anEmptyConfigListStillOpensTheTabs() throws Exception {
		// a backend whose config list is empty
		HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A throwaway HTTP server bound to port 0 gets any free port and answers every path with a
		// success body whose list is empty.
		empty.createContext("/", ex -> {
			byte[] body = "{\"resultCode\":\"1\",\"resultMessage\":\"成功\",\"resultObj1\":[]}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		empty.start();
		try {
			// The configuration URL is pointed at the throwaway server, and finally stops that
			// server even when startUp fails.
			MyApplication.HTTP_BASEURL = "http://127.0.0.1:" + empty.getAddress().getPort() + "/lxCarServer/lx/common/exec";
			startUp();
		} finally {
			empty.stop(0);
		}
	}

	@Test
	public void backDuringTheWelcomeDelayLeavesTheAppClosed() {
		host.launch();
		host.back();
		assertTrue(host.stack.isEmpty());
		// time enough for the start-up chain's four requests
		host.run(20000);
		assertTrue(host.stack.isEmpty());
	}

	@Test
	public void backTwiceWithinTwoSecondsLeavesTheApp() {
		MainTabActivity tabs = startUp();
		host.back();
		// The first Back only arms the exit and shows a toast; after 2.1 s the flag has lapsed, so
		// the next Back only arms it again and the third Back finishes the tab host.
		assertEquals("再按一次退出程序", toast());
		host.run(2100);
		assertFalse("the first Back lapses after 2 s", MainTabActivity.isExit);
		host.back();
		assertFalse(tabs.isFinishing());
		host.back();
		assertTrue(tabs.isFinishing());
		host.follow();
		assertTrue(host.stack.isEmpty());
	}
}
