/*
 * Handler subclass that only keeps the Context given to its constructor and overrides no message
 * handling.
 */
package com.jallarex.callbus_ryujo.customview.customcycleviewpager;

import android.content.Context;
import android.os.Handler;

// 循环滚动的Handler，持有Context引用
public class CycleViewPagerHandler extends Handler {
	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
