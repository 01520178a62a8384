/*
 * Read-only order detail: start and end addresses, a start date string, a passenger count and
 * start coordinates.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 订单详情
 */

public class OrderDetailModel {
	private String startAddress;
	private String endAddress;
	private String startDate;
	/**
	 * customerNum and the start coordinates are boxed and may be null; check before unboxing.
	 */
	private Integer customerNum;
	private Double startLat;
	private Double startLon;

	public String getStartAddress() {
		return startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public String getStartDate() {
		return startDate;
	}
	public Integer getCustomerNum() {
		return customerNum;
	}
	public Double getStartLat() {
		return startLat;
	}
	public Double getStartLon() {
		return startLon;
	}
}
