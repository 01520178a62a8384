/*
 * Read-only name, remark and integer type of a long-distance scheme, filled reflectively because
 * there are no setters.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 长途方案
 */

public class SchemeModel {
	private String name;
	private String remark;
	private int type;

	public String getName() {
		return name;
	}
	public String getRemark() {
		return remark;
	}
	public int getType() {
		return type;
	}
}
