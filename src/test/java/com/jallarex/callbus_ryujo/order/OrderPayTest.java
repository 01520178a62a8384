/*
 * Tests the intercity payment path from end to end. finishedTrip logs in, books a two-passenger
 * trip and moves the backend order through accept, depart, board, a 12-unit fee and done.
 * openPayFromTrip fetches the bill and opens the pay screen with it as extras, while other tests
 * pass only flag and orderId so the screen loads its own data. PayTask.setNextResultStatus sets
 * what the next Alipay call answers; the first click without it ends with the cancel message. The
 * tests cover pay results, the driver-paid notice, rating, complaints, fee details and the choice
 * between Alipay and WeChat.
 */
package com.jallarex.callbus_ryujo.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.order.OrderComplainActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderIntercityCarPayActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderMessageActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PayAppraiseActivity;
import com.jallarex.callbus_ryujo.control.activity.order.PaySuccessActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.model.BillingDetailModel;
import com.jallarex.callbus_ryujo.model.BillingInformationModel;
import com.jallarex.callbus_ryujo.model.PayAlipayModel;
import com.jallarex.callbus_ryujo.model.PayWeChatModel;
import com.jallarex.callbus_ryujo.wxapi.WXPayEntryActivity;

import java.io.Serializable;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Order;

/** Paying for an intercity trip, the payment result, rating, complaining and the fee details. */
public class OrderPayTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	/** An intercity trip of two passengers, booked as the app books it and driven by the stand-in's driver to 待付款. */
	private long finishedTrip(String phone) {
		login(phone);
		JsonObject p = who();
		// Gson's fromJson reads leniently, so unquoted keys and single-quoted strings parse; the
		// booking carries two passengers, which the pay screen later shows.
		p.add("redundancyObj1", new Gson().fromJson("{type:1,startCityId:1,endCityId:2,customerTotal:2,startLongitude:112.9388,startLatitude:28.2283,"
				+ "startAddress:'五一广场',referenceDate:'2030-01-01 09:00:00'}", JsonObject.class));
		p.add("redundancyObj2", new Gson().fromJson("[{businessId:1}]", JsonArray.class));
		send(10003, 5, p);
		long id = backend.lastOrder().id;
		backend.accept(id);
		backend.depart(id);
		backend.board(id);
		backend.addFee(id, 12, "高速费");
		backend.done(id);
		return id;
	}

	/**
	 * Builds the identity fields that every customer request carries, taken from the logged-in
	 * application state.
	 */
	private static JsonObject who() {
		JsonObject p = new JsonObject();
		p.addProperty("customerId", MyApplication.customerId);
		p.addProperty("tokenKey", MyApplication.tokenKey);
		return p;
	}

	/**
	 * Wraps the parameters in the request envelope, posts them to the customer endpoint and parses
	 * the reply.
	 */
	private static JsonObject send(int requestClass, int requestMethod, JsonObject p) {
		return new Gson().fromJson(post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":" + requestClass + ",\"requestMethod\":" + requestMethod
				+ ",\"paraObject\":" + p + "}"), JsonObject.class);
	}

	private Activity open(Class<? extends Activity> screen, Intent extras) {
		// setClass targets the given intent itself, and the check fails if another activity, such
		// as a login screen, opened instead.
		Activity opened = host.open(extras.setClass(app, screen));
		assertEquals(screen, opened.getClass());
		return opened;
	}

	/** The pay screen as the trip screen opens it after the bill popup: flag 1 and the bill's parts from 100041. */
	private Activity openPayFromTrip(long id) {
		JsonObject p = who();
		p.addProperty("redundancy1", id);
		JsonObject bill = send(10004, 1, p);
		Gson g = new Gson();
		// resultObj1 to resultObj4 of the bill reply become the four extras; the detail list is
		// decoded as an ArrayList so it can be passed as Serializable.
		return open(OrderIntercityCarPayActivity.class, new Intent().putExtra("flag", 1).putExtra("orderId", id)
				.putExtra("billingInformationModel", g.fromJson(bill.get("resultObj1"), BillingInformationModel.class))
				.putExtra("billingDetailList", (Serializable) g.fromJson(bill.get("resultObj2"), new TypeToken<ArrayList<BillingDetailModel>>() {}.getType()))
				.putExtra("payAlipayModel", g.fromJson(bill.get("resultObj3"), PayAlipayModel.class))
				.putExtra("payWeChatModel", g.fromJson(bill.get("resultObj4"), PayWeChatModel.class)));
	}

	/**
	 * Resolves the string resource first, so the wait compares the toast against the text the
	 * screen shows.
	 */
	private void awaitToast(int message) {
		String text = app.getString(message);
		await("toast " + text, () -> text.equals(toast()));
	}

	@Test
	public void payEndsUnpaidThenAPaidAnswerReachesTheSuccessScreen() {
		long id = finishedTrip("13900000801");
		Order o = backend.order(id);
		Activity pay = openPayFromTrip(id);
		host.run(500);
		// The total follows the same float formatting, for example 合计：85.0元, and the two booked
		// passengers appear as 我有2人.
		assertEquals("合计：" + (float) o.total() + "元", text(pay, R.id.tvTotalCost));
		assertEquals("我有2人", text(pay, R.id.tvPeopleNumber));
		ListView lines = view(pay, R.id.mlvOrderCostDetails);
		assertEquals(o.billLines().size(), lines.getCount());

		view(pay, R.id.btnPay).performClick();
		awaitToast(R.string.payCancel);
		// After a cancel, the pay button is enabled again and the pay screen stays on top.
		assertTrue(view(pay, R.id.btnPay).isEnabled());
		assertEquals(OrderIntercityCarPayActivity.class, host.top().getClass());

		// Status 9000 is followed by the success screen, the pay screen finishing, and the same
		// total on the new screen.
		PayTask.setNextResultStatus("9000");
		view(pay, R.id.btnPay).performClick();
		await("success screen", () -> host.top() instanceof PaySuccessActivity);
		assertTrue(pay.isFinishing());
		assertEquals(String.valueOf((float) o.total()), text(host.top(), R.id.tvPayTotalCost));
	}

	@Test
	public void driverPaysAndTheSuccessScreenFetchesTheBill() {
		long id = finishedTrip("13900000802");
		// With flag 0 and no bill extras, the screen requests the bill itself, so the test waits
		// until the total label is filled.
		Activity pay = open(OrderIntercityCarPayActivity.class, new Intent().putExtra("flag", 0).putExtra("orderId", id));
		await("bill", () -> text(pay, R.id.tvTotalCost).startsWith("合计"));
		// The socket wait comes before driverPaid, so a live client is connected when the backend
		// marks the order paid.
		await("socket", () -> backend.online("13900000802"));
		backend.driverPaid(id);
		await("success screen", () -> host.top() instanceof PaySuccessActivity);
		Activity success = host.top();
		await("bill shown", () -> text(success, R.id.tvPayTotalCost).equals(String.valueOf((float) backend.order(id).total())));
		assertFalse(text(success, R.id.tvDriverName).isEmpty());

		view(success, R.id.btnAppraise).performClick();
		host.follow();
		assertEquals(PayAppraiseActivity.class, host.top().getClass());
		// The appraise screen opened from the success screen is given flag 1.
		assertEquals(1, host.top().getIntent().getIntExtra("flag", -1));
	}

	@Test
	public void ratingReachesTheBackendAndFailuresStayOnScreen() {
		long id = finishedTrip("13900000803");
		Activity rate = open(PayAppraiseActivity.class, new Intent().putExtra("flag", 0).putExtra("orderId", id));
		// Submit becomes enabled only after the driver's data loads; while the order is unpaid the
		// submit is refused with a message, and half a second later the screen has still not
		// finished.
		await("driver", () -> view(rate, R.id.btnSubmit).isEnabled());
		((RatingBar) view(rate, R.id.rbScore)).setRating(4);
		((EditText) view(rate, R.id.etAppraiseContent)).setText("准时，车很干净");
		// still 待付款: the stand-in refuses, and the screen says so and stays
		view(rate, R.id.btnSubmit).performClick();
		await("refusal", () -> "该订单当前不能评价".equals(toast()));
		host.run(500);
		assertFalse(rate.isFinishing());

		backend.driverPaid(id);
		view(rate, R.id.btnSubmit).performClick();
		await("rated", rate::isFinishing);
		Order o = backend.order(id);
		// A delta of 0 requires the exact score that was submitted.
		assertEquals(4f, o.appraisalScore, 0);
		assertEquals("准时，车很干净", o.appraisalText);
	}

	@Test
	public void complaintNeedsAnOptionAndReachesTheBackend() {
		long id = finishedTrip("13900000804");
		backend.driverPaid(id);
		Activity complain = open(OrderComplainActivity.class, new Intent().putExtra("orderId", id));
		ListView options = view(complain, R.id.lvComplainOption);
		// Both the adapter count and the child count must reach 5, so that getChildAt(2) returns a
		// laid-out row.
		await("options", () -> options.getCount() == 5 && options.getChildCount() == 5);
		((EditText) view(complain, R.id.etComplainSuggest)).setText("多收了钱");
		view(complain, R.id.btnSubmit).performClick();
		await("refusal", () -> "请选择投诉类型".equals(toast()));
		// Submitting with no option chosen sends nothing, so the backend has no complaint title.
		assertNull(backend.order(id).complaintTitleId);

		// Choosing the third option makes the backend record the id that this option carries,
		// together with the typed cause.
		options.getChildAt(2).findViewById(R.id.rgComplain).performClick();
		host.run(200);
		view(complain, R.id.btnSubmit).performClick();
		await("sent", complain::isFinishing);
		assertEquals("23", backend.order(id).complaintTitleId);
		assertEquals("多收了钱", backend.order(id).complaintCause);
	}

	@Test
	public void feeDetailsListTheCosts() {
		long id = finishedTrip("13900000805");
		backend.driverPaid(id);
		Activity rate = open(PayAppraiseActivity.class, new Intent().putExtra("flag", 0).putExtra("orderId", id));
		assertEquals("费用详情", text(rate, R.id.tvComplain));
		view(rate, R.id.tvComplain).performClick();
		host.follow();
		Activity fees = host.top();
		assertEquals(OrderMessageActivity.class, fees.getClass());
		ListView lines = view(fees, R.id.mlvOrderCostDetails);
		// One child view per bill line, so the 12-unit fee added in finishedTrip is among the
		// rows.
		await("lines", () -> lines.getChildCount() == backend.order(id).billLines().size());
		assertTrue(shownText(lines).contains("高速费\n12.0"));
		// A driver-paid order shows 司机代付 as its pay type.
		assertEquals("司机代付", text(fees, R.id.tvPayType));
		assertEquals("合计：" + (float) backend.order(id).total() + "元", text(fees, R.id.tvTotalCost));
	}

	@Test
	public void payStatusesGiveTheirMessages() {
		long id = finishedTrip("13900000806");
		Activity pay = openPayFromTrip(id);
		// Each status is paired with a string resource name resolved through getIdentifier; the
		// loop waits for the button to be enabled again before the next click, or that click would
		// find it disabled.
		String[][] cases = {{"8000", "payHandle"}, {"6002", "payNetWorkError"}, {"4000", "payFaild"}};
		for (String[] c : cases) {
			PayTask.setNextResultStatus(c[0]);
			view(pay, R.id.btnPay).performClick();
			awaitToast(app.getResources().getIdentifier(c[1], "string", app.getPackageName()));
			await("pay enabled again", () -> view(pay, R.id.btnPay).isEnabled());
		}
		assertEquals(OrderIntercityCarPayActivity.class, host.top().getClass());
	}

	@Test
	public void payMethodIsOneOfTheTwoAndWeChatAnswersThroughItsResultScreen() {
		long id = finishedTrip("13900000807");
		Activity pay = openPayFromTrip(id);
		// The two boxes act as a pair: choosing WeChat clears Alipay, and clicking the chosen box
		// again leaves it checked.
		CheckBox alipay = view(pay, R.id.cbOrderAlipay), wx = view(pay, R.id.cbOrderWx);
		wx.performClick();
		assertTrue(wx.isChecked());
		assertFalse(alipay.isChecked());
		wx.performClick();
		assertTrue("one method stays chosen", wx.isChecked());

		// Paying with WeChat opens WXPayEntryActivity, which shows a cancel result; its confirm
		// button returns to the pay screen with the cancel toast, and the order's status is
		// checked as 4.
		view(pay, R.id.btnPay).performClick();
		host.follow();
		Activity result = host.top();
		assertEquals(WXPayEntryActivity.class, result.getClass());
		assertEquals("您取消了支付", text(result, R.id.payResult));
		view(result, R.id.btnSure).performClick();
		awaitToast(R.string.payCancel);
		assertEquals(OrderIntercityCarPayActivity.class, host.top().getClass());
		assertEquals(4, backend.order(id).status);
	}
}
