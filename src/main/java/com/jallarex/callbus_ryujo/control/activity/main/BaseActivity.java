/*
 * A base activity that gets the notification service when it is created. It also provides helpers
 * to cancel a notification by id and to build the PendingIntent for notifications that should not
 * open a page.
 */
package com.jallarex.callbus_ryujo.control.activity.main;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * 带通知栏管理的页面基类
 */
public class BaseActivity extends Activity {

	/** 通知管理器 */
	public static NotificationManager mNotificationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This field is static and is overwritten by every subclass's onCreate, so clearNotify
		// works only after some instance has been created.
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 清除指定id的通知
	 */
	public void clearNotify(int id) {
		mNotificationManager.cancel(id);
	}

	/**
	 * 点击通知时不跳转的PendingIntent
	 */
	public PendingIntent getDefalutIntent(int flags) {
		// FLAG_IMMUTABLE is always added to the caller's flags, and the intent uses request code 1
		// with an empty Intent.
		return PendingIntent.getActivity(this, 1, new Intent(), flags | PendingIntent.FLAG_IMMUTABLE);
	}
}
