/*
 * Read-only option: a string id and a display name.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 投诉选项
 */

public class OrderComplainOptionModel {
	private String id;
	private String name;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
}
