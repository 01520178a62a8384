package com.jallarex.callbus_ryujo.customview.wheel;

/**
 * @描述：选择框适配器
 */

public interface WheelAdapter {
	/**
	 * 描述：获取项目数量
	 * @return 相关项目数量
	 */
	int getItemsCount();
	/**
	 * 描述：获取顺序项
	 * @param index 序号
	 * @return index对应项目
	 */
	String getItem(int index);
	/**
	 * 描述： 获取最大长度的项目长度
	 * @return 项目长度
	 */
	int getMaximumLength();
}
