/*
 * One trip record entry: content text, creation date string, and the status both as an integer
 * code and as display text, read-only.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 行程记录
 */

public class TravelRecordModel {
	private String content;
	private String createDate;
	private String statusValue;
	private int status;

	public String getContent() {
		return content;
	}
	public String getCreateDate() {
		return createDate;
	}
	public String getStatusValue() {
		return statusValue;
	}
	public int getStatus() {
		return status;
	}
}
