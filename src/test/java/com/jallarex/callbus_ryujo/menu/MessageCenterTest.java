/*
 * Tests the paged message screen built on RefreshListView. The first page holds 10 rows. Scrolling
 * to the bottom and going idle loads three more. A pull-down refresh reloads the first page. A
 * refresh whose request cannot connect hides the header spinner and shows a connection-error
 * toast.
 */
package com.jallarex.callbus_ryujo.menu;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMessageCenterActivity2;
import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.RefreshListView;
import com.jallarex.callbus_ryujo.model.MessageModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MessageCenterTest extends AppTestBase {
	private Application app;

	@Before
	public void app() {
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * The adapter counts the header and footer, so waiting for 10 messages means waiting for 12
	 * rows.
	 */
	private void awaitRows(RefreshListView lv, int rows) {
		// the header and the footer of the refresh list are rows too
		await(rows + " messages", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows + 2);
	}

	@Test
	public void showsThePagesOfMessagesAndARefreshShowsTheNewList() {
		config();
		host.open(new Intent(app, MenuMessageCenterActivity2.class));
		RefreshListView lv = view(host.top(), R.id.lvMessage);
		awaitRows(lv, 10);
		// Position 1 is the first message, because position 0 is the header.
		assertEquals("元旦出行提示", ((MessageModel) lv.getAdapter().getItem(1)).getTitle());
		lv.setSelection(lv.getCount() - 1);
		host.run(200);
		// The idle scroll state is reported by hand after selecting the last row; this call is
		// what starts loading the next page.
		lv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		awaitRows(lv, 13);
		lv.setSelection(0);
		host.run(200);
		long t = SystemClock.uptimeMillis();
		// A pull-down gesture: down near the top, a 590-pixel downward move, then up at the same
		// spot.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
		awaitRows(lv, 10);

		// a refresh lost to the network closes its spinner
		MyApplication.COMMON_BASEURL = "http://127.0.0.1:9/lxCarServer/lx/common/exec";
		t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 600, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
		// The spinner must show right after release and be gone once the failure toast appears.
		assertEquals(View.VISIBLE, lv.findViewById(R.id.pb_listview_header_progress).getVisibility());
		await("the failure", () -> app.getString(R.string.common_service_connection_error).equals(toast()));
		assertEquals(View.GONE, lv.findViewById(R.id.pb_listview_header_progress).getVisibility());
	}
}
