package com.jallarex.callbus_ryujo.customview.wheel;

/**
 * @描述：等待选择框监听，选项改变执行
 */

public interface OnWheelChangedListener {
	/**
	 * 描述：选项改变事件
	 * @param wheel WheelView
	 * @param oldValue 老值
	 * @param newValue 新值
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
