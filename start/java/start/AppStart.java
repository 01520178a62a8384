/*
 * The start: runs the app the way Android would, under Robolectric (its host here), against the
 * backend stand-in from stubs/backend, which it brings up on this machine. It launches the
 * manifest's launcher activity and runs the main looper until the app settles on the tab host;
 * each screen reached is printed (class and visible text) and drawn to target/screens/NN-Class.png.
 *
 *   mvn -Pstart test                                  the start
 *   mvn -Pstart test -Dstart.script=start/example.txt then the steps of a script, one per line:
 *     wait MS | click ID | type ID TEXT (sms:PHONE types the code texted to PHONE) | item ID POS | check ID | back | shot | show | driver COMMAND
 *     | open SCREEN [NAME=TEXT | NAME:int=N | NAME:long=N | NAME:double=X] ...
 *   (driver COMMAND is a command of the backend stand-in's console, e.g. "driver help"; open starts a
 *   screen of the manifest by its class name with those extras, as an Intent from elsewhere would.)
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;
import com.jallarex.callbus_ryujo.control.application.MyApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
	private final File screens = new File(System.getProperty("start.screens", "target/screens"));
	private int shots;
	private Host host;
	private Backend backend;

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
		String script = System.getProperty("start.script");
		if (script != null && !script.isEmpty()) {
			for (String line : Files.readAllLines(new File(script).toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (!line.isEmpty() && !line.startsWith("#")) {
					System.out.println("[start] > " + line);
					step(line);
				}
			}
		}
		backend.stop();
	}

	private void step(String line) {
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
			view(top, w[1]).performClick();
			break;
		case "check":
			((CompoundButton) view(top, w[1])).setChecked(!((CompoundButton) view(top, w[1])).isChecked());
			break;
		case "type":
			String typed = w.length > 2 ? w[2] : "";
			// sms:PHONE types the code that the stand-in texted to that phone
			((TextView) view(top, w[1])).setText(typed.startsWith("sms:") ? backend.smsCode(typed.substring(4)) : typed);
			break;
		case "open":
			host.open(intent(line.substring(4).trim().split("\\s+")));
			break;
		case "item": {
			AdapterView<?> list = (AdapterView<?>) view(top, w[1]);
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

	private static Intent intent(String[] words) {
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
			} else {
				intent.putExtra(nt[0], kv[1]);
			}
		}
		return intent;
	}

	/** The shown view with that id name in the top screen (its child screens, dialogs and popup included). */
	private View view(Activity activity, String idName) {
		int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
		View found = find(activity.getWindow().getDecorView(), id);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (found == null && dialog.isShowing()) {
				found = find(dialog.getWindow().getDecorView(), id);
			}
		}
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (found == null && popup != null && popup.isShowing() && popup.getContentView() != null) {
			found = find(popup.getContentView().getRootView(), id);
		}
		if (found == null) {
			throw new IllegalArgumentException("no shown view " + idName + " on " + activity.getClass().getSimpleName());
		}
		return found;
	}

	private static View find(View v, int id) {
		if (v.getId() == id && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = find(g.getChildAt(i), id);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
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
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing() && popup.getContentView() != null) {
			showOver(popup.getContentView().getRootView(), name + "-popup");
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
