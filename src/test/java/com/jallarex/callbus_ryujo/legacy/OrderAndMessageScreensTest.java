/*
 * Drives three screens through the host and backend helpers of AppTestBase. It covers the order
 * management list's grouped rows and how a child row leads to the order detail screen. It checks
 * the cost details screen's total and line count against an order booked through the customer
 * endpoint. It also covers a message row that slides open on a leftward drag and is removed by its
 * delete control. Each test opens its activity with an explicit intent, waits for asynchronous
 * loads with await, and reads views by id.
 */
package com.jallarex.callbus_ryujo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMessageCenterActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderCostDetailsActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderManagementActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderMessageActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customdeletelistview.ListViewCompat;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Order;

/** OrderManagementActivity's sample list, OrderCostDetailsActivity's bill and MenuMessageCenterActivity's slide-to-delete rows. */
public class OrderAndMessageScreensTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void orderManagementGroupsTheSampleOrdersAndOpensAFinishedOne() {
		Activity a = host.open(new Intent(app, OrderManagementActivity.class));
		ExpandableListView list = view(a, R.id.orderMent_listView);
		// getCount on an ExpandableListView counts only the flat rows that are visible, so 7 means
		// the group headers plus the children of the groups that are expanded.
		assertEquals(7, list.getCount());
		assertTrue(shownText(list).startsWith("未完成\n10月27日\n10:00\n80元\n待付款\n"));
		// performItemClick takes a flat position, so child 1 of group 1 is packed and then
		// converted before the click; host.follow then starts the activity the click asked for.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
		host.follow();
		assertEquals(OrderMessageActivity.class, host.top().getClass());
	}

	@Test
	public void costDetailsShowsTheBillOfTheOrder() {
		login("13900000021");
		// The booking is posted as raw JSON carrying the logged-in customer's id and token, so the
		// backend stores an order that lastOrder can return.
		post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10003,\"requestMethod\":5,\"paraObject\":{\"customerId\":" + MyApplication.customerId
				+ ",\"tokenKey\":\"" + MyApplication.tokenKey + "\",\"redundancyObj1\":{\"startCityId\":1,\"endCityId\":4,\"customerTotal\":2,"
				+ "\"startLatitude\":28.2,\"startLongitude\":112.9,\"referenceDate\":\"2026-12-01 10:00:00\"},\"redundancyObj2\":[{\"businessId\":1}]}}");
		Order o = backend.lastOrder();
		backend.accept(o.id);
		// The extra fee is added before the screen opens, so both the total and the line count
		// must already include it when the bill loads.
		backend.addFee(o.id, 5, "过路费");
		Activity a = host.open(new Intent(app, OrderCostDetailsActivity.class).putExtra("orderId", o.id));
		// The bill arrives asynchronously; comparing before the text view is filled would read an
		// empty string.
		await("bill", () -> !text(a, R.id.tvTotalCost).isEmpty());
		// The screen shows the total as a float, so a total of 85 would read "85.0"; the
		// expectation casts the same way.
		assertEquals(String.valueOf((float) o.total()), text(a, R.id.tvTotalCost));
		assertEquals(o.billLines().size(), ((ListView) view(a, R.id.lvCostDetail)).getCount());
	}

	@Test
	public void messageRowSlidesOpenAndIsDeleted() {
		config();
		Activity a = host.open(new Intent(app, MenuMessageCenterActivity.class));
		ListViewCompat list = view(a, R.id.lvMessage);
		await("messages", () -> list.getCount() == 10);
		// Running the clock lets the list lay out its rows, so getChildAt(0) returns a row with a
		// real height.
		host.run(100);
		View row = list.getChildAt(0);
		// Dragging at half the row's height keeps every event inside the first row.
		swipe(list, row.getHeight() / 2);
		// A positive horizontal scroll means the row has slid left to uncover its delete holder.
		assertTrue(row.getScrollX() > 0);
		row.findViewById(R.id.holder).performClick();
		host.run(100);
		assertEquals(9, list.getCount());
		// After the delete, the list holds one row fewer and the former second message has moved
		// to the top.
		assertTrue(shownText(list.getChildAt(0)).startsWith("长沙—岳阳线路加开班次"));
	}

	/**
	 * Sends a down at x 600, moves to 500 and then 200, and lifts at 200, all straight to the
	 * list's onTouchEvent, which makes a 400-pixel leftward drag with one event time. Each event
	 * is recycled after delivery because MotionEvent.obtain takes events from a shared pool.
	 */
	private static void swipe(ListView list, int y) {
		long t = SystemClock.uptimeMillis();
		int[][] steps = {{MotionEvent.ACTION_DOWN, 600}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
		for (int[] s : steps) {
			MotionEvent e = MotionEvent.obtain(t, t, s[0], s[1], y, 0);
			list.onTouchEvent(e);
			e.recycle();
		}
	}
}
