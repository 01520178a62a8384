/*
 * Read-only driver photo, name, plate, id and score.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 司机信息
 */

public class DriverInfoModel {
	private String photo;
	private String driverName;
	private String plateNumber;
	/**
	 * The boxed id and score may be null; check before unboxing.
	 */
	private Long driverId;
	private Float score;

	public String getPhoto() {
		return photo;
	}
	public String getDriverName() {
		return driverName;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public Long getDriverId() {
		return driverId;
	}
	public Float getScore() {
		return score;
	}
}
