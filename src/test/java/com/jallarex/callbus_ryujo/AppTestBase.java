package com.jallarex.callbus_ryujo;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.activity.main.WelcomeActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.wheel.WheelView;
import com.jallarex.callbus_ryujo.model.OrderingStatuModel;
import com.jallarex.callbus_ryujo.utils.CacheActivity;
import com.jallarex.callbus_ryujo.utils.HttpUtil;
import com.jallarex.callbus_ryujo.utils.service.SocketService;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.backend.Backend;
import start.Host;

/**
 * The app as the start runs it: the backend stand-in on this machine, MyApplication pointed at it,
 * and the start's Host following the screens. The app keeps its state in statics, which outlive a
 * test, so each test begins logged out and without the config.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {
	protected static Backend backend;
	protected Host host;
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void startApp() {
		if (backend == null) {
			backend = Backend.start("127.0.0.1", 0, 0);
		}
		MyApplication.HTTP_BASEURL = backend.execUrl();
		MyApplication.is_Login = false;
		MyApplication.customerId = null;
		MyApplication.tokenKey = null;
		MyApplication.phone_num = null;
		MyApplication.identifyingcode = null;
		MyApplication.android_phoneID = "test-device";
		MyApplication.getConfigureParametersIsSuccess = false;
		MyApplication.webviewList.clear();
		MyApplication.orderingStatuModel = new OrderingStatuModel();
		MyApplication.payActivity = 0;
		MyApplication.wxPayResult = -1;
		MyApplication.wxPaySource = 0;
		MyApplication.host = "";
		MyApplication.port = "";
		WelcomeActivity.isJumpToLogin = false;
		MainTabActivity.isExit = false;
		MainTabActivity.timeAllowanceList = null;
		CacheActivity.activityList.clear();
		// a connect still under way when the last test stopped the socket leaves its channel open
		SocketService.stopSocket();
		host = new Host();
	}

	@After
	public void stopSocket() {
		SocketService.stopSocket();
		TimeZone.setDefault(zone);
	}

	/**
	 * Makes the local time of day about HH:MM for the rest of the test: the clock the app reads
	 * (Calendar, its dates) turns with the default time zone, which the test's end restores.
	 */
	protected static void clockAt(int hour, int minute) {
		long day = 24 * 3600000L, offset = Math.floorMod((hour * 60 + minute) * 60000L - System.currentTimeMillis(), day);
		TimeZone.setDefault(new SimpleTimeZone((int) (offset > day / 2 ? offset - day : offset), "clockAt"));
	}

	/**
	 * Turns a time picker's wheels below the first day's earliest slot as a user would: from 15:00
	 * the hour down to HOUR, then 05:00 on the next day and back to the first. Returns the time shown
	 * after each turn, "H:M0" (hour and minute slot).
	 */
	protected static String turnBelowTheEarliestSlot(Activity picker, int hour) {
		WheelView day = view(picker, R.id.daywheel), hours = view(picker, R.id.hourwheel), minute = view(picker, R.id.minutewheel);
		hours.setCurrentItem(15);
		minute.setCurrentItem(0);
		hours.setCurrentItem(hour);
		String afterHour = hours.getCurrentItem() + ":" + minute.getCurrentItem() + "0";
		day.setCurrentItem(1);
		hours.setCurrentItem(5);
		minute.setCurrentItem(0);
		day.setCurrentItem(0);
		return afterHour + " " + hours.getCurrentItem() + ":" + minute.getCurrentItem() + "0";
	}

	/** Runs the app until the condition holds, failing after 20 s of the app's time and 30 s of real time. */
	protected void await(String what, BooleanSupplier condition) {
		long realEnd = System.currentTimeMillis() + 30000;
		boolean held = host.runUntil(condition, 20000);
		while (!held && System.currentTimeMillis() < realEnd) {
			held = host.runUntil(condition, 1000);
		}
		assertTrue("timed out waiting for " + what, held);
	}

	/** The config list, loaded by the app's own request, as the start loads it. */
	protected void config() {
		HttpUtil.getConfigureParameters(RuntimeEnvironment.getApplication());
		await("config", () -> MyApplication.getConfigureParametersIsSuccess && !MyApplication.CUSTOMER_BASEURL.isEmpty());
	}

	/** Logs in as the app does with a stored phone and code: the code comes from the stand-in. */
	protected void login(String phone) {
		if (!MyApplication.getConfigureParametersIsSuccess) {
			config();
		}
		post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10002,\"requestMethod\":1,\"paraObject\":{\"redundancyStr1\":\"" + phone + "\"}}");
		MyApplication.phone_num = phone;
		MyApplication.identifyingcode = backend.smsCode(phone);
		HttpUtil.loginIdentify(RuntimeEnvironment.getApplication());
		await("login", () -> MyApplication.is_Login);
	}

	/** A request as another client of the backend would send it (the SMS code request of a login). */
	protected static String post(String url, String json) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			try (OutputStream out = c.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = c.getInputStream()) {
				return new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@SuppressWarnings("unchecked")
	protected static <T extends View> T view(Activity activity, int id) {
		return (T) activity.findViewById(id);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Every text shown in the view tree, one per line. */
	protected static String shownText(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
