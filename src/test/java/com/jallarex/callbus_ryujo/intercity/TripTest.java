package com.jallarex.callbus_ryujo.intercity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import standin.backend.Order;

public class TripTest extends AppTestBase {
	private Activity open(String phone) {
		login(phone);
		String reply = post(MyApplication.CUSTOMER_BASEURL, "{\"requestClass\":10003,\"requestMethod\":5,\"paraObject\":{\"customerId\":" + MyApplication.customerId
				+ ",\"tokenKey\":\"" + MyApplication.tokenKey + "\",\"redundancyObj1\":{\"startCityId\":1,\"endCityId\":2,\"customerTotal\":2,\"startLatitude\":28.1946,"
				+ "\"startLongitude\":113.0125,\"startAddress\":\"长沙火车站\",\"referenceDate\":\"2030-01-01 09:30:00\"},\"redundancyObj2\":[{\"businessId\":1}]}}");
		System.out.println("ORDER " + reply);
		Application app = RuntimeEnvironment.getApplication();
		app.startActivity(new Intent(app, IntercityCarDetailsActivity.class).putExtra("orderId", backend.lastOrder().id).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.follow();
		Activity icd = host.top();
		await("socket", () -> backend.online(phone));
		host.run(1000);
		return icd;
	}

	@Test
	public void explore() {
		Activity icd = open("13800000072");
		Order o = backend.lastOrder();
		System.out.println("ICD " + shownText(icd.getWindow().getDecorView()));
		backend.accept(o.id);
		host.run(2000);
		System.out.println("ACCEPT " + toast() + shownText(icd.getWindow().getDecorView()));
		backend.depart(o.id);
		host.run(2000);
		System.out.println("DEPART " + toast() + shownText(icd.getWindow().getDecorView()));
		ListView lv = view(icd, R.id.lvDetails);
		System.out.println("ROWS " + lv.getCount() + " children " + lv.getChildCount());
		lv.getChildAt(0).findViewById(R.id.ivStatusIcon).performClick();
		host.run(3000);
		Activity map = host.top();
		System.out.println("MAP " + map + " " + shownText(map.getWindow().getDecorView()));
		host.back();
		host.run(500);
		System.out.println("TOP " + host.top());
		map.finish();
		host.run(500);
		lv.getChildAt(1).findViewById(R.id.ivStatusIcon).performClick();
		host.run(500);
		System.out.println("OUT " + host.outside);
		backend.board(o.id);
		host.run(2000);
		backend.addFee(o.id, 5, "高速费");
		host.run(2000);
		System.out.println("FEE " + toast() + shownText(icd.getWindow().getDecorView()));
		lv = view(icd, R.id.lvDetails);
		lv.getChildAt(0).findViewById(R.id.ivStatusIcon).performClick();
		host.run(3000);
		Activity om = host.top();
		System.out.println("OM " + om + " " + shownText(om.getWindow().getDecorView()));
		om.finish();
		host.run(500);
		backend.done(o.id);
		host.run(3000);
		PopupWindow pw = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		System.out.println("DONE " + pw + " " + (pw == null ? "" : pw.isShowing() + shownText(pw.getContentView())));
		pw.getContentView().findViewById(R.id.btnPay).performClick();
		host.run(3000);
		System.out.println("PAY " + host.top() + shownText(host.top().getWindow().getDecorView()));
	}
}
