/*
 * Keeps a static registry of open activities so they can be finished all at once or by class; only
 * activities passed to addActivity are reached.
 */
package com.jallarex.callbus_ryujo.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 缓存打开的界面，以便统一关闭
 */

public class CacheActivity {

	/**
	 * Public and static, it outlives any one activity and holds strong references until an entry
	 * is removed or the list is cleared.
	 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	public static void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭指定类的所有界面 */
	public static void finishSingleActivityByClass(Class<?> cls) {
		// An explicit Iterator allows removal during the loop; removing through the list inside a
		// for-each would throw ConcurrentModificationException.
		Iterator<Activity> it = activityList.iterator();
		while (it.hasNext()) {
			Activity activity = it.next();
			if (activity.getClass().equals(cls)) {
				it.remove();
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}

	/** 关闭所有界面 */
	public static void finishAllActivity() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared after the loop rather than inside it, so the list is not changed while being
		// iterated.
		activityList.clear();
	}
}
