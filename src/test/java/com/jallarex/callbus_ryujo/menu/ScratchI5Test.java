package com.jallarex.callbus_ryujo.menu;

import android.app.Application;
import android.content.Intent;
import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.menu.MenuMessageCenterActivity2;
import com.jallarex.callbus_ryujo.customview.customrefreshlistView.RefreshListView;
import java.util.Map;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ScratchI5Test extends AppTestBase {
	private final Application app0 = RuntimeEnvironment.getApplication();
	private Application app;
	@Test
	public void t() throws Exception {
		app = RuntimeEnvironment.getApplication(); System.out.println("SAME " + (app0 == app) + " " + app0 + " " + app + " " + android.os.Looper.getMainLooper().getThread() + " " + Thread.currentThread());
		config();
		app.startActivity(new Intent(app, MenuMessageCenterActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.follow();
		RefreshListView lv = view(host.top(), R.id.lvMessage);
		long t0 = System.currentTimeMillis(); int i = 0; for (; i < 1000 && lv.getAdapter() == null; i++) { host.step(); } System.out.println("STEPS " + i + " ms " + (System.currentTimeMillis() - t0));
		System.out.println("ADAPTER " + lv.getAdapter() + " " + (lv.getAdapter() == null ? -1 : lv.getAdapter().getCount()));
		java.lang.reflect.Field f = com.jallarex.callbus_ryujo.utils.HttpUtil.class.getDeclaredField("mClient"); f.setAccessible(true);
		Object c = f.get(null);
		java.lang.reflect.Field rm = c.getClass().getDeclaredField("requestMap"); rm.setAccessible(true);
		Map<?, ?> m = (Map<?, ?>) rm.get(c);
		for (Map.Entry<?, ?> e : m.entrySet()) for (Object h : (java.util.List<?>) e.getValue()) {
			com.loopj.android.http.RequestHandle rh = (com.loopj.android.http.RequestHandle) h;
			System.out.println("REQ " + e.getKey() + " finished=" + rh.isFinished() + " cancelled=" + rh.isCancelled());
		}
		java.lang.reflect.Field tp = c.getClass().getDeclaredField("threadPool"); tp.setAccessible(true);
		System.out.println("POOL " + tp.get(c));
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StringBuilder b = new StringBuilder();
			for (StackTraceElement s : e.getValue()) b.append("\n   ").append(s);
			if (b.indexOf("loopj") >= 0 || b.indexOf("apache.http") >= 0 || b.indexOf("backend") >= 0) System.out.println("THREAD " + e.getKey().getName() + b);
		}
	}
}
