/*
 * Makes the backend report version 2, so start-up shows the update dialog, and tapping its left
 * control continues to the tab host. The finally block restores version 1 so later tests see no
 * offer.
 */
package com.jallarex.callbus_ryujo.main;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.TextView;

import com.jallarex.callbus_ryujo.AppTestBase;
import com.jallarex.callbus_ryujo.R;
import com.jallarex.callbus_ryujo.control.activity.main.MainTabActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class UpdateOfferTest extends AppTestBase {
	@Test
	public void aHigherVersionIsOfferedAndLaterGoesOnToTheTabs() {
		backend.setVersion(2);
		try {
			host.launch();
			// The dialog must be both present and showing, because getLatestDialog can return one
			// that has already been dismissed.
			await("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
			Dialog dlg = ShadowDialog.getLatestDialog();
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.updateVersion_infomation),
					((TextView) dlg.findViewById(R.id.tvInfo)).getText().toString());
			dlg.findViewById(R.id.tvLeft).performClick();
			await("tabs", () -> host.top() instanceof MainTabActivity);
		} finally {
			backend.setVersion(1);
		}
	}
}
