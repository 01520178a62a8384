/*
 * Books intercity trips through both versions of MainTabIntercityCarActivity and checks the time
 * picker and the charter screen. Each booking follows a set order: the start-up chain loads the
 * end cities with a progress dialog, chooseFirstEndCity picks the first city, businessRow waits
 * for the business types, pickTime fills the start time from the picker, and assertOrderShown
 * submits and checks the order on the backend. The other tests break that chain in one place: an
 * early or emptied passenger count, a failed request or a closed city, or a pause before the first
 * fix.
 */
package com.jallarex.callbus_ryujo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.IntercitycarTimePickerActivity;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarCharteredActivity;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabIntercityCarActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabIntercityCarActivity2;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.TimeAllowanceModel;
import com.jallarex.callbus_ryujo.utils.Tools;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Order;
import start.Host;

/** MainTabIntercityCarActivity opened from an Intent, its second version, the time picker and the charter screen. */
public class EarlierIntercityScreensTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void firstVersionBooksACarpoolWithATimeAllowance() {
		login("13900000012");
		host.open(new Intent(app, MainTabIntercityCarActivity.class));
		Activity v1 = host.top();
		chooseFirstEndCity(v1);
		assertEquals("株洲市", text(v1, R.id.etEndingpoint));
		// Ticks the first business type before the time is chosen.
		businessRow(v1).findViewById(R.id.check).performClick();
		pickTime(v1, true);
		assertOrderShown(v1, 1);
		// Choosing an allowance sends its id, "1" here, with the order.
		assertEquals("1", backend.lastOrder().allowId);
	}

	@Test
	public void secondVersionBooksACharter() {
		login("13900000013");
		host.open(new Intent(app, MainTabIntercityCarActivity2.class));
		Activity v2 = host.top();
		chooseFirstEndCity(v2);
		// The charter box appears only once an end city is chosen.
		await("charter box", () -> view(v2, R.id.llCarchartered).getVisibility() == View.VISIBLE);
		view(v2, R.id.cbCarchartered).performClick();
		pickTime(v2, false);
		// The charter is sent as business id 3, and the carpool above as id 1.
		assertOrderShown(v2, 3);
	}

	/** The passenger count typed before the business types load, then emptied: both versions go on. */
	@Test
	public void passengerCountTypedEarlyOrEmptied() {
		config();
		// Both versions must handle the same input the same way.
		for (Class<?> version : new Class<?>[] {MainTabIntercityCarActivity.class, MainTabIntercityCarActivity2.class}) {
			host.open(new Intent(app, version));
			Activity a = host.top();
			await("end cities", () -> !ShadowDialog.getLatestDialog().isShowing());
			TextView people = view(a, R.id.etPeopleNumber);
			people.setText("3");
			// The count is typed and then emptied before the business types load.
			people.setText("");
			// A tap on minus while the field is empty must not stop the chain below.
			view(a, R.id.btnSub).performClick();
			chooseFirstEndCity(a);
			businessRow(a);
			view(a, R.id.btnAdd).performClick();
			// After the empty field and the minus tap, one plus must show 2.
			assertEquals("2", people.getText().toString());
		}
	}

	/** A failed request and a closed destination each stop the chain, and close its progress. */
	@Test
	public void loadingClosesWhenAStepStops() {
		String customer = MyApplication.CUSTOMER_BASEURL;
		// The customer URL is redirected to an address expected to refuse connections, so the very
		// first request of the chain fails.
		MyApplication.CUSTOMER_BASEURL = "http://127.0.0.1:9/lxCarServer/lx/customer/exec";
		try {
			host.open(new Intent(app, MainTabIntercityCarActivity.class));
			await("failure", () -> "连接服务器失败，请稍后重试".equals(toast()));
			// The progress dialog must be closed after the failure.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Restored in finally, so the later part and later tests use the real URL even if the
			// await times out.
			MyApplication.CUSTOMER_BASEURL = customer;
		}
		config();
		host.open(new Intent(app, MainTabIntercityCarActivity2.class));
		Activity v2 = host.top();
		await("end cities", () -> !ShadowDialog.getLatestDialog().isShowing());
		view(v2, R.id.etEndingpoint).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 4, 4);
		// Row 4 of the end-city list is a city not yet open. Picking it toasts and closes the
		// dialog.
		assertEquals("该城市暂未开通", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Paused before the first fix: location starts again on resume, and the loading chain runs. */
	@Test
	public void locationStartsAgainOnResume() {
		for (Class<?> version : new Class<?>[] {MainTabIntercityCarActivity.class, MainTabIntercityCarActivity2.class}) {
			// The standin.location property set to none keeps a location fix away while the screen
			// opens and pauses.
			System.setProperty("standin.location", "none");
			Host.Screen screen;
			try {
				host.open(new Intent(app, version));
				host.run(500);
				// The newest screen on the host's stack, whose controller drives the lifecycle.
				screen = host.stack.get(host.stack.size() - 1);
				screen.controller.pause();
			} finally {
				// The property is cleared before resume, so a fix can arrive once location starts
				// again.
				System.clearProperty("standin.location");
			}
			screen.controller.resume();
			// A start address ending in 附近 shows that a fix came in and its address was looked up.
			await("start address", () -> text(screen.activity, R.id.etStartingpoint).endsWith("附近"));
		}
	}

	@Test
	public void charteredScreenShowsItsTripAndGoesBack() {
		CityModel from = new Gson().fromJson("{\"id\":\"1\",\"name\":\"长沙市\"}", CityModel.class);
		CityModel to = new Gson().fromJson("{\"id\":\"4\",\"name\":\"岳阳市\"}", CityModel.class);
		host.open(new Intent(app, IntercityCarCharteredActivity.class)
				.putExtra("startCityModel", from).putExtra("endCityModel", to).putExtra("startTime", "2026-12-01"));
		Activity a = host.top();
		assertEquals("长沙市 岳阳市 2026-12-01", text(a, R.id.etStartingpoint) + " " + text(a, R.id.etEndingpoint) + " " + text(a, R.id.etStartingtime));
		view(a, R.id.btnBack).performClick();
		host.follow();
		// Back finishes the charter screen, and nothing is left beneath it.
		assertTrue(host.stack.isEmpty());
	}

	/** At 10:25 the first day's earliest slot is 11:30; at 23:05 it is tomorrow's 00:10, any time (id 0) unless an allowance is chosen. */
	@Test
	public void timePickerHoldsTheEarliestSlot() {
		// One allowance is set on the static list that the picker reads.
		MainTabActivity.timeAllowanceList = new Gson().fromJson("[{\"id\":\"1\",\"name\":\"前后30分钟\",\"time\":\"30\"}]",
				new TypeToken<List<TimeAllowanceModel>>() {}.getType());
		clockAt(10, 25);
		Activity picker = host.open(new Intent(app, IntercitycarTimePickerActivity.class));
		assertEquals("11:30 11:30", turnBelowTheEarliestSlot(picker, 11));
		clockAt(23, 5);
		picker = host.open(new Intent(app, IntercitycarTimePickerActivity.class));
		// At 23:05 the picker is confirmed untouched, so the defaults are what it returns.
		view(picker, R.id.btnSure).performClick();
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals("明天 00时10分 " + Tools.getTomorrowDate() + " 00:10:00 任意时间 0", result.getStringExtra("orderTime") + " "
				+ result.getStringExtra("orderDataTime") + " " + result.getStringExtra("orderTimePoorType") + " " + result.getStringExtra("orderTimePoorId"));
	}

	/** The start-up chain ends with the end cities loaded, and its progress closed; a tap then lists them. */
	private void chooseFirstEndCity(Activity a) {
		// The progress dialog closing marks the end of the start-up chain. The end-city field is
		// only tapped after that.
		await("end cities", () -> !ShadowDialog.getLatestDialog().isShowing());
		view(a, R.id.etEndingpoint).performClick();
		((ListView) shadowOf(app).getLatestPopupWindow().getContentView()).performItemClick(null, 0, 0);
	}

	private View businessRow(Activity a) {
		ListView list = view(a, R.id.lvBusiness);
		// A header on the business list means the business types have loaded.
		await("business types", () -> list.getHeaderViewsCount() > 0);
		// Row 0 is built through the adapter, not read from the laid-out children.
		return list.getAdapter().getView(0, null, list);
	}

	/** Opens the time picker from the start time field and confirms it; the choice comes back to the field. */
	private void pickTime(Activity a, boolean allowance) {
		view(a, R.id.etStartingtime).performClick();
		// The picker is started from the field. This waits until it is on top.
		await("time picker", () -> host.top() instanceof IntercitycarTimePickerActivity);
		if (allowance) {
			// rbTimePoor turns on the time allowance.
			view(host.top(), R.id.rbTimePoor).performClick();
		}
		view(host.top(), R.id.btnSure).performClick();
		// The field fills in only once the picker's result has come back.
		await("start time", () -> !text(a, R.id.etStartingtime).isEmpty());
	}

	private void assertOrderShown(Activity a, int businessId) {
		view(a, R.id.btnSubmit).performClick();
		await("order details", () -> host.top() instanceof IntercityCarDetailsActivity);
		Order o = backend.lastOrder();
		// The details screen opens on the id of the order just created.
		assertEquals(o.id, host.top().getIntent().getLongExtra("orderId", -1));
		assertEquals(businessId, o.businessId);
		// End city 2 is the first end city, the one chooseFirstEndCity picks.
		assertEquals(2L, o.endCityId);
	}
}
