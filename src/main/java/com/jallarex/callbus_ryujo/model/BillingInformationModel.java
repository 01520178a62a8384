/*
 * Serializable read-only bill summary with the price, the payment name, and the driver's photo,
 * phone, name, plate and score, plus a passenger count.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;

/**
 * 账单信息
 */

public class BillingInformationModel implements Serializable {
	/**
	 * The primitive float fields read 0 when never set.
	 */
	private float realPrice;
	private String paymentName;
	private String photo;
	private String telephone;
	private String driverName;
	private String plateNumber;
	/**
	 * Boxed, so it can be null; callers that unbox it must check first.
	 */
	private Integer customerNum;
	private float score;

	public float getRealPrice() {
		return realPrice;
	}
	public String getPaymentName() {
		return paymentName;
	}
	public String getPhoto() {
		return photo;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public Integer getCustomerNum() {
		return customerNum;
	}
	public float getScore() {
		return score;
	}
}
