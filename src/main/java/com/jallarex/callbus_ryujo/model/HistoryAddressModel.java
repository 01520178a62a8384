/*
 * Mutable saved address: a string id, a name and a longitude/latitude pair, each field with a
 * getter and a setter.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 历史地址
 */

public class HistoryAddressModel {
	private String id;
	private String addressname;
	/**
	 * Primitive doubles, so an unset point reads as 0.0, 0.0.
	 */
	private double longitude;
	private double latitude;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAddressname() {
		return addressname;
	}
	public void setAddressname(String addressname) {
		this.addressname = addressname;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
