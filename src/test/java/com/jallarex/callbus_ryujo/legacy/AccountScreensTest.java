/*
 * Walks the account menu by tapping through it, the way a user would: the grid's cells, the
 * account rows and their address sub-screens, and the wallet. click and cell tap a view or grid
 * cell, let the host start whatever intent followed, and return the new top activity. assertSame
 * checks show which taps stay on or return to an earlier screen, so the steps depend on the order
 * they run in.
 */
package com.jallarex.callbus_ryujo.legacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.GridView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.menu.AccountMsgActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.AddpendCompanyAddressActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.AddpendHomeAddressActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.CommonAddressActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.ModifyNameActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.MyWalletActivity;
import com.jallarex.callbus_ryujo.control.activity.menu.OrderRentalPlatformActivity;
import com.jallarex.callbus_ryujo.control.activity.order.OrderManagementActivity1;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The account menu: its grid, the account rows with their sub-screens, and the wallet. */
public class AccountScreensTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private Activity click(Activity on, int id) {
		view(on, id).performClick();
		host.follow();
		return host.top();
	}

	/**
	 * Clicks the grid at that position with a null view and the position as id.
	 */
	private Activity cell(Activity orp, int position) {
		GridView grid = view(orp, R.id.orderRental_gridview);
		grid.performItemClick(null, position, position);
		host.follow();
		return host.top();
	}

	@Test
	public void menuGridAccountRowsAndWalletOpenTheirScreens() {
		config();
		Activity orp = host.open(new Intent(app, OrderRentalPlatformActivity.class));
		// The grid's cell texts, one per line, in cell order.
		assertEquals("账户信息\n我的行程\n消息中心\n关于我们\n", shownText(view(orp, R.id.orderRental_gridview)));
		// Cell 2 opens nothing: the same activity stays on top, with a toast instead.
		assertSame(orp, cell(orp, 2));
		assertEquals("敬请期待", toast());
		Activity orders = cell(orp, 1);
		assertEquals(OrderManagementActivity1.class, orders.getClass());
		// Back leaves the orders screen, so the menu is on top again for cell 0.
		host.back();

		Activity account = cell(orp, 0);
		assertEquals(AccountMsgActivity.class, account.getClass());
		Activity name = click(account, R.id.accoutMsg_picker4);
		assertEquals(ModifyNameActivity.class, name.getClass());
		// Confirming the name returns to an account screen: again, used for the rest of the chain.
		Activity again = click(name, R.id.modifyName_confirm);
		assertEquals(AccountMsgActivity.class, again.getClass());
		Activity common = click(again, R.id.accoutMsg_picker5);
		assertEquals(CommonAddressActivity.class, common.getClass());
		assertEquals("清除地址", text(common, R.id.btn_right));
		assertEquals(AddpendHomeAddressActivity.class, click(common, R.id.commmonAdd_picker1).getClass());
		// Each save button returns to the same address list instance.
		assertSame(common, click(host.top(), R.id.addHome_btn));
		assertEquals(AddpendCompanyAddressActivity.class, click(common, R.id.commmonAdd_picker2).getClass());
		assertSame(common, click(host.top(), R.id.addCom_btn));
		assertSame(again, click(common, R.id.btn_back));
		// Submitting the account screen leads back to the menu.
		assertEquals(OrderRentalPlatformActivity.class, click(again, R.id.accoutMsg_submitBtn).getClass());

		Activity wallet = host.open(new Intent(app, MyWalletActivity.class));
		assertSame(wallet, click(wallet, R.id.myWallet_picker3));
		assertEquals("敬请期待", toast());
		Activity menu = click(wallet, R.id.myWallet_btn);
		assertEquals(OrderRentalPlatformActivity.class, menu.getClass());
		// The menu's button returns to the wallet that opened it.
		assertSame(wallet, click(menu, R.id.orderPlat_btn));
	}
}
