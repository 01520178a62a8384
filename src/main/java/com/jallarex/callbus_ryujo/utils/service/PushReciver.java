/*
 * Restarts the socket service on two broadcast actions and forwards socket commands to the
 * screens. For the new_inform action, the extras "commandCode" and "commandContent" are copied
 * into a Bundle on a Message with what = 0. That message is sent to a static Handler chosen by the
 * code: C101 is only logged, a code containing "C2" goes to the city-car screen, and any other
 * code goes to the intercity details screen.
 */
package com.jallarex.callbus_ryujo.utils.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.jallarex.callbus_ryujo.control.activity.citycar.ActivityCityCarCallTaxiSuccess;
import com.jallarex.callbus_ryujo.control.activity.main.IntercityCarDetailsActivity;

public class PushReciver extends BroadcastReceiver {
    private static final String TAG = "SOCKET";
    private static final String TAG1 = "C103";

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("收到", "收到");
		// Actions are matched by exact string, and any other action is ignored without effect.
		if ("com.jallarex.callbus_ryujo.controller.service_destory".equals(intent.getAction())) {
			Log.d("un", "上次服务被挂了");
			// Both the service-destroyed and clock actions lead to the same restart, so a periodic
			// alarm also revives a killed service.
			startAllService(context);
		} else if ("com.jallarex.callbus_ryujo.controller.service.clock".equals(intent.getAction())) {
			Log.d("un", "定时闹钟的广播");
			startAllService(context);
		} else if ("com.jallarex.callbus_ryujo.controller.socket.new_inform".equals(intent.getAction())) {
			String command = intent.getStringExtra("commandCode");
			String commandContent = intent.getStringExtra("commandContent");
			if (command.equals("C101")) {
				Log.i(TAG, "C101------" + commandContent);
			} else if (command.indexOf("C2") != -1) {
				Log.i(TAG, "市内" + command + "------common------" + commandContent);
		        Log.i(TAG1, "市内" + command + "------common------" + commandContent);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 0;
				bundle.putString("commandCode", command);
				bundle.putString("commandContent", commandContent);
				msg.setData(bundle);
				// The message runs on the thread that owns this static Handler, not on the
				// receiver's thread.
				ActivityCityCarCallTaxiSuccess.handlercalltaxisuccess
						.sendMessage(msg);
			} else {
				Log.i(TAG, "城际" + command + "------common------" + commandContent);
		        Log.i(TAG1, "城际" + command + "------common------" + commandContent);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = 0;
				bundle.putString("commandCode", command);
				bundle.putString("commandContent", commandContent);
				msg.setData(bundle);
				IntercityCarDetailsActivity.handlerInterDetails.sendMessage(msg);
			}
		}
	}

	/**
	 * Calling startService again on a running service delivers a new start command and does not
	 * create a second instance.
	 */
	private void startAllService(Context context) {
		Intent packageService = new Intent();
		packageService.setClass(context, SocketService.class);
		context.startService(packageService);
	}
}
