/*
 * Drives the map call-car flow on MainActivity: a location fix, its address and nearby stations,
 * then ImmediatelyCallCarActivity with address search, time picking and a submitted reservation.
 * It also checks the Alipay path from OrderNumberActivity. click taps a view, lets the host follow
 * the started intent and returns the top activity. Several tests set MainActivity's static session
 * fields or the location property directly, because the screens read those.
 */
package com.jallarex.callbus_ryujo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.services.core.PoiItem;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.AddressSelectActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.ImmediatelyCallCarActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.TimePickerActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderNumberActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Order;

/** The map call-car screens: the map with its stations and pickup, a reservation, and its payment screen. */
public class MapCallCarScreensTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity click(Activity on, int id) {
		view(on, id).performClick();
		host.follow();
		return host.top();
	}

	@Test
	public void reservesACarFromTheMapAndPays() {
		clockAt(10, 25);
		login("13900001201");
		// login sets the application's session. MainActivity's own static login fields are
		// cleared, so the map starts as if logged out.
		MainActivity.is_Login = false;
		MainActivity.tokenKey = null;
		Activity main = host.open(new Intent(app, MainActivity.class));
		// The order button enabled, an address ending in 附近 and the toast about nearby stations
		// together show that the first fix has been fully handled.
		await("the first fix, its address and the stations", () -> view(main, R.id.btn_order_car).isEnabled()
				&& text(main, R.id.map_popupwindow_address).endsWith("附近") && String.valueOf(toast()).startsWith("附近有"));

		Activity icc = click(main, R.id.btn_order_car);
		assertEquals(ImmediatelyCallCarActivity.class, icc.getClass());
		// The map's address is carried over as the start point.
		assertEquals(text(main, R.id.map_popupwindow_address), text(icc, R.id.startpoint));
		Activity asa = click(icc, R.id.endpoint);
		assertEquals(AddressSelectActivity.class, asa.getClass());
		((EditText) view(asa, R.id.edittext_point_search)).setText("五一广场");
		ListView pois = view(asa, R.id.list_poiitem);
		await("POI results", () -> pois.getAdapter() != null && pois.getCount() > 0);
		pois.performItemClick(null, 0, 0);
		host.follow();
		// Picking a POI returns to the same call-car screen instance.
		assertSame(icc, host.top());
		assertEquals("五一广场", text(icc, R.id.endpoint));
		await("the reference price", () -> view(icc, R.id.layout_reference_price).getVisibility() == View.VISIBLE);
		assertTrue(Double.parseDouble(text(icc, R.id.reference_price)) > 0);

		Activity tp = click(icc, R.id.starttime);
		assertEquals(TimePickerActivity.class, tp.getClass());
		assertSame(icc, click(tp, R.id.btn_sure));
		// Minutes come in tens; the failure message shows the actual text.
		assertTrue(text(icc, R.id.starttime), text(icc, R.id.starttime).matches("今天 \\d\\d时\\d0分"));

		view(icc, R.id.btn_submit).performClick();
		// Submitting returns to the map with the dispatch panel showing.
		await("dispatching on the map", () -> host.top() == main && view(main, R.id.layout_map_popupwindow_sendorder).isShown());
		Order order = backend.lastOrder();
		assertEquals("五一广场", order.endAddress);
		click(main, R.id.btn_cancelorder_car);
		// Cancelling dispatch brings back the operation buttons.
		assertEquals(View.VISIBLE, view(main, R.id.layout_operation_button).getVisibility());

		Activity pay = host.open(new Intent(app, OrderNumberActivity.class));
		click(pay, R.id.orderNum_bottomView);
		// The payment fails in this setup, and the pay screen stays on top.
		await("Alipay's answer", () -> "订单支付失败".equals(toast()));
		assertSame(pay, host.top());
	}

	@Test
	public void addressSearchRunsInTheCityChosenInItsSpinner() {
		config();
		Activity asa = host.open(new Intent(app, AddressSelectActivity.class).putExtra("sourceType", 1));
		// A click listener on the city row shows that the city list has loaded.
		await("the city list", () -> view(asa, R.id.linear_citysearch).hasOnClickListeners());
		view(asa, R.id.linear_citysearch).performClick();
		ListView cities = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listview);
		// Position 3 in the city popup is 岳阳市, which the search below runs in.
		assertEquals("岳阳市", cities.getItemAtPosition(3));
		cities.performItemClick(null, 3, 3);
		assertEquals("岳阳市", text(asa, R.id.sp_citysearch));
		((EditText) view(asa, R.id.edittext_point_search)).setText("人民政府");
		ListView pois = view(asa, R.id.list_poiitem);
		await("POI results", () -> pois.getAdapter() != null && pois.getCount() > 0);
		// The search in that city finds one POI.
		assertEquals(1, pois.getCount());
		assertEquals("岳阳市人民政府", ((PoiItem) pois.getItemAtPosition(0)).getTitle());
		// a search that finds nothing leaves the rows shown, and a tap takes the row it hits
		((EditText) view(asa, R.id.edittext_point_search)).setText("无此地点");
		// The empty search gets 500 of host time to finish.
		host.run(500);
		assertEquals("没有搜索到相关数据", toast());
		// Row 0 still holds the earlier result, and tapping it takes that row.
		pois.performItemClick(null, 0, 0);
		host.follow();
		assertEquals("岳阳市人民政府", text(host.top(), R.id.endpoint));
	}

	/** Submit waits for the route: an order sent as soon as it is enabled costs the reference price. */
	@Test
	public void submitWaitsForTheRoute() {
		login("13900001202");
		// Copies the session into MainActivity's statics, which the call-car screen reads.
		MainActivity.tokenKey = MyApplication.tokenKey;
		MainActivity.customerid = MyApplication.customerId;
		Activity icc = host.open(new Intent(app, ImmediatelyCallCarActivity.class).putExtra("locationLatPoint", 28.1946)
				.putExtra("locationLngPoint", 113.0128).putExtra("locationAddress", "长沙火车站"));
		Activity asa = click(icc, R.id.endpoint);
		((EditText) view(asa, R.id.edittext_point_search)).setText("五一广场");
		ListView pois = view(asa, R.id.list_poiitem);
		await("POI results", () -> pois.getAdapter() != null && pois.getCount() > 0);
		pois.performItemClick(null, 0, 0);
		host.follow();
		Button submit = view(icc, R.id.btn_submit);
		// Runs the main looper one task at a time, at most 20, so the click below lands the moment
		// submit becomes enabled.
		for (int i = 0; i < 20 && !submit.isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Kept so the await can tell a new order from the one before.
		Order before = backend.lastOrder();
		submit.performClick();
		await("the order and the reference price", () -> backend.lastOrder() != before && view(icc, R.id.layout_reference_price).getVisibility() == View.VISIBLE);
		// The fare sent must equal the shown reference price.
		assertEquals(Double.parseDouble(text(icc, R.id.reference_price)), backend.lastOrder().fare, 1e-9);
	}

	/** At 10:25 the earliest reservation is today 11:30; at 23:05 it is tomorrow 00:10. */
	@Test
	public void timePickerHoldsTheEarliestSlot() {
		clockAt(10, 25);
		Activity icc = host.open(new Intent(app, ImmediatelyCallCarActivity.class).putExtra("orderType", 1));
		Activity tp = click(icc, R.id.starttime);
		((WheelView) view(tp, R.id.hourwheel)).setCurrentItem(15);
		((WheelView) view(tp, R.id.minutewheel)).setCurrentItem(0);
		((WheelView) view(tp, R.id.hourwheel)).setCurrentItem(11);
		// Hour 15 then minute 0 then hour 11 leaves 11:00, before the earliest slot at 10:25. The
		// picker must hold 11:30.
		click(tp, R.id.btn_sure);
		assertEquals("今天 11时30分", text(icc, R.id.starttime));
		// Day 1, hour 5, minute 0, then back to day 0 leaves today 05:00. That too must come back
		// as 11:30.
		tp = click(icc, R.id.starttime);
		((WheelView) view(tp, R.id.daywheel)).setCurrentItem(1);
		((WheelView) view(tp, R.id.hourwheel)).setCurrentItem(5);
		((WheelView) view(tp, R.id.minutewheel)).setCurrentItem(0);
		((WheelView) view(tp, R.id.daywheel)).setCurrentItem(0);
		click(tp, R.id.btn_sure);
		assertEquals("今天 11时30分", text(icc, R.id.starttime));
		clockAt(23, 5);
		// At 23:05 no slot is left today, so the untouched picker gives tomorrow 00:10.
		click(click(icc, R.id.starttime), R.id.btn_sure);
		assertEquals("明天 00时10分", text(icc, R.id.starttime));
	}

	@Test
	public void theOrderStagesTakeTheirTimeAndBackFreesThePickupPoint() {
		Activity main = host.open(new Intent(app, MainActivity.class));
		await("the first fix and its address", () -> view(main, R.id.btn_position).isEnabled()
				&& text(main, R.id.map_popupwindow_address).endsWith("附近"));
		// Reopening the map with flag 0 runs the order stages on the same activity.
		host.open(new Intent(app, MainActivity.class).putExtra("flag", 0));
		await("the driver", () -> view(main, R.id.layout_map_popupwindow_ordersuccess).isShown());
		long driverShown = System.currentTimeMillis();
		await("travelling", () -> view(main, R.id.layout_map_popupwindow_travelingorder).isShown());
		// Wall-clock time must pass at least 9000 ms between the driver panel and the travelling
		// panel.
		assertTrue("the driver stage lasts its ten ticks", System.currentTimeMillis() - driverShown >= 9000);
		host.back();
		// 11000 of host time after Back is longer than a stage, so a late stage would have opened
		// its screen by now.
		host.run(11000);
		assertSame("no order screen after Back", main, host.top());

		// a far point asks once and, confirmed, shows its own address
		MapView map = view(main, R.id.activity_map);
		// A point away from the fix is expected to ask for confirmation.
		map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(28.1826, 112.9430)));
		await("the prompt", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await("the far point's address", () -> text(main, R.id.map_popupwindow_address).equals("麓山南路2号湖南大学附近"));
		host.run(2000);
		// 2000 more of host time must open no second prompt.
		assertSame(prompt, ShadowDialog.getLatestDialog());
	}

	@Test
	public void withoutAFixNothingLocatesAndAClosedMapStopsTicking() {
		System.setProperty("standin.location", "none");
		try {
			Activity main = host.open(new Intent(app, MainActivity.class));
			host.run(1000);
			// Without a fix the position button stays disabled.
			assertFalse(view(main, R.id.btn_position).isEnabled());
			host.open(new Intent(app, MainActivity.class).putExtra("flag", 0));
			await("dispatching", () -> view(main, R.id.layout_map_popupwindow_sendorder).isShown());
			// the system closes the map
			main.finish();
			host.follow();
			host.run(100);
			// The order panel text is taken after the close. Twelve more seconds of running must
			// leave it unchanged, so the closed map's timer has stopped.
			String waited = text(main, R.id.map_popupwindow_order);
			host.runUntil(() -> false, 12000);
			assertEquals(waited, text(main, R.id.map_popupwindow_order));
		} finally {
			// Cleared in finally, so later tests get location fixes again.
			System.clearProperty("standin.location");
		}
	}
}
