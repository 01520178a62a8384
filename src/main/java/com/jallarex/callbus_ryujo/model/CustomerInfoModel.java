/*
 * Read-only passenger phone and id; the Long id may be null.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 乘客信息
 */

public class CustomerInfoModel {
	private String customerPhone;
	private Long customerId;

	public String getCustomerPhone() {
		return customerPhone;
	}
	public Long getCustomerId() {
		return customerId;
	}
}
