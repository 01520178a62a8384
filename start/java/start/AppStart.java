/*
 * The start: runs the app the way Android would, under Robolectric (its host here), against the
 * backend stand-in from stubs/backend, which it brings up on this machine. It launches the
 * manifest's launcher activity and runs the main looper until the app settles on the tab host;
 * each screen reached is printed (class and visible text) and drawn to target/screens/NN-Class.png.
 *
 *   mvn -Pstart test                                  the start
 *   mvn -Pstart test -Dstart.script=start/example.txt then the steps of a script, one per line:
 *     wait MS | click ID [N] | check ID [N] | type ID TEXT (sms:PHONE types the code texted to PHONE; on a
 *     RatingBar, TEXT is the rating) | item ID POS | item popup POS | swipe ID DX DY | back | shot | show
 *     | driver COMMAND | page METHOD ARG... | open SCREEN [NAME=TEXT | NAME:int=N | NAME:long=N | NAME:double=X
 *     | NAME:Model={json}] ...
 *   (N picks the Nth shown view with that id, from 0; item popup taps a row of the list in the popup window
 *   that is showing; swipe drags a finger DX, DY dp from the view's centre; driver COMMAND is a command of
 *   the backend stand-in's console, e.g. "driver help"; page calls a method of the JavaScript interface
 *   that the top screen registered on its WebView, as the page's script would; open starts a screen of
 *   the manifest by its class name with those extras, as an Intent from elsewhere would, Model being a
 *   class of the app's model package.) Toasts are printed after the launch and after each step.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private final File screens = new File(System.getProperty("start.screens", "target/screens"));
	private int shots;
	private Host host;
	private Backend backend;
	private int toastsPrinted;

	@Test
	public void start() throws Exception {
		screens.mkdirs();
		backend = Backend.startFromSettings();
		// the setting that points the app at this machine
		MyApplication.HTTP_BASEURL = backend.execUrl();
		System.out.println("[start] backend " + backend.baseUrl() + ", app posts to " + MyApplication.HTTP_BASEURL);
		host = new Host();
		host.setListener(activity -> {
			host.run(1500);
			show(host.top());
		});
		host.launch();
		boolean settled = host.runUntil(() -> host.top() instanceof MainTabActivity, 30000);
		host.run(3000);
		System.out.println("[start] " + (settled ? "settled on the tab host" : "did not reach the tab host"));
		show(host.top());
		toasts();
		String script = System.getProperty("start.script");
		if (script != null && !script.isEmpty()) {
			for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					System.out.println("[start] > " + line);
					step(line);
					toasts();
				}
			}
		}
		backend.stop();
	}

	private void step(String line) throws Exception {
		String[] w = line.split("\\s+", 3);
		Activity top = host.top();
		switch (w[0]) {
		case "wait":
			host.run(Long.parseLong(w[1]));
			return;
		case "back":
			host.back();
			break;
		case "shot":
		case "show":
			show(top);
			return;
		case "driver":
			System.out.println(backend.command(line.substring(6).trim()));
			break;
		case "click":
			view(top, w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0).performClick();
			break;
		case "check": {
			CompoundButton box = (CompoundButton) view(top, w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
			box.setChecked(!box.isChecked());
			break;
		}
		case "type": {
			String typed = w.length > 2 ? w[2] : "";
			View field = view(top, w[1]);
			if (field instanceof RatingBar) {
				((RatingBar) field).setRating(Float.parseFloat(typed));
			} else {
				// sms:PHONE types the code that the stand-in texted to that phone
				((TextView) field).setText(typed.startsWith("sms:") ? backend.smsCode(typed.substring(4)) : typed);
			}
			break;
		}
		case "swipe": {
			String[] d = w[2].split("\\s+");
			swipe(view(top, w[1]), Float.parseFloat(d[0]), Float.parseFloat(d[1]));
			break;
		}
		case "page":
			page(top, line.split("\\s+"));
			break;
		case "open":
			host.open(intent(line.substring(4).trim().split("\\s+")));
			break;
		case "item": {
			AdapterView<?> list;
			if (w[1].equals("popup")) {
				// the list of the popup window that is showing (the end-city popups' lists have no id)
				List<View> lists = new ArrayList<View>();
				View popup = popup(top);
				if (popup != null) {
					collect(popup, v -> v instanceof AdapterView, lists);
				}
				if (lists.isEmpty()) {
					throw new IllegalArgumentException("no list in a popup window on " + top.getClass().getSimpleName());
				}
				list = (AdapterView<?>) lists.get(0);
			} else {
				list = (AdapterView<?>) view(top, w[1]);
			}
			int pos = Integer.parseInt(w[2]);
			list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
			break;
		}
		default:
			System.out.println("[start] unknown step: " + line);
			return;
		}
		host.run(1500);
	}

	private static Intent intent(String[] words) throws ClassNotFoundException {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent();
		try {
			for (ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
				if (a.name.equals(words[0]) || a.name.endsWith("." + words[0])) {
					intent.setClassName(app, a.name);
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		for (int i = 1; i < words.length; i++) {
			String[] kv = words[i].split("=", 2);
			String[] nt = kv[0].split(":");
			String type = nt.length > 1 ? nt[1] : "";
			if (type.equals("int")) {
				intent.putExtra(nt[0], Integer.parseInt(kv[1]));
			} else if (type.equals("long")) {
				intent.putExtra(nt[0], Long.parseLong(kv[1]));
			} else if (type.equals("double")) {
				intent.putExtra(nt[0], Double.parseDouble(kv[1]));
			} else if (!type.isEmpty()) {
				// a model of the app, parsed by Gson
				intent.putExtra(nt[0], (Serializable) new Gson().fromJson(kv[1], Class.forName("com.jallarex.callbus_ryujo.model." + type)));
			} else {
				intent.putExtra(nt[0], kv[1]);
			}
		}
		return intent;
	}

	/** The Nth shown view with that id name in the top screen (its child screens, dialogs and popup included). */
	private View view(Activity activity, String idName, int n) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		List<View> found = new ArrayList<View>();
		Predicate<View> withId = v -> v.getId() == id;
		collect(activity.getWindow().getDecorView(), withId, found);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				collect(dialog.getWindow().getDecorView(), withId, found);
			}
		}
		View popup = popup(activity);
		if (popup != null) {
			collect(popup, withId, found);
		}
		if (found.size() <= n) {
			throw new IllegalArgumentException("no shown view " + idName + (n > 0 ? " " + n : "") + " on " + activity.getClass().getSimpleName());
		}
		return found.get(n);
	}

	/** The root of the latest popup window, if it is showing over this screen (not over one that has gone). */
	private static View popup(Activity activity) {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup == null || !popup.isShowing() || popup.getContentView() == null) {
			return null;
		}
		View root = popup.getContentView().getRootView();
		return root.getApplicationWindowToken() == activity.getWindow().getDecorView().getWindowToken() ? root : null;
	}

	private View view(Activity activity, String idName) {
		return view(activity, idName, 0);
	}

	/** The shown views that match, in drawing order. */
	private static void collect(View v, Predicate<View> match, List<View> out) {
		if (!v.isShown()) {
			return;
		}
		if (match.test(v)) {
			out.add(v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), match, out);
			}
		}
	}

	/** A finger drag from the view's centre by dx, dy dp: down, ten moves 10 ms apart, up; quick enough to fling. */
	private static void swipe(View view, float dx, float dy) {
		float dp = view.getResources().getDisplayMetrics().density;
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i <= 11; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float f = Math.min(i, 10) / 10f;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x + dx * dp * f, y + dy * dp * f, 0);
			view.getRootView().dispatchTouchEvent(event);
			event.recycle();
			if (i < 10) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		}
	}

	/** Calls METHOD with the string arguments on the JavaScript interface of the top screen's WebView, on the main thread. */
	private static void page(Activity activity, String[] words) throws Exception {
		List<View> webs = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), v -> v instanceof WebView, webs);
		Object bridge = webs.isEmpty() ? null : shadowOf((WebView) webs.get(0)).getJavascriptInterface("android");
		if (bridge == null) {
			throw new IllegalArgumentException("no JavaScript interface on " + activity.getClass().getSimpleName());
		}
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(words[1]) && m.getParameterCount() == words.length - 2) {
				Object[] args = new Object[words.length - 2];
				for (int i = 0; i < args.length; i++) {
					args[i] = m.getParameterTypes()[i] == long.class ? (Object) Long.parseLong(words[i + 2]) : words[i + 2];
				}
				m.invoke(bridge, args);
				return;
			}
		}
		throw new IllegalArgumentException("the page's interface has no " + words[1] + " with " + (words.length - 2) + " arguments");
	}

	/** Prints each toast shown since the last print. */
	private void toasts() {
		List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
		for (; toastsPrinted < shown.size(); toastsPrinted++) {
			System.out.println("[toast] " + ReflectionHelpers.getField(Shadow.extract(shown.get(toastsPrinted)), "text"));
		}
	}

	/** Prints the screen's class and visible text, and writes its PNG. */
	private void show(Activity activity) {
		if (activity == null) {
			System.out.println("[start] no screen");
			return;
		}
		View decor = activity.getWindow().getDecorView().getRootView();
		StringBuilder text = new StringBuilder();
		texts(decor, text);
		String name = activity.getClass().getSimpleName();
		if (activity instanceof MainTabActivity) {
			Activity child = ((MainTabActivity) activity).getLocalActivityManager().getCurrentActivity();
			name += child == null ? "" : "/" + child.getClass().getSimpleName();
		}
		System.out.println("[screen] " + name + "\n" + text);
		draw(decor, name);
		// what shows over the screen: dialogs and the latest popup window
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				showOver(dialog.getWindow().getDecorView(), name + "-dialog");
			}
		}
		View popup = popup(activity);
		if (popup != null) {
			showOver(popup, name + "-popup");
		}
	}

	private void showOver(View view, String name) {
		StringBuilder text = new StringBuilder();
		texts(view, text);
		System.out.println("[screen] " + name + "\n" + text);
		draw(view, name);
	}

	private void draw(View view, String name) {
		try {
			int w = Math.max(view.getWidth(), 1), h = Math.max(view.getHeight(), 1);
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawColor(Color.WHITE);
			view.draw(canvas);
			File file = new File(screens, String.format("%02d-%s.png", ++shots, name.replace('/', '_')));
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[screen] drawn to " + file);
		} catch (Exception e) {
			System.out.println("[screen] not drawn: " + e);
		}
	}

	private static void texts(View v, StringBuilder out) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
			if (s != null && s.length() > 0) {
				String id = "";
				try {
					id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
				} catch (RuntimeException e) {
					// a view id made in code
				}
				out.append("  ").append(id.isEmpty() ? "" : id + ": ").append(s.toString().replace('\n', ' ')).append('\n');
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				texts(g.getChildAt(i), out);
			}
		}
	}
}
