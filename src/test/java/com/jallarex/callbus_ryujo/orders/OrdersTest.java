/*
 * Drives the passenger's order screens against the backend. Each test logs in a phone number,
 * creates orders by posting the same JSON commands the app sends, and moves them through states
 * with backend calls. It then opens a screen through the host and waits for its list or views to
 * fill. Taps are not followed into new screens: started() takes the intent the app asked for and
 * reduces it to a class name plus sorted extras, so destinations compare as plain strings.
 */
package com.jallarex.callbus_ryujo.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.google.gson.JsonParser;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.map.CheckDriverPositionMapActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.OrderIntercitycarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderManagementActivity1;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.RefreshListView;
import com.jallarex.callbus_ryujo.model.OrderListModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class OrdersTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A request of the logged-in passenger, as the app sends it; the reply. */
	private String send(int requestClass, int requestMethod, String params) {
		// The fixed members identify the logged-in passenger, and params is spliced in raw after
		// them. It must therefore be one or more comma-joined JSON members with no surrounding
		// braces.
		return post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":" + requestClass + ",\"requestMethod\":" + requestMethod + ",\"paraObject\":{\"customerId\":"
				+ MyApplication.customerId + ",\"tokenKey\":\"" + MyApplication.tokenKey + "\"," + params + "}}");
	}

	/** An order made with the command the app sends (city 10003/2, intercity 10003/5); its id. */
	private long order(boolean city) {
		// The city variant closes redundancyObj1 after type 0 and businessType 0. The intercity
		// variant adds city ids 1 to 2, one passenger, a departure far in the future, and a
		// redundancyObj2 array.
		String obj = "\"longitude\":112.9388,\"latitude\":28.2283,\"redundancyObj1\":{\"startLongitude\":112.9388,\"startLatitude\":28.2283,"
				+ "\"startAddress\":\"长沙市人民政府\",\"type\":" + (city ? "0,\"businessType\":0}"
						: "1,\"startCityId\":1,\"endCityId\":2,\"customerTotal\":1,\"referenceDate\":\"2030-01-01 09:00:00\"},\"redundancyObj2\":[{\"businessId\":1}]");
		// The new order's id comes back in redundancy1. A reply without it fails the test here.
		return JsonParser.parseString(send(10003, city ? 2 : 5, obj)).getAsJsonObject().get("redundancy1").getAsLong();
	}

	private <T extends Activity> T open(Intent intent) {
		// The cast only lets callers assign the result to the concrete screen type; a different
		// top activity fails with ClassCastException at the caller.
		@SuppressWarnings("unchecked")
		T top = (T) host.open(intent);
		return top;
	}

	private RefreshListView myOrders(int rows) {
		// Opens the order list fresh and blocks until it holds exactly that many orders.
		RefreshListView lv = view(open(new Intent(app, OrderManagementActivity1.class)), R.id.orderMent_listView);
		awaitRows(lv, rows);
		return lv;
	}

	private void awaitRows(ListView lv, int rows) {
		// the header and the footer of the refresh list are rows too
		await(rows + " orders", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 2);
	}

	/** The screen the app asked for, taken before the host starts it: class and extras. */
	private String started() {
		// Each call consumes the next recorded intent, so every tap must be paired with exactly
		// one call.
		Intent i = shadowOf(app).getNextStartedActivity();
		Bundle b = i.getExtras() == null ? new Bundle() : i.getExtras();
		// The TreeSet sorts the extras, so the order in which the app put them does not matter.
		TreeSet<String> extras = new TreeSet<>();
		for (String k : b.keySet()) {
			// Long values get an "L" suffix, so a long orderId (e.g. "orderId=42L") is told apart
			// from an int extra such as orderStatu.
			extras.add(k + "=" + b.get(k) + (b.get(k) instanceof Long ? "L" : ""));
		}
		// Drops everything up to the last dot, keeping the simple class name.
		return i.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + String.join(" ", extras);
	}

	private void loadMore(RefreshListView lv) {
		// Selecting the last row brings the footer into view. The idle scroll state that follows
		// is what makes the list ask for its next page.
		lv.setSelection(lv.getCount() - 1);
		host.run(200);
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void myOrdersListsEachOrderWithItsStatusAndATapOpensItsScreen() {
		login("13911000001");
		// The digit in each name is the status the order ends in, as the expected extras c0
		// orderStatu=0, c2 orderStatu=2 and i7 orderStatu=7 show. c means a city order and i an
		// intercity one.
		long c0 = order(true), c2 = order(true), c6 = order(true), i1 = order(false), i4 = order(false), i6 = order(false), i7 = order(false);
		backend.accept(c2);
		backend.accept(c6);
		backend.board(c6);
		backend.done(c6);
		backend.accept(i1);
		for (long i : new long[] {i4, i6}) {
			backend.accept(i);
			backend.board(i);
			backend.done(i);
		}
		backend.driverPaid(i6);
		backend.accept(i7);
		backend.driverCancel(i7);
		RefreshListView lv = myOrders(7);
		List<String> screens = new ArrayList<>(), expected = new ArrayList<>();
		// Position 0 is the header. The server decides the row order, so each expectation is
		// chosen by the row's id, not by its position.
		for (int pos = 1; pos <= 7; pos++) {
			long id = ((OrderListModel) lv.getAdapter().getItem(pos)).getOrderId();
			View row = lv.getAdapter().getView(pos, null, lv);
			assertEquals(backend.order(id).statusName(), ((TextView) row.findViewById(R.id.orderItem_statu)).getText());
			// Of the seven, only i4, finished but not yet paid, shows a price.
			assertEquals(id == i4, row.findViewById(R.id.orderItem_price).getVisibility() == View.VISIBLE);
			lv.performItemClick(row, pos, pos);
			screens.add(started());
			expected.add(id == c0 ? "ActivityCityCarCallTaxiSuccess flag=0 orderId=" + id + "L orderStatu=0"
					: id == c2 ? "ActivityCityCarCallTaxiSuccess orderId=" + id + "L orderStatu=2"
					: id == c6 ? "PayAppraiseActivity flag=2 orderId=" + id + "L"
					: id == i1 ? "IntercityCarDetailsActivity orderId=" + id + "L"
					: id == i4 ? "OrderIntercityCarPayActivity flag=0 orderId=" + id + "L"
					: id == i6 ? "PayAppraiseActivity flag=0 orderId=" + id + "L"
					: "OrderIntercitycarDetailsActivity orderId=" + id + "L orderStatu=7");
		}
		// c2 and i1 are still accepted; they are cancelled through the driver before the
		// comparison.
		backend.driverCancel(c2);
		backend.driverCancel(i1);
		assertEquals(expected, screens);
	}

	@Test
	public void loadMoreAppendsTheNextPage() {
		login("13911000002");
		for (int n = 0; n < 13; n++) {
			order(true);
		}
		// The first page holds 10 orders. Loading more brings in the remaining 3.
		RefreshListView lv = myOrders(10);
		loadMore(lv);
		awaitRows(lv, 13);
	}

	/** A pull down from the top of the list, released past the header. */
	private static void pull(RefreshListView lv) {
		// All three events share down time t. The finger drags 590 px downward within 200 ms.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void anEmptyFirstPageShowsItsToastAndAPullThenListsANewOrderThatOpens() {
		login("13911000003");
		RefreshListView lv = view(open(new Intent(app, OrderManagementActivity1.class)), R.id.orderMent_listView);
		// The order is created only after the empty page has loaded, so only the pull can show it.
		await("the toast", () -> app.getString(R.string.toast_ordermanagement_listisempty).equals(toast()));
		long id = order(true);
		pull(lv);
		awaitRows(lv, 1);
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		assertEquals("ActivityCityCarCallTaxiSuccess flag=0 orderId=" + id + "L orderStatu=0", started());
	}

	@Test
	public void aRefreshLostToTheNetworkLeavesTheListReadyForTheNext() {
		login("13911000006");
		order(true);
		RefreshListView lv = myOrders(1);
		String url = MyApplication.CUSTOMER_BASEURL;
		// Nothing answers on this address, so the pull's request fails and shows the
		// connection-error toast. The URL is restored before order() posts again.
		MyApplication.CUSTOMER_BASEURL = "http://127.0.0.1:9/lxCarServer/lx/customer/exec";
		pull(lv);
		await("the failure", () -> app.getString(R.string.common_service_connection_error).equals(toast()));
		MyApplication.CUSTOMER_BASEURL = url;
		order(true);
		pull(lv);
		// A second pull after the failed one must still refresh, now showing 2 orders.
		awaitRows(lv, 2);
	}

	@Test
	public void detailsOfACityOrderShowWithoutABusinessType() {
		login("13911000007");
		long id = order(true);
		// A city order opened in the intercity details screen has no business type, so that field
		// stays empty.
		OrderIntercitycarDetailsActivity details = open(new Intent(app, OrderIntercitycarDetailsActivity.class).putExtra("orderId", id).putExtra("orderStatu", 0));
		ListView lv = view(details, R.id.lvDetails);
		await("the trip record", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		assertEquals("长沙市人民政府", text(details, R.id.tvStartPoint));
		assertEquals("", text(details, R.id.tvBusinessType));
	}

	@Test
	public void detailsOfAFinishedOrderShowItsRecordAndTheFeeRowOpensTheBill() {
		login("13911000004");
		long id = order(false);
		backend.accept(id);
		backend.board(id);
		backend.done(id);
		backend.driverPaid(id);
		// Posts a driver score of 5.0 and a description for the paid order, as command 10005/1.
		send(10005, 1, "\"redundancyObj1\":{\"orderId\":" + id + ",\"driverScore\":5.0,\"evaluationDescription\":\"好\"}");
		OrderIntercitycarDetailsActivity details = open(new Intent(app, OrderIntercitycarDetailsActivity.class).putExtra("orderId", id).putExtra("orderStatu", 8));
		ListView lv = view(details, R.id.lvDetails);
		List<Map<String, Object>> record = backend.order(id).records;
		// Waits until the list shows one row per record the backend keeps for this order.
		await("the trip record", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == record.size());
		assertEquals("长沙市人民政府 株洲市 拼车 我有1人", text(details, R.id.tvStartPoint) + " " + text(details, R.id.tvEndPoint) + " "
				+ text(details, R.id.tvBusinessType) + " " + text(details, R.id.tvPeopleNumber));
		ImageView photo = view(details, R.id.ivDriverhead);
		// The driver's photo loads asynchronously; a bitmap width of 120 marks that it has
		// arrived.
		await("the driver's photo", () -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 120);
		View fee = null;
		for (int pos = 0; pos < record.size(); pos++) {
			View row = lv.getAdapter().getView(pos, null, lv);
			assertEquals(record.get(pos).get("content"), ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
			// The first row with a visible status icon is taken as the fee row.
			if (fee == null && row.findViewById(R.id.ivStatusIcon).getVisibility() == View.VISIBLE) {
				fee = row.findViewById(R.id.ivStatusIcon);
			}
		}
		// If no row showed the icon, fee is still null and the test fails here.
		fee.performClick();
		assertEquals("OrderMessageActivity orderId=" + id + "L", started());
	}

	@Test
	public void driverMapShowsTheDriversPosition() {
		login("13911000005");
		long id = order(false);
		backend.accept(id);
		backend.depart(id);
		// Puts the driver away from the passenger's own point (28.2283, 112.9388), so the matching
		// marker can only be the driver's.
		backend.moveDriver(id, 28.21, 112.95);
		CheckDriverPositionMapActivity map = open(new Intent(app, CheckDriverPositionMapActivity.class).putExtra("orderId", id)
				.putExtra("myPositionLatPoint", 28.2283).putExtra("myPositionLngPoint", 112.9388).putExtra("myPositionAddress", "长沙市人民政府")
				.putExtra("drivePhone", "13700000000"));
		MapView mapView = view(map, R.id.mapView);
		await("the driver's marker", () -> {
			for (Marker m : mapView.getMap().getMapScreenMarkers()) {
				// Positions are doubles, so they are compared within 1e-6 degrees.
				if (Math.abs(m.getPosition().latitude - 28.21) < 1e-6 && Math.abs(m.getPosition().longitude - 112.95) < 1e-6) {
					return true;
				}
			}
			return false;
		});
		// closed, the page takes no more fixes (they come every 60 s)
		Object lastFix = ReflectionHelpers.getField(map, "location");
		view(map, R.id.btnBack).performClick();
		host.follow();
		// 61 s covers one full 60 s fix period after the screen is closed.
		host.run(61000);
		// assertSame checks that the field still holds the same object, i.e. no fix replaced it.
		assertSame(lastFix, ReflectionHelpers.getField(map, "location"));
		backend.driverCancel(id);
	}
}
