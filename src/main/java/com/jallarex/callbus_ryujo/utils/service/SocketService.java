/*
 * Android service that opens the long-lived socket once configuration has supplied host and port
 * and a phone number is known. onStartCommand runs at most one daemon thread, which polls every
 * 500 ms for those values and then calls startSocket. startSocket launches the client and
 * heartbeat threads only while LxNettyClientHandler holds no channel. stopSocket delegates to the
 * handler, and onDestroy sends a broadcast so the service can be started again.
 */
package com.jallarex.callbus_ryujo.utils.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.jallarex.callbus_ryujo.control.application.MyApplication;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientHandler;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyClientThread;
import com.jallarex.callbus_ryujo.utils.socket.LxNettyHeartBeatThread;

/**
 * 长连接服务：等待配置下发socket地址后启动连接线程和心跳线程
 */
public class SocketService extends Service {
	private static final String TAG = "SOCKET";
	/**
	 * Static, so a repeated start command finds the poller still alive and does not start a second
	 * one.
	 */
	private static Thread waitThread;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 服务随程序启动，此时配置参数可能还未返回socket地址；连接时要用手机号发M001登录，故也等到已有手机号
		if (waitThread != null && waitThread.isAlive()) {
			// START_STICKY asks the system to recreate the service if it is killed.
			return START_STICKY;
		}
		waitThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while ("".equals(MyApplication.host) || "".equals(MyApplication.port)
						|| MyApplication.phone_num == null || "".equals(MyApplication.phone_num)) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt ends the wait without connecting.
						return;
					}
				}
				startSocket();
			}
		});
		// As a daemon, the poller does not by itself keep the process's VM from exiting.
		waitThread.setDaemon(true);
		waitThread.start();
		return START_STICKY;
	}

	/**
	 * 打开socket连接
	 */
	public static void startSocket() {
		// A non-null channel means a connection already exists. Host and port are checked again
		// because startSocket is public and can be called without the poller.
		if (LxNettyClientHandler.channel == null && !"".equals(MyApplication.host) && !"".equals(MyApplication.port)) {
			Log.i(TAG, "startSocket " + MyApplication.host + ":" + MyApplication.port);
			new Thread(new LxNettyClientThread()).start();
			new Thread(new LxNettyHeartBeatThread()).start();
		}
	}

	/**
	 * 关闭socket连接
	 */
	public static void stopSocket() {
		LxNettyClientHandler.stopConnect();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 服务被销毁时通知PushReciver重新启动服务
		Intent intent = new Intent("com.jallarex.callbus_ryujo.controller.service_destory");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
