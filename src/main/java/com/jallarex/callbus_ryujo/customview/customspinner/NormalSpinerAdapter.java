/*
 * Fixes AbstractSpinerAdapter to String items and only passes the context up to it.
 */
package com.jallarex.callbus_ryujo.customview.customspinner;

import android.content.Context;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<String> {

	public NormalSpinerAdapter(Context context) {
		super(context);
	}

}
