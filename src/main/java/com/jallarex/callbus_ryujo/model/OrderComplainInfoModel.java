/*
 * Write-only complaint: setters for the order id, title id and cause text, and none for reading
 * them.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 投诉信息
 */

public class OrderComplainInfoModel {
	/**
	 * A boxed Long, null until set.
	 */
	private Long orderId;
	private String titleId;
	private String complaintCause;

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}
	public void setTitleId(String titleId) {
		this.titleId = titleId;
	}
	public void setComplaintCause(String complaintCause) {
		this.complaintCause = complaintCause;
	}
}
