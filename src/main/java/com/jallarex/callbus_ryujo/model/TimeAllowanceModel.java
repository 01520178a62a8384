/*
 * One time-difference option: string id, display name and time, all read-only.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 时间差选项
 */

public class TimeAllowanceModel {
	private String id;
	private String name;
	private String time;

	public String getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public String getTime() {
		return time;
	}
}
