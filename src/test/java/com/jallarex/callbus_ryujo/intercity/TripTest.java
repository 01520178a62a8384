/*
 * Follows one booked intercity order through the trip screen while the driver's steps are
 * triggered on the backend. book posts a booking with the session that login set and keeps the
 * backend's newest order in the order field. follow then opens IntercityCarDetailsActivity for
 * that order and returns only once the push socket is online and the first record row has loaded.
 * Each test then fires driver events and checks the record list, toasts, notifications, popups and
 * the next screen. row, record and popup return null or "" while nothing is there, so await can
 * poll them.
 */
package com.jallarex.callbus_ryujo.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.map.CheckDriverPositionMapActivity2;
import com.jallarex.callbus_ryujo.control.activity.order.OrderIntercityCarPayActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderMessageActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PaySuccessActivity;
import com.jallarex.callbus_ryujo.control.adapter.IntercityCarDetailsAdapter;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.TravelRecordModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Order;

/** Following an intercity order on IntercityCarDetailsActivity while the driver acts on the stand-in. */
public class TripTest extends AppTestBase {
	/**
	 * The application Robolectric runs in, used to build intents and to reach system services and
	 * their shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Set by book and replaced by every later booking, so in
	 * driverCancelClosesAndDriverPaymentSucceeds it names the second order once the second follow
	 * has run.
	 */
	private Order order;

	/** An order booked by this passenger: 2 seats of 拼车 at 32 元, 长沙火车站 to 株洲市. */
	private void book(String phone) {
		login(phone);
		// The request carries the customerId and tokenKey that login has just set, so login must
		// come first. customerTotal 2 is the seat count behind the 64.0 bill: 2 seats × 32 = 64.
		post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10003,\"requestMethod\":5,\"paraObject\":{\"customerId\":" + MyApplication.customerId
				+ ",\"tokenKey\":\"" + MyApplication.tokenKey + "\",\"redundancyObj1\":{\"startCityId\":1,\"endCityId\":2,\"customerTotal\":2,"
				+ "\"startLatitude\":28.1946,\"startLongitude\":113.0125,\"startAddress\":\"长沙火车站\",\"referenceDate\":\"2030-01-01 09:30:00\"},"
				+ "\"redundancyObj2\":[{\"businessId\":1}]}}");
		// Read straight after the post, so it is this booking as long as nothing else books in
		// between.
		order = backend.lastOrder();
	}

	/** An order booked by this passenger, opened on the trip screen. */
	private Activity follow(String phone) {
		book(phone);
		// The orderId extra is what the screen loads; withoutItsOrder... opens the screen without
		// it to test the other path.
		host.open(new Intent(app, IntercityCarDetailsActivity.class).putExtra("orderId", order.id));
		Activity icd = host.top();
		// The socket must be up before follow returns, so that the driver events a test triggers
		// next can reach the screen.
		await("socket", () -> backend.online(phone));
		// Row 0 holds the newest record. The submitted record at row 0 shows that the first load
		// has finished.
		await("trip record", () -> record(icd, 0).startsWith("订单已提交"));
		return icd;
	}

	private static View row(Activity icd, int i) {
		ListView lv = view(icd, R.id.lvDetails);
		// Returns the i-th laid-out child, not adapter position i, and null when fewer rows are on
		// screen.
		return lv.getChildAt(i);
	}

	private static String record(Activity icd, int i) {
		View row = row(icd, i);
		// An empty string rather than null lets await predicates call startsWith and contains
		// before the list has rows.
		return row == null ? "" : ((TextView) row.findViewById(R.id.tvContent)).getText().toString();
	}

	private PopupWindow popup() {
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		// Only a showing popup counts, so a dismissed bill or reasons popup reads as null.
		return p != null && p.isShowing() ? p : null;
	}

	@Test
	public void driverStepsReachTheRecordAndTheBill() {
		Activity icd = follow("13800000072");
		// in the background the accept is notified
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		// With the launcher as the top task the app looks backgrounded, so the accept should
		// arrive as notification id 100 rather than only on screen.
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The current tasks are saved before the override and restored on the next lines, so the
		// later steps see the app in front again.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		shadowOf(am).setTasks(Collections.singletonList(launcher));
		backend.accept(order.id);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notified", () -> shadowOf(nm).getNotification(100) != null);
		shadowOf(am).setTasks(tasks);
		assertTrue(record(icd, 0).contains("已接单"));
		// The notification's text must be exactly the newest record row.
		assertEquals(record(icd, 0), shadowOf(nm).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		backend.depart(order.id);
		await("departed", () -> record(icd, 0).startsWith("司机已出发"));
		assertEquals("司机已出发", toast());
		backend.board(order.id);
		// Boarding and completion are sent back to back, with no wait between them. Only the bill
		// that follows is awaited.
		backend.done(order.id);
		await("bill", () -> popup() != null);
		View bill = popup().getContentView();
		// 2 seats at 32 each gives 64.0.
		assertEquals("64.0元", ((TextView) bill.findViewById(R.id.tvTotalCost)).getText().toString());
		bill.findViewById(R.id.btnPay).performClick();
		host.follow();
		assertTrue(host.top() instanceof OrderIntercityCarPayActivity);
		// The pay screen must get the same order id. The default of -1 makes a missing extra fail.
		assertEquals(order.id, host.top().getIntent().getLongExtra("orderId", -1));
		// Paying also finishes the trip screen.
		assertTrue(icd.isFinishing());
	}

	@Test
	public void recordRowsCallMapAndFeeDetails() {
		Activity icd = follow("13800000073");
		backend.accept(order.id);
		await("accepted", () -> record(icd, 0).contains("已接单"));
		// The first record's statusValue holds the driver's phone number, which the dial check
		// below expects.
		String phone = (String) order.records.get(0).get("statusValue");
		backend.depart(order.id);
		await("departed", () -> record(icd, 0).startsWith("司机已出发"));
		// Once the depart record is added at row 0, the accept record moves to row 1. Its icon
		// dials the driver.
		row(icd, 1).findViewById(R.id.ivStatusIcon).performClick();
		host.follow();
		// host.outside keeps intents that leave the app. The newest one must be a tel: URI for
		// that phone.
		assertEquals("tel:" + phone, host.outside.get(host.outside.size() - 1).getData().toString());
		// The driver is moved before the depart row's icon opens the map, so the marker there can
		// show the new spot.
		backend.moveDriver(order.id, 28.2, 113.02);
		row(icd, 0).findViewById(R.id.ivStatusIcon).performClick();
		host.follow();
		Activity map = host.top();
		assertTrue(map instanceof CheckDriverPositionMapActivity2);
		await("driver marker", () -> {
			for (Marker m : ((MapView) view(map, R.id.mapView)).getMap().getMapScreenMarkers()) {
				// The positions are doubles, so they are compared within 1e-6 degrees and not with
				// ==.
				if (Math.abs(m.getPosition().latitude - 28.2) < 1e-6 && Math.abs(m.getPosition().longitude - 113.02) < 1e-6) {
					return true;
				}
			}
			return false;
		});
		// The fee is added while the map is on top. Only returning to the trip screen is expected
		// to bring it into the record.
		backend.addFee(order.id, 5, "高速费");
		host.back();
		// coming back re-syncs the record
		await("fee row", () -> host.top() == icd && record(icd, 0).startsWith("司机添加附加费用"));
		row(icd, 0).findViewById(R.id.ivStatusIcon).performClick();
		host.follow();
		Activity fees = host.top();
		assertTrue(fees instanceof OrderMessageActivity);
		// The 64.0 fare plus the fee of 5 gives 69.0.
		await("fee details", () -> text(fees, R.id.tvTotalCost).equals("合计：69.0元"));
	}

	/** Flings the trip screen up so that 取消订单 shows, taps it; the popup of reasons. */
	private View reasons(Activity icd) {
		long t = SystemClock.uptimeMillis();
		// Down at y 500, move to 400, up at 300 within 40 ms makes an upward swipe of 200 px at x
		// 200.
		icd.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 500, 0));
		icd.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 400, 0));
		icd.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
		// The cancel button must be visible after the swipe, so that the click below is a tap a
		// user could make.
		assertTrue(view(icd, R.id.btnCancelOrder).isShown());
		view(icd, R.id.btnCancelOrder).performClick();
		await("reasons", () -> popup() != null);
		// Gives the popup 100 more of host time before its content is read, so that its reason
		// rows exist for the caller.
		host.run(100);
		return popup().getContentView();
	}

	@Test
	public void cancelWithReasonReachesTheBackend() {
		Activity icd = follow("13800000074");
		View pop = reasons(icd);
		((ListView) pop.findViewById(R.id.lvOrderCancelReasonOption)).getChildAt(1).findViewById(R.id.rgComplain).performClick();
		// Lets the tick register before submit reads the chosen reason.
		host.run(100);
		pop.findViewById(R.id.btnSubmit).performClick();
		await("cancelled", () -> icd.isFinishing());
		assertEquals("订单取消成功", toast());
		assertEquals(7, order.status);
		// Ticking the row at position 1 sends reason id 2, so ids run one above list positions.
		// The next test relies on this.
		assertEquals(Integer.valueOf(2), order.cancelReasonId);
	}

	/**
	 * The 200dp-high qualifier makes the reason list taller than the popup, so it has to scroll.
	 */
	@Test
	@Config(qualifiers = "w360dp-h200dp-xhdpi")
	public void onAShortScreenTheReasonTickedAfterScrollingIsSent() {
		Activity icd = follow("13800000076");
		View pop = reasons(icd);
		ListView lv = pop.findViewById(R.id.lvOrderCancelReasonOption);
		// Fewer children than items proves that some reasons start off screen.
		assertTrue(lv.getChildCount() < lv.getCount());
		lv.setSelection(lv.getCount() - 1);
		host.run(100);
		// Child 0 now stands at adapter position first. If first is 3, say, the reason sent must
		// be id 4.
		int first = lv.getFirstVisiblePosition();
		assertTrue(first > 0);
		lv.getChildAt(0).findViewById(R.id.rgComplain).performClick();
		host.run(100);
		pop.findViewById(R.id.btnSubmit).performClick();
		await("cancelled", () -> icd.isFinishing());
		assertEquals(Integer.valueOf(first + 1), order.cancelReasonId);
	}

	@Test
	public void aBillLostToTheNetworkIsNotAskedForAgainAndAgain() {
		Activity icd = follow("13800000077");
		backend.accept(order.id);
		backend.board(order.id);
		await("boarded", () -> record(icd, 0).contains("上车"));
		String url = MyApplication.CUSTOMER_BASEURL;
		// The customer URL is redirected to an address expected to refuse connections, so the bill
		// request after done fails.
		MyApplication.CUSTOMER_BASEURL = "http://127.0.0.1:9/lxCarServer/lx/customer/exec";
		backend.done(order.id);
		String failed = app.getString(R.string.common_service_connection_error);
		await("the failure", () -> failed.equals(toast()));
		// The toast count is taken after the first failure. At most one more failure toast is
		// allowed in the next 3000 of host time.
		int shown = ShadowToast.shownToastCount();
		host.run(3000);
		// The URL is restored before the assertion, so a failing assertion does not leave later
		// tests on the dead address.
		MyApplication.CUSTOMER_BASEURL = url;
		assertTrue("one new try at most", ShadowToast.shownToastCount() <= shown + 1);
	}

	@Test
	public void withoutItsOrderTheScreenAsksOnceAndAReassignInTheBackgroundIsNotified() {
		// The order is booked and accepted without follow, so no trip screen has loaded it yet.
		book("13800000078");
		backend.accept(order.id);
		// the push socket stays down, so only the message below reaches the screen
		MyApplication.host = "";
		// as its notification opens it: no order id, and no trip record yet
		host.open(new Intent(app, IntercityCarDetailsActivity.class));
		// With no orderId the screen is expected to refuse with a toast.
		await("the refusal", () -> "订单不存在".equals(toast()));
		int shown = ShadowToast.shownToastCount();
		host.run(2000);
		// Another 2000 of host time must add no toast, so the screen does not keep retrying the
		// failed lookup.
		assertEquals("no toast of a new try", shown, ShadowToast.shownToastCount());

		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		// The launcher is made the top task again, so the app looks backgrounded when the message
		// below is handled.
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		// the socket's message of a reassigned order
		Message msg = new Message();
		// Builds the message the socket would deliver: command code C106 with the order id as
		// text, sent straight to the screen's static handler.
		Bundle b = new Bundle();
		b.putString("commandCode", "C106");
		b.putString("commandContent", String.valueOf(order.id));
		msg.setData(b);
		IntercityCarDetailsActivity.handlerInterDetails.sendMessage(msg);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		await("notified", () -> shadowOf(nm).getNotification(100) != null);
	}

	@Test
	public void recordAdapterTakesALongerListAndShowsTheActionOfANewStatus() {
		Gson g = new Gson();
		// Records are built from JSON as the server sends them. Only the accepted one has a
		// statusValue.
		TravelRecordModel submitted = g.fromJson("{\"content\":\"订单已提交\",\"status\":0}", TravelRecordModel.class);
		TravelRecordModel accepted = g.fromJson("{\"content\":\"司机已接单\",\"status\":1,\"statusValue\":\"13700000000\"}", TravelRecordModel.class);
		IntercityCarDetailsAdapter adapter = new IntercityCarDetailsAdapter(app, Arrays.asList(submitted));
		adapter.updateListView(Arrays.asList(submitted), 28.2, 113.0, "长沙火车站");
		// The submitted record alone shows no action icon.
		assertEquals(View.INVISIBLE, adapter.getView(0, null, null).findViewById(R.id.ivStatusIcon).getVisibility());
		adapter.updateListView(Arrays.asList(accepted, submitted), 28.2, 113.0, "长沙火车站");
		// The longer list is taken whole: the accepted record at row 0 shows its icon, and the
		// submitted one moves to row 1.
		assertEquals(View.VISIBLE, adapter.getView(0, null, null).findViewById(R.id.ivStatusIcon).getVisibility());
		assertEquals("订单已提交", ((TextView) adapter.getView(1, null, null).findViewById(R.id.tvContent)).getText().toString());
	}

	@Test
	public void driverCancelClosesAndDriverPaymentSucceeds() {
		Activity first = follow("13800000075");
		backend.accept(order.id);
		backend.driverCancel(order.id);
		// The driver's cancel must finish the trip screen and show the toast.
		await("closed", () -> first.isFinishing());
		assertEquals("司机取消订单", toast());
		// The same phone books again. order is now the second booking, and a new trip screen opens
		// for it.
		Activity second = follow("13800000075");
		backend.accept(order.id);
		backend.board(order.id);
		backend.done(order.id);
		await("bill", () -> popup() != null);
		// The bill is dismissed unpaid, so the payment can only come from the driver's side.
		popup().dismiss();
		backend.driverPaid(order.id);
		await("paid", () -> host.top() instanceof PaySuccessActivity);
		assertEquals(order.id, host.top().getIntent().getLongExtra("orderId", -1));
		// The default of 1 makes a missing flag extra fail the check for 0.
		assertEquals(0, host.top().getIntent().getIntExtra("flag", 1));
		assertTrue(second.isFinishing());
	}
}
