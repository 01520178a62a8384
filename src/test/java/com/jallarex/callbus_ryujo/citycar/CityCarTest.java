/*
 * Drives the city-taxi flow through the app's screens and a scripted backend. cityTab launches the
 * tab host, logs in when a phone is given and waits until the address is real. call submits, waits
 * for the wait screen and for the backend to see PHONE online, and returns the new order. Each
 * test then pushes driver events or taps controls and checks screens, toasts and the order the
 * backend stored. The network and config flags are statics on MyApplication, so online() restores
 * the network flag after every test.
 */
package com.jallarex.callbus_ryujo.citycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxi;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiFinish;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.login.OneClickLoginActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PayAppraiseActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Order;

/** Calling a city taxi: the tab, the wait and driver screen as the driver's side pushes, the end screen, cancelling. */
public class CityCarTest extends AppTestBase {
	/**
	 * Used both to log in and to check the socket: call() awaits backend.online(PHONE), so any
	 * test that calls a taxi must log in with this number.
	 */
	private static final String PHONE = "13800000009";

	/**
	 * networkIsAvailable is static and a test sets it to false, so it is restored after each test,
	 * even when an assertion failed midway.
	 */
	@After
	public void online() {
		MyApplication.networkIsAvailable = true;
	}

	/** The city tab from the launcher, with its address shown; logged in when phone is given. */
	private Activity cityTab(String phone) {
		host.launch();
		await("the tab host", () -> host.top() instanceof MainTabActivity);
		// A null phone skips login, which the gate test needs so its last tap reaches the login
		// screen.
		if (phone != null) {
			login(phone);
		}
		MainTabActivity tabs = (MainTabActivity) host.top();
		tabs.findViewById(R.id.rbCityCar).performClick();
		// The city tab is an embedded activity, looked up by its id in the tab host's
		// LocalActivityManager; host.top() stays the MainTabActivity.
		Activity city = tabs.getLocalActivityManager().getActivity("MainTabCityCarActivity");
		// The field first shows a loading or locating placeholder, so both prefixes are ruled out
		// and call() submits a real address.
		await("the address", () -> !text(city, R.id.tvAddress).startsWith("加载中") && !text(city, R.id.tvAddress).startsWith("正在定位"));
		return city;
	}

	/** Submits on the city tab; the wait screen opens with the new order. */
	private Order call(Activity city) {
		// Read before the tap, so the assertion below proves a new order was stored rather than
		// one left by another test.
		Order before = backend.lastOrder();
		city.findViewById(R.id.btnSubmit).performClick();
		await("the wait screen", () -> host.top() instanceof ActivityCityCarCallTaxiSuccess);
		assertNotEquals(before, backend.lastOrder());
		// The order is returned only after the backend sees PHONE connected, so the driver events
		// the tests send next have a listener.
		await("the socket", () -> backend.online(PHONE));
		return backend.lastOrder();
	}

	/** A list on a short screen: two rows tall, scrolled to its last row. */
	private void twoRowsScrolledToTheEnd(ListView list) {
		// Sets the list to twice its first row's height; for a 48-pixel row that is 96, so not
		// every reason fits. setSelection then scrolls to the last reason and run(100) lets layout
		// settle, so the last child is the final reason.
		list.getLayoutParams().height = list.getChildAt(0).getHeight() * 2;
		list.requestLayout();
		list.setSelection(list.getCount() - 1);
		host.run(100);
	}

	@Test
	public void callATaxiAndRideToTheEnd() {
		Activity city = cityTab(PHONE);
		Order o = call(city);
		// The order must carry the exact address the tab showed; the coordinates are checked to
		// within 1e-4 degree, about 11 m of latitude.
		assertEquals(text(city, R.id.tvAddress), o.startAddress);
		assertEquals(28.2283, o.startLat, 1e-4);
		assertEquals(112.9388, o.startLon, 1e-4);
		Activity wait = host.top();
		// The latest dialog is the waiting dialog shown over the wait screen; it holds the
		// counter.
		Dialog waitDialog = ShadowDialog.getLatestDialog();
		assertTrue(waitDialog.isShowing());
		// The condition never holds, so the clock runs the full 12000 and the counter must have
		// moved off 00.
		host.runUntil(() -> false, 12000);
		assertNotEquals("the counter runs", "00", ((TextView) waitDialog.findViewById(R.id.tvTimer)).getText().toString());

		backend.accept(o.id);
		await("the driver", () -> wait.findViewById(R.id.rlTil).isShown());
		assertEquals("司机已接单", toast());
		assertTrue(!waitDialog.isShowing());
		assertTrue(text(wait, R.id.tvDriverNickname).endsWith("师傅"));
		assertTrue(text(wait, R.id.tvPlateNumber).startsWith("湘"));
		wait.findViewById(R.id.btnPhone).performClick();
		// The dial intent leaves the app, so it is found in host.outside rather than on the
		// activity stack.
		host.follow();
		assertEquals(Intent.ACTION_DIAL, host.outside.get(host.outside.size() - 1).getAction());

		// Each driver event is confirmed by its toast or screen before the next one is sent, so
		// the events cannot overlap.
		backend.board(o.id);
		await("on board", () -> "乘客已上车".equals(toast()));
		backend.done(o.id);
		await("the end screen", () -> host.top() instanceof ActivityCityCarCallTaxiFinish);
		host.top().findViewById(R.id.btnPingjia).performClick();
		host.follow();
		assertTrue(host.top() instanceof PayAppraiseActivity);
		assertEquals(o.id, host.top().getIntent().getLongExtra("orderId", -1));
		assertEquals(3, host.top().getIntent().getIntExtra("flag", -1));
	}

	@Test
	public void theDriversMarkerTellsTheMinutesOfTheDriveRouteUntilTheDriverCancels() {
		Order o = call(cityTab(PHONE));
		Activity wait = host.top();
		backend.accept(o.id);
		// 0.02° of latitude north of the passenger: 2224 m, 2891 m by road at 30 km/h is 347 s, 5 whole minutes
		backend.moveDriver(o.id, 28.2483, 112.9388);
		// the window opens on the second poll, 5 s of real time after the first
		assertTrue(host.runUntil(() -> wait.findViewById(R.id.tv_infowindow) != null, 60000));
		// The marker text reuses the plate number shown on the driver card, so the two must agree.
		assertEquals(text(wait, R.id.tvPlateNumber) + "已接单，大约5分钟内到达！", text(wait, R.id.tv_infowindow));
		backend.driverCancel(o.id);
		// A cancel from the driver finishes the wait screen itself.
		await("the screen closes", () -> wait.isFinishing());
		assertEquals("司机已取消订单", toast());
	}

	@Test
	public void submitPassesTheNetworkConfigAndLoginGates() {
		Activity city = cityTab(null);
		Order before = backend.lastOrder();
		// The network gate comes first and answers at once with a toast, with no waiting.
		MyApplication.networkIsAvailable = false;
		city.findViewById(R.id.btnSubmit).performClick();
		assertEquals(city.getString(R.string.common_networkUnavailable), toast());
		MyApplication.networkIsAvailable = true;

		// With the config marked unloaded and the webview list emptied, the tap only fetches the
		// configuration. The await proves the tap started the load, and the next check proves it
		// went no further.
		MyApplication.getConfigureParametersIsSuccess = false;
		MyApplication.webviewList.clear();
		city.findViewById(R.id.btnSubmit).performClick();
		await("the config", () -> MyApplication.getConfigureParametersIsSuccess);
		assertTrue("the tap only loads the config", host.top() instanceof MainTabActivity);

		city.findViewById(R.id.btnSubmit).performClick();
		host.follow();
		assertTrue(host.top() instanceof OneClickLoginActivity);
		// None of the three taps may create an order; assertSame compares with the very object
		// read before them.
		assertSame(before, backend.lastOrder());
	}

	@Test
	public void cancellingWhileWaitingSendsTheChosenReason() {
		Order o = call(cityTab(PHONE));
		Activity wait = host.top();
		// btnCancle belongs to the waiting dialog. The reasons open as a new dialog, so the await
		// polls the latest dialog until it holds the list.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
		await("the reasons", () -> ShadowDialog.getLatestDialog().findViewById(R.id.lvOrderCancelReasonOption) != null);
		Dialog reasons = ShadowDialog.getLatestDialog();
		ListView list = reasons.findViewById(R.id.lvOrderCancelReasonOption);
		// Rows must exist before twoRowsScrolledToTheEnd reads the first child's height.
		host.run(100);
		twoRowsScrolledToTheEnd(list);
		// After the scroll, the last visible child is the last reason; clicking its rgComplain
		// selects that reason, which the backend must store as id 5.
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rgComplain).performClick();
		reasons.findViewById(R.id.btnSubmit).performClick();
		// Polls the backend until the order status reaches 7, then checks the reason that was sent
		// with it.
		await("the cancel", () -> backend.order(o.id).status == 7);
		assertEquals(Integer.valueOf(5), backend.order(o.id).cancelReasonId);
		assertTrue(wait.isFinishing());
	}

	@Test
	public void theCallScreenCountsAndCancelsItsOrder() {
		Order o = call(cityTab(PHONE));
		// Leaves the wait screen and reopens the same order on ActivityCityCarCallTaxi by its
		// orderId, so that screen's own counter and cancel are exercised.
		host.back();
		host.open(new Intent(RuntimeEnvironment.getApplication(), ActivityCityCarCallTaxi.class)
				.putExtra("orderId", o.id));
		Activity callScreen = host.top();
		host.runUntil(() -> false, 12000);
		assertNotEquals("00", text(callScreen, R.id.tvTimer));
		callScreen.findViewById(R.id.btnCancle).performClick();
		// This screen shows the reasons in a PopupWindow rather than a dialog, so the application
		// shadow's latest popup is polled.
		await("the reasons", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = pop.getContentView().findViewById(R.id.lvOrderCancelReasonOption);
		host.run(100);
		twoRowsScrolledToTheEnd(list);
		list.getChildAt(list.getChildCount() - 1).findViewById(R.id.rgComplain).performClick();
		pop.getContentView().findViewById(R.id.btnSubmit).performClick();
		await("the cancel", () -> backend.order(o.id).status == 7);
		assertEquals(Integer.valueOf(5), backend.order(o.id).cancelReasonId);
	}

	@Test
	public void waitScreensClosedWithoutAnAnswerStopCounting() {
		Order o = call(cityTab(PHONE));
		// The counter view is kept so it can still be read after its screen is gone.
		TextView waited = ShadowDialog.getLatestDialog().findViewById(R.id.tvTimer);
		host.back();
		Activity callScreen = host.open(new Intent(RuntimeEnvironment.getApplication(), ActivityCityCarCallTaxi.class)
				.putExtra("orderId", o.id));
		// the system closes the call screen
		callScreen.finish();
		host.follow();
		host.run(100);
		// Both texts are read once the screens are closed; if either counter still ticked, the
		// 12000 run below would change it.
		String waitedShown = waited.getText().toString(), callShown = text(callScreen, R.id.tvTimer);
		host.runUntil(() -> false, 12000);
		assertEquals(waitedShown, waited.getText().toString());
		assertEquals(callShown, text(callScreen, R.id.tvTimer));
	}

	@Test
	public void aSubmitBeforeTheMapHasACentreSaysItFailed() {
		// Repeats cityTab without its wait for the address, so the submit lands before the map has
		// a centre.
		host.launch();
		await("the tab host", () -> host.top() instanceof MainTabActivity);
		login(PHONE);
		MainTabActivity tabs = (MainTabActivity) host.top();
		tabs.findViewById(R.id.rbCityCar).performClick();
		Activity city = tabs.getLocalActivityManager().getActivity("MainTabCityCarActivity");
		Order before = backend.lastOrder();
		city.findViewById(R.id.btnSubmit).performClick();
		assertEquals(city.getString(R.string.toast_submit_failed), toast());
		// The failure leaves no progress dialog showing and stores no order.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertSame(before, backend.lastOrder());
	}
}
