/*
 * Tests the intercity tab hosted in MainTabActivity. openTab launches the app and waits for the
 * located start city. choose and pickDate go through CityChoiceActivity and DataSelectActivity,
 * each waiting until MainTabActivity is back on top before the next step reads the tab's fields.
 * tab() resolves the tab's current activity through the tab host. Option rows are built from the
 * adapter with getView rather than taken from the list's children, so names() and callCar read
 * them without layout.
 */
package com.jallarex.callbus_ryujo.intercity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.addressselect.ADInfoDetailActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.CityChoiceActivity;
import com.jallarex.callbus_ryujo.control.activity.addressselect.DataSelectActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabBusCarActivity;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabIntercityCarActivity3;
import com.jallarex.callbus_ryujo.control.activity.main.WelcomeActivity;
import com.jallarex.callbus_ryujo.control.adapter.LongDistanceSchemeAdapter;
import com.jallarex.callbus_ryujo.model.ADInfoModel;
import com.jallarex.callbus_ryujo.model.CityModel;
import com.jallarex.callbus_ryujo.model.SchemeModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The intercity tab: trip options between two cities, the choosers behind it and the banner. */
public class IntercitySearchTest extends AppTestBase {

	@Test
	public void chosenCitiesListOptionsAndCarOptionOpensBooking() {
		login("13800000061");
		openTab();
		choose(R.id.etEndingpoint, "株洲市");
		awaitSchemes();
		assertEquals("城际拼车\n城际包车\n城际大巴\n", names());
		// Swapping the cities reloads the options, so the await runs again before the swapped
		// fields are read.
		tab().findViewById(R.id.ivChangeCity).performClick();
		awaitSchemes();
		assertEquals("株洲市", text(tab(), R.id.etStartingpoint));
		assertEquals("长沙市", text(tab(), R.id.etEndingpoint));
		// Row 0 is 城际拼车, as names() showed; it opens booking with both cities and today's date.
		callCar(0);
		await("booking", () -> host.top() instanceof MainTabIntercityCarActivity3);
		Intent i = host.top().getIntent();
		assertEquals("株洲市", ((CityModel) i.getSerializableExtra("startCityModel")).getName());
		assertEquals("长沙市", ((CityModel) i.getSerializableExtra("endCityModel")).getName());
		assertEquals(day(0), i.getStringExtra("startTime"));
	}

	@Test
	public void chooserSortsByPinyinLettersAndSearchesNameAndPinyin() {
		// No launch happens here, so config() is called directly before the tab host is opened.
		config();
		// the tab loads the cities itself when the splash screen has none; a tap waits for them
		WelcomeActivity.sStartCityList = new ArrayList<CityModel>();
		WelcomeActivity.adImageInfos = new ArrayList<ADInfoModel>();
		Application app = RuntimeEnvironment.getApplication();
		host.open(new Intent(app, MainTabActivity.class));
		tab().findViewById(R.id.etEndingpoint).performClick();
		await("chooser", () -> host.top() instanceof CityChoiceActivity);
		ListView lv = view(host.top(), R.id.lvCity);
		// Cities are grouped by the first pinyin letter, and the letter shows only on a group's
		// first row: 长沙市 follows 常德市 under C without its own C.
		assertEquals("C常德市 长沙市 H衡阳市 X湘潭市 Y岳阳市 Z株洲市 ", rows(lv));
		search("changsha");
		assertEquals("C长沙市 ", rows(lv));
		// Initials match as well as full pinyin.
		search("cs");
		assertEquals("C长沙市 ", rows(lv));
		search("湘");
		assertEquals("X湘潭市 ", rows(lv));
		search("");
		// Row 0, 常德市, is closed and the chooser stays open; row 2 is 衡阳市.
		lv.performItemClick(null, 0, 0);
		assertEquals("该城市暂未开通", toast());
		assertTrue(host.top() instanceof CityChoiceActivity);
		lv.performItemClick(null, 2, 2);
		await("tab", () -> host.top() instanceof MainTabActivity);
		assertEquals("衡阳市", text(tab(), R.id.etEndingpoint));
		// chosen before the location came: the start field was left empty, so nothing was asked
		host.run(1500);
		assertEquals("长沙市", text(tab(), R.id.etStartingpoint));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void carOptionOnlyWithinThreeDaysBusOptionAnyDay() {
		login("13800000062");
		openTab();
		// Three days ahead is beyond the car option's limit but not the bus option's; row 2 is the
		// bus option.
		pickDate(3);
		choose(R.id.etEndingpoint, "株洲市");
		awaitSchemes();
		callCar(0);
		host.run(500);
		assertEquals("出发时间只允许三天内", toast());
		assertTrue(host.top() instanceof MainTabActivity);
		callCar(2);
		await("bus page", () -> host.top() instanceof MainTabBusCarActivity);
		assertEquals(day(3), host.top().getIntent().getStringExtra("startTime"));
	}

	@Test
	public void choosersHandBackThroughTabHost() {
		openTab();
		pickDate(1);
		assertEquals(day(1), text(tab(), R.id.etStartingtime));
		tab().findViewById(R.id.etStartingpoint).performClick();
		await("chooser", () -> host.top() instanceof CityChoiceActivity);
		// Backing out of the chooser keeps the located start city.
		host.back();
		await("tab", () -> host.top() instanceof MainTabActivity);
		assertEquals("长沙市", text(tab(), R.id.etStartingpoint));
		// Changing the start city clears the end city and drops the options adapter, so no options
		// for the old pair remain.
		choose(R.id.etStartingpoint, "湘潭市");
		assertEquals("湘潭市", text(tab(), R.id.etStartingpoint));
		assertEquals("", text(tab(), R.id.etEndingpoint));
		assertNull(((ListView) view(tab(), R.id.lvScheme)).getAdapter());
		choose(R.id.etEndingpoint, "长沙市");
		awaitSchemes();
		assertEquals("城际拼车\n城际包车\n城际大巴\n", names());
	}

	/** A remark with nothing after its comma, and a longer list than the adapter was made with. */
	@Test
	public void optionRowsTakeAnyRemarkAndALongerList() {
		Gson g = new Gson();
		// The remark's comma has nothing after it, yet the row must still build, with the second
		// remark field empty.
		SchemeModel s = g.fromJson("{\"type\":1,\"name\":\"城际拼车\",\"remark\":\"人均32元起,\"}", SchemeModel.class);
		LongDistanceSchemeAdapter adapter = new LongDistanceSchemeAdapter(RuntimeEnvironment.getApplication(), new ArrayList<SchemeModel>());
		// Two rows go to an adapter made with none; getView(1) proves it serves the updated list.
		adapter.updateListView(Arrays.asList(s, s), new CityModel(), new CityModel(), day(0));
		View row = adapter.getView(1, null, null);
		assertEquals("人均32元起", ((TextView) row.findViewById(R.id.tvRemark1)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.tvRemark2)).getText().toString());
	}

	@Test
	public void bannerTapOpensAdPage() {
		openTab();
		assertEquals(View.GONE, view(tab(), R.id.ivADInfo).getVisibility());
		ViewPager pager = view(tab(), R.id.viewPager);
		// The pager has two more pages than banners, and page 2 maps to banner 1, as the URL check
		// below shows; three banners give five pages.
		assertEquals(WelcomeActivity.adImageInfos.size() + 2, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		pager.getChildAt(0).performClick();
		host.follow();
		assertTrue(host.top() instanceof ADInfoDetailActivity);
		assertEquals(WelcomeActivity.adImageInfos.get(1).getWebUrl(), host.top().getIntent().getStringExtra("adInfoUrl"));
	}

	private Activity tab() {
		return ((MainTabActivity) host.top()).getLocalActivityManager().getCurrentActivity();
	}

	private void openTab() {
		host.launch();
		// Waits for both the tab host and the located start city, since the helpers read and
		// change the start field.
		await("located start city", () -> host.top() instanceof MainTabActivity && text(tab(), R.id.etStartingpoint).equals("长沙市"));
	}

	private void choose(int field, String city) {
		tab().findViewById(field).performClick();
		await("chooser", () -> host.top() instanceof CityChoiceActivity);
		ListView lv = view(host.top(), R.id.lvCity);
		// Clicks the row whose name matches, then waits for the return to the tab.
		for (int i = 0; i < lv.getCount(); i++) {
			if (((CityModel) lv.getItemAtPosition(i)).getName().equals(city)) {
				lv.performItemClick(null, i, i);
			}
		}
		await("tab", () -> host.top() instanceof MainTabActivity);
	}

	private void pickDate(int days) {
		tab().findViewById(R.id.etStartingtime).performClick();
		await("date chooser", () -> host.top() instanceof DataSelectActivity);
		Calendar c = Calendar.getInstance();
		int month = c.get(Calendar.MONTH);
		c.add(Calendar.DAY_OF_MONTH, days);
		// Adding the days can cross into the next month, and then the chooser is turned one month
		// forward first.
		if (c.get(Calendar.MONTH) != month) {
			host.top().findViewById(R.id.iv_right).performClick();
		}
		GridView grid = view(host.top(), R.id.monthDateView);
		// Cells from position 7 on are compared with the target day number: 3 days from the 30th
		// of a 31-day month gives 2, found after the month turn.
		for (int i = 7; i < grid.getCount(); i++) {
			if (String.valueOf(c.get(Calendar.DAY_OF_MONTH)).equals(grid.getItemAtPosition(i))) {
				grid.performItemClick(null, i, i);
			}
		}
		await("tab", () -> host.top() instanceof MainTabActivity);
	}

	private void search(String key) {
		((TextView) view(host.top(), R.id.etCityName)).setText(key);
	}

	private void awaitSchemes() {
		ListView lv = view(tab(), R.id.lvScheme);
		await("options", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
	}

	private View row(int i) {
		ListView lv = view(tab(), R.id.lvScheme);
		// Builds a fresh row from the adapter, so clicks reach that row's own listeners without
		// any layout.
		return lv.getAdapter().getView(i, null, lv);
	}

	private String names() {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < ((ListView) view(tab(), R.id.lvScheme)).getAdapter().getCount(); i++) {
			s.append(((TextView) row(i).findViewById(R.id.tvSchemeName)).getText()).append('\n');
		}
		return s.toString();
	}

	private void callCar(int i) {
		row(i).findViewById(R.id.tvCallCar).performClick();
		host.follow();
	}

	/** Each row's catalog letter where one is shown, then its city. */
	private static String rows(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			TextView catalog = (TextView) row.findViewById(R.id.catalog);
			s.append(catalog.getVisibility() == View.VISIBLE ? catalog.getText() : "")
					.append(((TextView) row.findViewById(R.id.tvCityName)).getText()).append(' ');
		}
		return s.toString();
	}

	/**
	 * Formats today plus days as yyyy-MM-dd, the form the tab field and the booking intents carry.
	 */
	private static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
