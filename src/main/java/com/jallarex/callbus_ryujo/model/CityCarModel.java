/*
 * Write-only in-city car request: setters fill the type, business type and start point, and there
 * are no getters.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 市内叫车订单
 */

public class CityCarModel {
	/**
	 * Primitive fields default to 0, so an unset type or coordinate looks the same as a real 0.
	 */
	private int type;
	private int businessType;
	private double startLongitude;
	private double startLatitude;
	private String startAddress;

	public void setType(int type) {
		this.type = type;
	}
	public void setBusinessType(int businessType) {
		this.businessType = businessType;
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
}
