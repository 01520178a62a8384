/*
 * Station latitude and longitude as Doubles, which stay null when no value was set.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 站点
 */

public class StationModel {
	private Double stationLatitude;
	private Double stationLongitude;

	public Double getStationLatitude() {
		return stationLatitude;
	}
	public Double getStationLongitude() {
		return stationLongitude;
	}
}
