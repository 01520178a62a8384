/*
 * Static helpers: network type and foreground checks through Android system services, version name
 * lookup, digit and mobile-number checks by regex, great-circle distance between map points, date
 * strings for today and the next two days, and shifting a timestamp by minutes. The only shared
 * state is the constant Earth radius.
 */
package com.jallarex.callbus_ryujo.utils;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.amap.api.services.core.LatLonPoint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 通用工具类
 */

public class Tools {

	/**
	 * Equatorial radius in metres; compGpsDistance treats the Earth as a sphere of this size.
	 */
	private static final double EARTH_RADIUS = 6378137.0;// 地球半径(米)

	/**
	 * 检查网络连接：0 未连接，1 WIFI等非移动网络，2 移动网络
	 */
	public static int checkNetWorkIsConnect(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A missing active network and an existing but unconnected one both count as no
		// connection.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		// Only TYPE_MOBILE gives 2; WIFI, Ethernet and any other connected type give 1.
		return info.getType() == ConnectivityManager.TYPE_MOBILE ? 2 : 1;
	}

	/** 当前版本名称 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Returns an empty string when the package cannot be found; callers cannot tell this
			// from a blank versionName.
			return "";
		}
	}

	/** 是否全为数字 */
	public static boolean isNumeric(String str) {
		// matches requires the whole string to be digits, so an empty string returns false; a null
		// str throws NullPointerException.
		return str.matches("[0-9]+");
	}

	/** 手机号码格式检查 */
	public static boolean checkMobileNumber(String mobileNumber) {
		// Eleven digits: a 1, then a digit from 3 to 9, then nine more digits. For example,
		// 13900001001 passes and 12900001001 fails.
		return mobileNumber.matches("^1[3-9]\\d{9}$");
	}

	private static ComponentName getTopActivity(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is requested; on newer Android versions getRunningTasks may report
		// only the caller's own tasks.
		List<RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty()) {
			return null;
		}
		return tasks.get(0).topActivity;
	}

	/**
	 * 判断某个界面是否在前台
	 * @param className 界面的类名(不含包名)
	 */
	public static boolean isForeground(Context context, String className) {
		ComponentName top = getTopActivity(context);
		if (top == null) {
			return false;
		}
		String name = top.getClassName();
		// Compares the simple class name: for a.b.LoginActivity it is the part after the last dot,
		// LoginActivity. When there is no dot, lastIndexOf gives -1, so the whole name is
		// compared.
		return name.substring(name.lastIndexOf('.') + 1).equals(className);
	}

	/** 程序是否被切换到后台 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ComponentName top = getTopActivity(context);
		// True only when a top task is known and belongs to another package; when no task comes
		// back, the app counts as being in the foreground.
		return top != null && !top.getPackageName().equals(context.getPackageName());
	}

	/** 两点之间的距离(米) */
	public static double compGpsDistance(LatLonPoint start, LatLonPoint end) {
		double lat1 = Math.toRadians(start.getLatitude());
		double lat2 = Math.toRadians(end.getLatitude());
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians(end.getLongitude() - start.getLongitude());
		// Haversine formula: a is the squared half-chord between the points, and the distance is
		// 2R·asin(√a). Points one degree of latitude apart come out at about 111,319 m with this
		// radius.
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(a));
	}

	private static String getDayAfter(int days) {
		Calendar calendar = Calendar.getInstance();
		// Calendar.add rolls over months and years, so the last day of a month plus 1 becomes the
		// first day of the next month.
		calendar.add(Calendar.DAY_OF_MONTH, days);
		// A fresh SimpleDateFormat per call avoids sharing a formatter that is not thread-safe;
		// the default time zone decides which day it is.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendar.getTime());
	}

	/** 今天 yyyy-MM-dd */
	public static String getShortStringDate() {
		return getDayAfter(0);
	}

	/** 明天 yyyy-MM-dd */
	public static String getTomorrowDate() {
		return getDayAfter(1);
	}

	/** 后天 yyyy-MM-dd */
	public static String getDayAfterOfTomorrow() {
		return getDayAfter(2);
	}

	/** 当前时间 */
	public static Date getNowDate() {
		return new Date();
	}

	/**
	 * 时间推移
	 * @param time yyyy-MM-dd HH:mm:ss
	 * @param minutes 推移的分钟数
	 * @return 推移后的时间 yyyy-MM-dd HH:mm:ss，time格式有误时原样返回
	 */
	public static String getPreTime(String time, String minutes) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = format.parse(time);
			// Negative minutes shift backwards: 08:30:00 with "-15" gives 08:15:00. The 60000L
			// keeps the product a long. A non-numeric minutes string throws NumberFormatException,
			// which is not caught here and reaches the caller.
			return format.format(new Date(date.getTime() + Integer.parseInt(minutes) * 60000L));
		} catch (ParseException e) {
			e.printStackTrace();
			return time;
		}
	}
}
