/*
 * Plain data holder for one business type, filled either through setters or through the
 * five-argument constructor.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 标准业务类型
 */

public class BusinessModel {
	private int businessId;		
	private String businessName;		
	/**
	 * Boxed Float, so it is null when never set, unlike the int fields, which default to 0.
	 */
	private Float referencePrice;
	private int maxCustomer;
	private int businessType;
	public BusinessModel(){
		super();
	}
	/**
	 * Arguments go in the order id, name, price, maximum customers, type; the lower-case
	 * maxcustomer parameter sets the maxCustomer field.
	 */
	public BusinessModel(int businessId, String businessName, Float referencePrice,int maxcustomer ,int businessType) {
		super();
		this.businessId = businessId;
		this.businessName = businessName;
		this.referencePrice = referencePrice;
		this.maxCustomer = maxcustomer;
		this.businessType = businessType;
	}
	public int getBusinessId() {
		return businessId;
	}
	public void setBusinessId(int businessId) {
		this.businessId = businessId;
	}
	public String getBusinessName() {
		return businessName;
	}
	public void setBusinessName(String businessName) {
		this.businessName = businessName;
	}
	public Float getReferencePrice() {
		return referencePrice;
	}
	public void setReferencePrice(Float referencePrice) {
		this.referencePrice = referencePrice;
	}
	public int getMaxCustomer() {
		return maxCustomer;
	}
	public void setMaxCustomer(int maxCustomer) {
		this.maxCustomer = maxCustomer;
	}
	public int getBusinessType() {
		return businessType;
	}
	public void setBusinessType(int businessType) {
		this.businessType = businessType;
	}
}
