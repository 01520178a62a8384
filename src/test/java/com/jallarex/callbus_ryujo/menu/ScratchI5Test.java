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
	@Test
	public void t() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		config();
		app.startActivity(new Intent(app, MenuMessageCenterActivity2.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		host.follow();
		RefreshListView lv = view(host.top(), R.id.lvMessage);
		for (int i = 0; i < 30 && lv.getAdapter() == null; i++) { Thread.sleep(300); host.step(); }
		System.out.println("ADAPTER " + lv.getAdapter());
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
			StringBuilder b = new StringBuilder();
			for (StackTraceElement s : e.getValue()) b.append("\n   ").append(s);
			if (b.indexOf("loopj") >= 0 || b.indexOf("apache") >= 0) System.out.println("THREAD " + e.getKey().getName() + b);
		}
	}
}
