/*
 * Read-only coordinates as boxed Doubles, null when absent.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 司机位置
 */

public class GpsPointModel {
	private Double latitude;
	private Double longitude;

	public Double getLatitude() {
		return latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
}
