/*
 * Shows toasts, either a short one built from a string or a resource ID, or a timed one. The timed
 * variants post to the Activity's UI thread, show a long toast and cancel it after the given
 * number of milliseconds.
 */
package com.jallarex.callbus_ryujo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {

	public static void show(Context context, String info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int info) {
		Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
	}
	public static void showToast(final Activity activity, final String info, 
    		final long time) {
    	// runOnUiThread lets this be called from any thread.
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	final Toast toast = Toast.makeText(activity, info, Toast.LENGTH_LONG);
            	toast.show();
            	// Created inside run on the UI thread, so the Handler binds to the main looper,
            	// and the cancel runs there.
            	Handler handler = new Handler();
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, time);
            }
        });
	}
	public static void showToast(final Activity activity, final int info, 
    		final long time) {
    	activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	// Same as the String variant, but the text comes from a resource ID.
            	final Toast toast = Toast.makeText(activity, info, Toast.LENGTH_LONG);
            	toast.show();
            	Handler handler = new Handler();
            	handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						toast.cancel();
					}
				}, time);
            }
        });
	}


}
