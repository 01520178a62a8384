/*
 * Read-only order id, order type and status code; with no setters, the fields can be filled only
 * reflectively.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 进行中订单的状态
 */

public class OrderingStatuModel {
	private Long orderId;
	private int orderType;
	private int status;

	public Long getOrderId() {
		return orderId;
	}
	public int getOrderType() {
		return orderType;
	}
	public int getStatus() {
		return status;
	}
}
