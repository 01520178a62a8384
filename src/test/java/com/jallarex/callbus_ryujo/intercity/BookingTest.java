/*
 * Exercises the intercity booking screen, MainTabIntercityCarActivity3. openBooking logs in and
 * reads the city list from the backend with a direct request. It then opens the screen for two of
 * those cities and, when a location fix is expected, waits until the vehicle strip is laid out.
 * Each helper drives one chooser (end-city popup, time picker, pickup search) and returns with the
 * booking screen back in charge, so tests combine them before submitting and then read the order
 * the backend stored. A location system property turns the fix off and must be cleared in finally,
 * or later bookings would stay unlocated.
 */
package com.jallarex.callbus_ryujo.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarAddressSelectActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarTimePickerActivity2;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabIntercityCarActivity3;
import com.jallarex.callbus_ryujo.control.activity.map.MapActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.wheel.WheelView;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.ResultValueObject;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Order;

/** Booking an intercity ride on MainTabIntercityCarActivity3, as the trip option opens it. */
public class BookingTest extends AppTestBase {
	/**
	 * Context for the test intents and for the shadow that records popup windows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** Cities 1 长沙市, 2 株洲市, 3 湘潭市 ... from the stand-in's 300013 list; waits for the vehicle types unless no fix comes. */
	private Activity openBooking(int start, int end, boolean located) {
		login("13800000071");
		Gson g = new Gson();
		// Posts the city-list request straight to the common base URL. resultObj1 is written back
		// to JSON and read again with a TypeToken so its elements become CityModel objects.
		ResultValueObject r = g.fromJson(post(MyApplication.COMMON_BASEURL, "{\"requestClass\":30001,\"requestMethod\":3,\"paraObject\":{\"redundancy1\":2}}"),
				ResultValueObject.class);
		List<CityModel> cities = g.fromJson(g.toJson(r.getResultObj1()), new TypeToken<List<CityModel>>() {}.getType());
		// start and end are 1-based positions in that list; openBooking(1, 2, …) takes entries 0
		// and 1 and starts today.
		host.open(new Intent(app, MainTabIntercityCarActivity3.class).putExtra("startCityModel", cities.get(start - 1))
				.putExtra("endCityModel", cities.get(end - 1)).putExtra("startTime", Tools.getShortStringDate()));
		Activity v3 = host.top();
		if (located) {
			await("vehicle types", () -> vehicles(v3) != null);
		} else {
			// Without a fix the vehicle strip may never appear, so the screen only gets a fixed
			// 2000 of run time.
			host.run(2000);
		}
		return v3;
	}

	/**
	 * Yields the horizontal vehicle strip of the first business row, or null while the list has no
	 * children; openBooking and locationStartsAgainOnResume poll it until it is non-null.
	 */
	private static LinearLayout vehicles(Activity v3) {
		ListView lv = view(v3, R.id.lvBusiness);
		return lv.getChildCount() == 0 ? null : (LinearLayout) lv.getChildAt(0).findViewById(R.id.llHscrollView);
	}

	private void pickVehicle(Activity v3, int index) {
		// Lets the strip lay out its children before one is picked by index.
		host.run(100);
		vehicles(v3).getChildAt(index).findViewById(R.id.check).performClick();
	}

	private void chooseEndCity(Activity v3, int position) {
		view(v3, R.id.etEndingpoint).performClick();
		host.run(1000);
		// The field is tapped twice with a pause between; the list clicked below is the content of
		// the latest popup after the second tap.
		view(v3, R.id.etEndingpoint).performClick();
		ListView cities = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		cities.performItemClick(null, position, position);
		host.run(1000);
	}

	/**
	 * day, hour and minute are wheel positions, not values: as timePickerReturnsTheChosenSlot
	 * shows, positions (1, 9, 3) give 09时30分. The picker's result intent is returned so tests can
	 * read orderTime and orderDataTime.
	 */
	private Intent pickTime(Activity v3, int day, int hour, int minute) {
		view(v3, R.id.etStartingtime).performClick();
		host.follow();
		Activity picker = host.top();
		assertTrue(picker instanceof IntercitycarTimePickerActivity2);
		((WheelView) view(picker, R.id.daywheel)).setCurrentItem(day);
		((WheelView) view(picker, R.id.hourwheel)).setCurrentItem(hour);
		((WheelView) view(picker, R.id.minutewheel)).setCurrentItem(minute);
		view(picker, R.id.btnSure).performClick();
		host.run(200);
		return shadowOf(picker).getResultIntent();
	}

	private void searchPickup(Activity v3, String keyword) {
		view(v3, R.id.etStartingpoint).performClick();
		host.follow();
		Activity search = host.top();
		assertTrue(search instanceof IntercitycarAddressSelectActivity);
		((EditText) view(search, R.id.etPointSearch)).setText(keyword);
		// Search results arrive after a delay, so row 0 is clicked only after run(500).
		host.run(500);
		((ListView) view(search, R.id.lvPoiItem)).performItemClick(null, 0, 0);
		host.run(1000);
	}

	@Test
	public void bookOpensTheTrip() {
		Activity v3 = openBooking(1, 2, true);
		String time = pickTime(v3, 1, 9, 3).getStringExtra("orderDataTime");
		searchPickup(v3, "火车站");
		chooseEndCity(v3, 1);
		// Two adds from the default single passenger give the three checked in customerNum.
		view(v3, R.id.btnAdd).performClick();
		view(v3, R.id.btnAdd).performClick();
		pickVehicle(v3, 0);
		view(v3, R.id.btnSubmit).performClick();
		await("trip screen", () -> host.top() instanceof IntercityCarDetailsActivity);
		Order o = backend.lastOrder();
		assertEquals(time, o.startDate);
		assertEquals("长沙火车站", o.startAddress);
		assertEquals(28.1946, o.startLat, 1e-6);
		assertEquals(1, o.startCityId);
		// End-city popup position 1 is the city with id 3, as this check shows.
		assertEquals(3, o.endCityId);
		assertEquals(3, o.customerNum);
		assertEquals(1, o.businessId);
		assertEquals(o.id, host.top().getIntent().getLongExtra("orderId", -1));
	}

	@Test
	public void submitChecksStartThenVehicle() {
		// With no fix the pickup stays empty, so the first submit check reports the missing
		// detailed start. finally clears the property so the second booking below is located.
		System.setProperty("standin.location", "none");
		try {
			Activity unlocated = openBooking(1, 2, false);
			view(unlocated, R.id.btnSubmit).performClick();
			assertEquals("请选择详细的出发地点", toast());
		} finally {
			System.clearProperty("standin.location");
		}
		// located in 长沙市 while the trip starts in 株洲市: the pickup is emptied
		Order before = backend.lastOrder();
		Activity v3 = openBooking(2, 1, true);
		view(v3, R.id.btnSubmit).performClick();
		assertEquals("请选择出发地点", toast());
		searchPickup(v3, "株洲站");
		assertEquals("株洲站", text(v3, R.id.etStartingpoint));
		view(v3, R.id.btnSubmit).performClick();
		// With a pickup set, the next check is the vehicle, which this test never picks.
		assertEquals("请选择车型", toast());
		host.run(1000);
		// None of the three refusals may send an order to the backend.
		assertSame(before, backend.lastOrder());
	}

	@Test
	public void locationStartsAgainOnResume() {
		System.setProperty("standin.location", "none");
		Activity v3;
		try {
			v3 = openBooking(1, 2, false);
			// Paused while no fix comes and resumed after the property is cleared, the screen must
			// ask for location again for the vehicle strip to load.
			host.stack.get(host.stack.size() - 1).controller.pause();
		} finally {
			System.clearProperty("standin.location");
		}
		host.stack.get(host.stack.size() - 1).controller.resume();
		await("vehicle types", () -> vehicles(v3) != null);
	}

	@Test
	public void passengersStayWithinTheSeats() {
		Activity v3 = openBooking(1, 2, true);
		// Subtracting at one passenger keeps it at one, and eight adds from one stop at six.
		view(v3, R.id.btnSub).performClick();
		assertEquals("1", text(v3, R.id.etPeopleNumber));
		for (int i = 0; i < 8; i++) {
			view(v3, R.id.btnAdd).performClick();
		}
		assertEquals("6", text(v3, R.id.etPeopleNumber));
		// an emptied field counts as one passenger
		((TextView) view(v3, R.id.etPeopleNumber)).setText("");
		view(v3, R.id.btnAdd).performClick();
		// Adding to an emptied field counts from one, giving 2.
		assertEquals("2", text(v3, R.id.etPeopleNumber));
	}

	@Test
	public void costFollowsVehicleAndPassengers() {
		Activity v3 = openBooking(1, 2, true);
		view(v3, R.id.btnAdd).performClick();
		pickVehicle(v3, 0);
		// Two passengers on the first vehicle: 32.0 per seat × 2 = 64.0.
		assertEquals("64.0元", text(v3, R.id.tvTotalCost));
		assertEquals("32.0元 × 2人", text(v3, R.id.tvTotalCostDetail));
		pickVehicle(v3, 1);
		assertEquals("141.0元", text(v3, R.id.tvTotalCost));
	}

	@Test
	public void closedEndCityIsRefused() {
		Activity v3 = openBooking(1, 2, true);
		// Position 4 is a city the backend lists as closed; the refusal leaves the end field on
		// 株洲市 with no dialog open.
		chooseEndCity(v3, 4);
		assertEquals("该城市暂未开通", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("株洲市", text(v3, R.id.etEndingpoint));
	}

	@Test
	public void timePickerReturnsTheChosenSlot() throws Exception {
		Activity v3 = openBooking(1, 2, true);
		Intent later = pickTime(v3, 1, 9, 3);
		String day = later.getStringExtra("orderTime").split(" ")[0];
		// The day label picks the expected date: 明天 means tomorrow, any other label the day after.
		String date = day.equals("明天") ? Tools.getTomorrowDate() : Tools.getDayAfterOfTomorrow();
		assertEquals(day + " 09时30分", later.getStringExtra("orderTime"));
		assertEquals(date + " 09:30:00", later.getStringExtra("orderDataTime"));
		assertEquals(date + " 09:30:00", text(v3, R.id.etStartingtime));
		// the earliest slot of the first day is the floor
		String first = pickTime(v3, 0, 0, 0).getStringExtra("orderDataTime");
		// Every wheel at position zero gives the earliest allowed slot, which must lie after the
		// current time.
		assertTrue(first, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(first).after(new Date()));
	}

	/** At 10:25 the first day's earliest slot is 11:30; at 23:05 it is tomorrow's 00:10. */
	@Test
	public void timePickerHoldsTheEarliestSlot() {
		clockAt(10, 25);
		Activity picker = host.open(new Intent(app, IntercitycarTimePickerActivity2.class));
		assertEquals("11:30 11:30", turnBelowTheEarliestSlot(picker, 8));
		clockAt(23, 5);
		picker = host.open(new Intent(app, IntercitycarTimePickerActivity2.class));
		view(picker, R.id.btnSure).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("明天 00时10分 " + Tools.getTomorrowDate() + " 00:10:00", result.getStringExtra("orderTime") + " " + result.getStringExtra("orderDataTime"));
	}

	/** The start city can be switched in the address screen, and a search that finds nothing leaves the rows shown. */
	@Test
	public void addressScreenSwitchesCityAndKeepsItsRows() {
		// A two-city list is passed in, so popup position 1 is 株洲市.
		CityModel changsha = new Gson().fromJson("{\"id\":\"1\",\"name\":\"长沙市\"}", CityModel.class);
		CityModel zhuzhou = new Gson().fromJson("{\"id\":\"2\",\"name\":\"株洲市\"}", CityModel.class);
		Activity search = host.open(new Intent(app, IntercitycarAddressSelectActivity.class).putExtra("startCityId", "1")
				.putExtra("cityName", "长沙市").putExtra("startCityList", new ArrayList<CityModel>(Arrays.asList(changsha, zhuzhou))));
		view(search, R.id.lvCitySearch).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 1, 1);
		assertEquals("株洲市", text(search, R.id.tvCitySearch));
		((EditText) view(search, R.id.etPointSearch)).setText("株洲站");
		host.run(500);
		((EditText) view(search, R.id.etPointSearch)).setText("无此地点");
		host.run(500);
		assertEquals("没有搜索到相关数据", toast());
		((ListView) view(search, R.id.lvPoiItem)).performItemClick(null, 0, 0);
		Intent result = shadowOf(search).getResultIntent();
		// The three result extras are joined so the address and the switched city's id and name
		// are compared at once.
		assertEquals("株洲站 2 株洲市", result.getStringExtra("moveAddress") + " " + result.getStringExtra("startCityId") + " " + result.getStringExtra("startCityName"));
	}

	@Test
	public void mapPicksThePointInTheCity() {
		Activity v3 = openBooking(1, 2, true);
		view(v3, R.id.btnMap).performClick();
		host.run(1000);
		Activity map = host.top();
		assertTrue(map instanceof MapActivity);
		MapView mv = view(map, R.id.mapView);
		// This point lies outside 长沙市, so the screen shows the out-of-range text and hides the
		// confirm button.
		mv.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(27.8280, 113.1460)));
		host.run(500);
		assertEquals("您当前选点已超出“长沙市”范围", text(map, R.id.tvMapLocation));
		assertFalse(view(map, R.id.btnSure).isShown());
		// Back inside the city the button returns; confirming goes back to the booking screen with
		// the address of that point as the pickup.
		mv.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(28.1826, 112.9430)));
		host.run(500);
		view(map, R.id.btnSure).performClick();
		host.run(1000);
		assertSame(v3, host.top());
		assertEquals("麓山南路2号湖南大学", text(v3, R.id.etStartingpoint));
	}
}
