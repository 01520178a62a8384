/*
 * The host's part of the start: what Android's system does for the app and Robolectric leaves to
 * its caller. It keeps the back stack (starts, results, finishes, singleTop/singleTask), creates the
 * services the app starts, and runs the paused main looper in steps while replies come in.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowEnvironment;

public class Host {
	/** One entry of the back stack. */
	public static class Screen {
		public final ActivityController<? extends Activity> controller;
		public final Activity activity;
		final Activity requester;
		final int requestCode;

		Screen(ActivityController<? extends Activity> controller, Activity requester, int requestCode) {
			this.controller = controller;
			this.activity = controller.get();
			this.requester = requester;
			this.requestCode = requestCode;
		}
	}

	public interface Listener {
		void onTop(Activity activity);
	}

	public final List<Screen> stack = new ArrayList<Screen>();
	public final List<Intent> outside = new ArrayList<Intent>();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private final Application app = RuntimeEnvironment.getApplication();
	private Listener listener;
	private Activity lastTop;

	public Host() {
		// a device with its storage mounted
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Starts the manifest's launcher activity, as a tap on the app's icon does. */
	public Activity launch() {
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		start(intent, null, -1);
		return top();
	}

	/** Opens a screen from an Intent sent from outside the app's screens, as the system or another app would. */
	public Activity open(Intent intent) {
		app.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		follow();
		return top();
	}

	public Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity;
	}

	/** Runs the app for the given simulated time, in small steps, while real replies arrive. */
	public void run(long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		while (SystemClock.uptimeMillis() < end) {
			step();
		}
	}

	/** Runs until the condition holds; false if it did not within the simulated time. */
	public boolean runUntil(BooleanSupplier condition, long millis) {
		long end = SystemClock.uptimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (SystemClock.uptimeMillis() >= end) {
				return false;
			}
			step();
		}
		return true;
	}

	/** One step: 50 ms of the app's time and 10 ms of real time for the network. */
	public void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		follow();
	}

	/** Handles what the app asked of the system since the last step. */
	public void follow() {
		boolean changed = true;
		while (changed) {
			changed = false;
			Intent service;
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
			}
			IntentForResult started;
			while ((started = shadowOf(app).getNextStartedActivityForResult()) != null) {
				start(started.intent, top(), started.requestCode);
				changed = true;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Screen screen = stack.get(i);
				if (screen.activity.isFinishing() || screen.activity.isDestroyed()) {
					finish(screen);
					changed = true;
				}
			}
		}
		Activity top = top();
		if (top != lastTop) {
			lastTop = top;
			// what the system tells ActivityManager.getRunningTasks about the app's task
			List<ActivityManager.RunningTaskInfo> tasks = new ArrayList<ActivityManager.RunningTaskInfo>();
			if (top != null) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = new ComponentName(app, top.getClass());
				task.baseActivity = new ComponentName(app, stack.get(0).activity.getClass());
				tasks.add(task);
			}
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
			if (top != null && listener != null) {
				listener.onTop(top);
			}
		}
	}

	/** Back, as the device's Back key: down and up through the top screen. */
	public void back() {
		Activity top = top();
		if (top != null) {
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			follow();
		}
	}

	@SuppressWarnings("unchecked")
	private void start(Intent intent, Activity requester, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			component = intent.resolveActivity(app.getPackageManager());
		}
		Class<? extends Activity> type = null;
		if (component != null && component.getPackageName().equals(app.getPackageName())) {
			try {
				type = (Class<? extends Activity>) Class.forName(component.getClassName());
			} catch (ClassNotFoundException e) {
				type = null;
			}
		}
		if (type == null) {
			outside.add(intent);
			System.out.println("[host] outside the app: " + intent);
			return;
		}
		int launchMode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			launchMode = app.getPackageManager().getActivityInfo(component, 0).launchMode;
		} catch (PackageManager.NameNotFoundException e) {
			// declared activities only; an undeclared one starts as standard
		}
		boolean singleTop = launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
				|| (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
		boolean singleTask = launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
				|| launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			if (screen.activity.getClass() != type || screen.activity.isFinishing()) {
				continue;
			}
			if (singleTask || (singleTop && i == stack.size() - 1)) {
				while (stack.size() - 1 > i) {
					Screen above = stack.get(stack.size() - 1);
					above.activity.finish();
					finish(above);
				}
				screen.controller.pause();
				screen.controller.newIntent(intent);
				screen.controller.resume();
				return;
			}
			break;
		}
		Activity below = top();
		if (below != null) {
			stack.get(stack.size() - 1).controller.pause();
		}
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
		Screen screen = new Screen(controller, requester, requestCode);
		stack.add(screen);
		controller.setup();
		if (below != null) {
			for (Screen s : stack) {
				if (s.activity == below && !below.isFinishing()) {
					s.controller.stop();
				}
			}
		}
	}

	private void finish(Screen screen) {
		int index = stack.indexOf(screen);
		if (index < 0) {
			return;
		}
		boolean wasTop = index == stack.size() - 1;
		stack.remove(index);
		if (!screen.activity.isDestroyed()) {
			if (wasTop) {
				screen.controller.pause();
			}
			try {
				screen.controller.stop().destroy();
			} catch (RuntimeException e) {
				System.out.println("[host] " + screen.activity.getClass().getSimpleName() + " on destroy: " + e);
			}
		}
		if (screen.requester != null && screen.requestCode >= 0 && !screen.requester.isFinishing()) {
			shadowOf(screen.requester).callOnActivityResult(screen.requestCode,
					shadowOf(screen.activity).getResultCode(), shadowOf(screen.activity).getResultIntent());
		}
		if (wasTop && !stack.isEmpty()) {
			Screen now = stack.get(stack.size() - 1);
			if (!now.activity.isFinishing()) {
				now.controller.restart().resume();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void startService(Intent intent) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			return;
		}
		ServiceController<? extends Service> controller = services.get(component.getClassName());
		try {
			if (controller == null) {
				controller = Robolectric.buildService((Class<? extends Service>) Class.forName(component.getClassName()), intent).create();
				services.put(component.getClassName(), controller);
			}
			controller.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			System.out.println("[host] no such service: " + intent);
		}
	}
}
