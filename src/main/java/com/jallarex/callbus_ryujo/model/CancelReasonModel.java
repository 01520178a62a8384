/*
 * Read-only cancel reason: an int id and its text.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 取消原因
 */

public class CancelReasonModel {
	private int id;
	private String cause;

	public int getId() {
		return id;
	}
	public String getCause() {
		return cause;
	}
}
