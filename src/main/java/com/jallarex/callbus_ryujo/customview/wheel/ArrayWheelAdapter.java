/*
 * Shows an array in WheelView as strings, using each element's toString; every element must be
 * non-null.
 */
package com.jallarex.callbus_ryujo.customview.wheel;

/**
 * @描述：数组选择框适配器
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index out of range gives null, and WheelView skips null when drawing.
		return index >= 0 && index < items.length ? items[index].toString() : null;
	}

	@Override
	public int getMaximumLength() {
		// Longest toString length, which WheelView uses to size its width; 0 for an empty array.
		int max = 0;
		for (T item : items) {
			max = Math.max(max, item.toString().length());
		}
		return max;
	}
}
