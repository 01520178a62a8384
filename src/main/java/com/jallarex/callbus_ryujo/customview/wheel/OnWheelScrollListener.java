package com.jallarex.callbus_ryujo.customview.wheel;

/**
 * @描述：选择框滚动监听
 */

public interface OnWheelScrollListener {
	/**
	 * 描述：滚动开始时触发
	 * @param wheel WheelView
	 */
	void onScrollingStarted(WheelView wheel);
	/**
	 * 描述：滚动结束时触发
	 * @param wheel WheelView
	 */
	void onScrollingFinished(WheelView wheel);
}
