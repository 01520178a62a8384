/*
 * Read-only holder of a single name string.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * LxCityInfo entity.
 */

public class LxCityInfo {
	private String name;

	public String getName() {
		return name;
	}
}
