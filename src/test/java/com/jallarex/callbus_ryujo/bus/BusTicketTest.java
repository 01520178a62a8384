/*
 * Exercises the bus ticket screens against a backend on this machine. The test fetches the HTML at
 * the URL a screen loaded, extracts the arguments of its bridge calls, and invokes the registered
 * JavaScriptinterface with them. One test pays a ticket through Alipay, which is cancelled, and
 * through WeChat, first with an empty field and then successfully through the pay entry screen,
 * and then goes home. The other checks the bus tab's URL before and after a login, and the
 * my-tickets page.
 */
package com.jallarex.callbus_ryujo.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMyTicketActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.utils.JavaScriptinterface;
import com.jallarex.callbus_ryujo.utils.Tools;
import com.jallarex.callbus_ryujo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The ticket pages. Robolectric's WebView runs no script, so the test plays the page: it reads the
 * stand-in's page at the URL the screen loaded and calls the bridge the screen registered with the
 * values that page's buttons pass.
 */
public class BusTicketTest extends AppTestBase {
	/**
	 * Used to resolve the string resources of the expected toasts and to build intents.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	private static String get(String url) {
		try (InputStream in = new URL(url).openStream()) {
			// The page escapes quotes and ampersands in attributes; unescaping them lets the
			// regexes below see raw quotes. &amp; goes last, so text such as &amp;quot; stays
			// &quot; instead of becoming a quote.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&#39;", "'").replace("&quot;", "\"").replace("&amp;", "&");
		} catch (Exception e) {
			// Any network or read failure fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/** The arguments of the page's call to the bridge method. */
	private static List<String> args(String page, String method) {
		// Lazily matches the first a.method( … )} call, so the group holds only that call's
		// argument text: a.taskAlipay('x','y',3)} gives 'x','y',3.
		Matcher call = Pattern.compile("a\\." + method + "\\((.*?)\\)\\}").matcher(page);
		assertTrue(method + " on the page", call.find());
		List<String> out = new ArrayList<String>();
		// Each argument is either a single-quoted string, with backslash escapes kept as written,
		// or a bare integer: 'ab','c d',42 gives ab, c d and 42.
		Matcher arg = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'|(\\d+)").matcher(call.group(1));
		while (arg.find()) {
			// For a numeric match group 1 is null, so the digits in group 2 are taken.
			out.add(arg.group(1) != null ? arg.group(1) : arg.group(2));
		}
		return out;
	}

	private void awaitToast(int message) {
		String text = app.getString(message);
		// Polls the latest toast's text; the messages awaited one after another differ, so each
		// wait ends only on its own toast.
		await("toast " + text, () -> text.equals(toast()));
	}

	@Test
	public void ticketIsPaidThroughTheBridgeOfTheBusTripScreen() {
		// Pays as a logged-in customer, so customer id and token are set before the screen opens.
		login("13900001001");
		Gson g = new Gson();
		// Cities are built by Gson from lenient JSON, with unquoted keys and single quotes; start
		// id 1 must then appear as startCityId=1 in the URL the screen loads.
		host.open(new Intent(app, MainTabBusCarActivity.class)
				.putExtra("startCityModel", g.fromJson("{id:'1',name:'长沙市'}", CityModel.class))
				.putExtra("endCityModel", g.fromJson("{id:'2',name:'株洲市'}", CityModel.class)).putExtra("startTime", Tools.getTomorrowDate()));
		Activity bus = host.top();
		WebView web = view(bus, R.id.webviewBuscar);
		String url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(MyApplication.TICKETLIST_BASEURL + "?startCityId=1"));
		// The screen registers its bridge under the name android; the test keeps the object so it
		// can call its methods the way the page would.
		JavaScriptinterface bridge = (JavaScriptinterface) shadowOf(web).getJavascriptInterface("android");

		// the list's first 购买 link opens the pay page of a new ticket
		Matcher buy = Pattern.compile("href='([^']*/ticket/buy[^']*)'").matcher(get(url));
		// The list page must contain a buy link, whose target is the pay page of a new ticket.
		assertTrue(buy.find());
		String payPage = get(buy.group(1));
		List<String> a = args(payPage, "taskAlipay");
		// The page's seven arguments are passed in order; the expected outcome is the payCancel
		// toast with the WebView still on the list URL.
		bridge.taskAlipay(a.get(0), a.get(1), a.get(2), a.get(3), a.get(4), a.get(5), a.get(6));
		awaitToast(R.string.payCancel);
		assertEquals(url, shadowOf(web).getLastLoadedUrl());

		List<String> w = args(payPage, "taskWXPay");
		// The fifth argument is blanked, so this call must end in the payWXUnavailable toast; the
		// sixth is the numeric one, parsed to long.
		bridge.taskWXPay(w.get(0), w.get(1), w.get(2), w.get(3), "", Long.parseLong(w.get(5)), w.get(6), w.get(7), w.get(8));
		awaitToast(R.string.payWXUnavailable);
		// Queues result code 0 for the next WeChat pay; the steps below expect it to end in
		// success.
		WXAPIFactory.setNextPayResult(0);
		bridge.taskWXPay(w.get(0), w.get(1), w.get(2), w.get(3), w.get(4), Long.parseLong(w.get(5)), w.get(6), w.get(7), w.get(8));
		// After host.follow(), the pay result screen must be on top.
		host.follow();
		assertEquals(WXPayEntryActivity.class, host.top().getClass());
		// Confirming there must show paySuccess and make the WebView load the URL passed as the
		// call's ninth argument.
		view(host.top(), R.id.btnSure).performClick();
		awaitToast(R.string.paySuccess);
		assertEquals(w.get(8), shadowOf(web).getLastLoadedUrl());

		// goBackHome must finish the bus screen.
		bridge.goBackHome();
		host.follow();
		assertTrue(bus.isFinishing());
	}

	@Test
	public void busTabAndMyTicketsLoadTheirPages() {
		// Configuration only, with no login, so the first URL must not carry a customerId.
		config();
		host.open(new Intent(app, MainTabActivity.class));
		Activity tabs = host.top();
		view(tabs, R.id.rbBusCar).performClick();
		host.run(200);
		// The tab's content is a child activity of the LocalActivityManager, so its views are
		// reached through getCurrentActivity.
		Activity bus = ((MainTabActivity) tabs).getLocalActivityManager().getCurrentActivity();
		WebView busWeb = view(bus, R.id.webviewBuscar);
		String url = shadowOf(busWeb).getLastLoadedUrl();
		assertTrue(url, url.startsWith(MyApplication.TICKETLIST_BASEURL) && !url.contains("customerId="));

		// a login made while the tab is kept: back on the tab, its page is loaded for the customer
		login("13900001002");
		// Switching away and back is what triggers the reload; the same WebView object is checked
		// afterwards, so the page must be reloaded rather than the view recreated.
		view(tabs, R.id.rbPersonalInformation).performClick();
		host.run(200);
		view(tabs, R.id.rbBusCar).performClick();
		host.run(200);
		url = shadowOf(busWeb).getLastLoadedUrl();
		// Both query parameters must carry the values the login stored in MyApplication, in this
		// order.
		assertTrue(url, url.contains("customerId=" + MyApplication.customerId + "&tokenKey=" + MyApplication.tokenKey));

		view(tabs, R.id.rbPersonalInformation).performClick();
		host.run(200);
		// rlMyTicket belongs to the personal information tab's activity, which is current after
		// the switch.
		view(((MainTabActivity) tabs).getLocalActivityManager().getCurrentActivity(), R.id.rlMyTicket).performClick();
		host.follow();
		assertEquals(MenuMyTicketActivity.class, host.top().getClass());
		WebView web = view(host.top(), R.id.webviewMyTicket);
		url = shadowOf(web).getLastLoadedUrl();
		assertTrue(url, url.startsWith(MyApplication.TICKETSERVICE_BASEURL));
		// A newly logged-in customer has no tickets, so the page must show 暂无车票.
		assertTrue(get(url).contains("暂无车票"));
		// The my-tickets WebView must register the same bridge class under the name android.
		assertTrue(shadowOf(web).getJavascriptInterface("android") instanceof JavaScriptinterface);
	}
}
