package com.jallarex.callbus_ryujo.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.order.*;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TmpI8ShotsTest extends OrderPayTest {
	private void shot(Activity a, String name) throws Exception {
		host.run(1500);
		View d = a.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, d.getWidth()), Math.max(1, d.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		c.drawColor(Color.WHITE);
		d.draw(c);
		try (FileOutputStream out = new FileOutputStream("/tmp/i8/screens/" + name + ".png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SHOT " + name + " " + shownText(d).replace('\n', '|'));
	}

	private void clear() {
		for (java.io.File base : new java.io.File[] {RuntimeEnvironment.getApplication().getExternalCacheDir(), RuntimeEnvironment.getApplication().getCacheDir()}) {
			java.io.File[] fs = base == null ? null : new java.io.File(base, "imageCache").listFiles();
			if (fs != null) for (java.io.File f : fs) f.delete();
		}
	}

	private Activity go(Class<? extends Activity> c, Intent i) {
		RuntimeEnvironment.getApplication().startActivity(i.setClass(RuntimeEnvironment.getApplication(), c).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.follow();
		return host.top();
	}

	@Test
	public void shots() throws Exception {
		java.lang.reflect.Method m = OrderPayTest.class.getDeclaredMethod("finishedTrip", String.class);
		m.setAccessible(true);
		long id = (Long) m.invoke(this, "13900009999");
		Activity pay = go(OrderIntercityCarPayActivity.class, new Intent().putExtra("flag", 0).putExtra("orderId", id));
		host.runUntil(() -> ((android.widget.TextView) pay.findViewById(R.id.tvTotalCost)).length() > 0, 30000);
		if (((android.widget.TextView) pay.findViewById(R.id.tvTotalCost)).length() == 0) {
			System.out.println("STUCK idle=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle() + " next=" + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime() + " now=" + android.os.SystemClock.uptimeMillis());
			for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) { System.out.println("THREAD " + e.getKey().getName() + " " + e.getKey().getState()); for (StackTraceElement x : e.getValue()) System.out.println("    " + x); }
		}
		shot(pay, "pay");
		pay.findViewById(R.id.btnPay).performClick();
		host.run(300);
		shot(pay, "pay-unpaid");
		pay.findViewById(R.id.cbOrderWx).performClick();
		pay.findViewById(R.id.btnPay).performClick();
		host.follow();
		shot(host.top(), "wx-result");
		clear();
		host.top().findViewById(R.id.btnSure).performClick();
		host.follow();
		backend.driverPaid(id);
		host.runUntil(() -> host.top() instanceof PaySuccessActivity, 20000);
		Activity su = host.top();
		host.runUntil(() -> ((android.widget.TextView) su.findViewById(R.id.tvPayTotalCost)).length() > 0, 20000);
		shot(host.top(), "pay-success");
		clear();
		host.top().findViewById(R.id.btnAppraise).performClick();
		host.follow();
		Activity ap = host.top();
		host.runUntil(() -> ((android.widget.TextView) ap.findViewById(R.id.tvDriverName)).length() > 0, 20000);
		shot(host.top(), "appraise");
		clear();
		host.top().findViewById(R.id.tvComplain).performClick();
		host.follow();
		Activity fe = host.top();
		host.runUntil(() -> ((android.widget.TextView) fe.findViewById(R.id.tvDriverName)).length() > 0, 20000);
		shot(host.top(), "fees");
		clear();
		Activity c = go(OrderComplainActivity.class, new Intent().putExtra("orderId", id));
		host.runUntil(() -> ((android.widget.ListView) c.findViewById(R.id.lvComplainOption)).getChildCount() > 0, 20000);
		shot(c, "complain");
	}
}
