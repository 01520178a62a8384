package com.jallarex.callbus_ryujo.citycar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxi;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiFinish;
import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Order;


public class I9ShotsTmpTest extends AppTestBase {
	static void shot(View decor, String name) throws Exception {
		decor = decor.getRootView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		decor.draw(c);
		try (FileOutputStream out = new FileOutputStream("/tmp/i9-shots/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void shots() throws Exception {
		new java.io.File("/tmp/i9-shots").mkdirs();
		host.launch();
		await("tabs", () -> host.top() instanceof MainTabActivity);
		login("13800000077");
		MainTabActivity tabs = (MainTabActivity) host.top();
		tabs.findViewById(R.id.rbCityCar).performClick();
		host.run(3000);
		shot(tabs.getWindow().getDecorView(), "1-tab");
		tabs.getLocalActivityManager().getActivity("MainTabCityCarActivity").findViewById(R.id.btnSubmit).performClick();
		await("wait", () -> host.top() instanceof ActivityCityCarCallTaxiSuccess);
		Activity wait = host.top();
		await("socket", () -> backend.online("13800000077"));
		host.runUntil(() -> false, 12000);
		shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "2-waitdialog");
		Order o = backend.lastOrder();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnCancle).performClick();
		host.run(2000);
		Dialog d = ShadowDialog.getLatestDialog();
		shot(d.getWindow().getDecorView(), "3-cancel");
		d.dismiss();
		backend.accept(o.id);
		backend.moveDriver(o.id, 28.2293, 112.9398);
		host.runUntil(() -> wait.findViewById(R.id.tv_infowindow) != null, 60000);
		host.run(500);
		shot(wait.getWindow().getDecorView(), "4-driver");
		backend.board(o.id);
		host.run(2000);
		backend.done(o.id);
		await("finish", () -> host.top() instanceof ActivityCityCarCallTaxiFinish);
		shot(host.top().getWindow().getDecorView(), "5-finish");
		host.top().findViewById(R.id.btnPingjia).performClick();
		host.follow();
		host.run(3000);
		Activity pa = host.top();
		((android.widget.RatingBar) pa.findViewById(R.id.rbScore)).setRating(4);
		((android.widget.EditText) pa.findViewById(R.id.etAppraiseContent)).setText("很好");
		pa.findViewById(R.id.btnSubmit).performClick();
		host.run(3000);
		shot(pa.getWindow().getDecorView(), "5b-appraise");
		System.out.println("APPRAISE " + backend.order(o.id).appraisalScore + " " + backend.order(o.id).appraisalText + " " + backend.order(o.id).status + " top " + host.top());
		RuntimeEnvironment.getApplication().startActivity(new Intent(RuntimeEnvironment.getApplication(), ActivityCityCarCallTaxi.class)
				.putExtra("orderId", 5L).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.follow();
		host.runUntil(() -> false, 8000);
		shot(host.top().getWindow().getDecorView(), "6-calltaxi");
	}
}
