/*
 * Stand-in for a piece of the Android host that Robolectric 4.18.1 lacks: Robolectric's
 * ShadowActivity answers getParent() from its own field, so a child started by an ActivityGroup's
 * LocalActivityManager would see no parent. This starts the child for real, then gives it the group.
 */
package standin.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.view.Window;

import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Accessor;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(LocalActivityManager.class)
public class ShadowLocalActivityManager {
	@RealObject
	private LocalActivityManager realObject;

	@Implementation
	protected Window startActivity(String id, Intent intent) {
		Window window = reflector(ManagerReflector.class, realObject).startActivity(id, intent);
		Activity child = realObject.getActivity(id);
		if (child != null) {
			Shadows.shadowOf(child).setParent(reflector(ManagerReflector.class, realObject).getParent());
		}
		return window;
	}

	@ForType(LocalActivityManager.class)
	interface ManagerReflector {
		@Direct
		Window startActivity(String id, Intent intent);

		@Accessor("mParent")
		Activity getParent();
	}
}
