/*
 * Stand-in for a piece of the Android host that Robolectric 4.18.1 lacks on sdk 35: starting a
 * child activity (LocalActivityManager) asks whether the intent is an SDK-sandbox activity, which
 * needs IPackageManager.getSdkSandboxPackageName. No intent of this app is one.
 */
package standin.host;

import android.content.Context;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
public class ShadowSdkSandboxActivityAuthority {
	@Implementation
	protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
		return false;
	}
}
