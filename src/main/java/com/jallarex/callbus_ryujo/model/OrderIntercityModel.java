/*
 * Write-only intercity order request, filled through setters with no getters: order type, allowed
 * time and id, start and end city ids, passenger total, start point and a reference date.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 跨城订单
 */

public class OrderIntercityModel {
	private int type;
	private String allowTime;
	private String allowId;
	/**
	 * The city ids are boxed Integers that stay null if unset, while type, customerTotal and the
	 * coordinates are primitives that default to 0.
	 */
	private Integer startCityId;
	private Integer endCityId;
	private int customerTotal;
	private double startLongitude;
	private double startLatitude;
	private String startAddress;
	/**
	 * Times and dates are passed as strings, and no format is checked here.
	 */
	private String referenceDate;

	public void setType(int type) {
		this.type = type;
	}
	public void setAllowTime(String allowTime) {
		this.allowTime = allowTime;
	}
	public void setAllowId(String allowId) {
		this.allowId = allowId;
	}
	public void setStartCityId(Integer startCityId) {
		this.startCityId = startCityId;
	}
	public void setEndCityId(Integer endCityId) {
		this.endCityId = endCityId;
	}
	public void setCustomerTotal(int customerTotal) {
		this.customerTotal = customerTotal;
	}
	public void setStartLongitude(double startLongitude) {
		this.startLongitude = startLongitude;
	}
	public void setStartLatitude(double startLatitude) {
		this.startLatitude = startLatitude;
	}
	public void setStartAddress(String startAddress) {
		this.startAddress = startAddress;
	}
	public void setReferenceDate(String referenceDate) {
		this.referenceDate = referenceDate;
	}
}
