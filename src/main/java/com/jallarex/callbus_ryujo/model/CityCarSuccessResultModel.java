/*
 * Read-only details of the driver who answered an in-city request.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 市内叫车应答的司机信息
 */

public class CityCarSuccessResultModel {
	private String photo;
	private String plateNumber;
	private String telephone;
	private String driverNickname;
	/**
	 * A boxed Float, so a missing score stays null rather than 0.
	 */
	private Float score;

	public String getPhoto() {
		return photo;
	}
	public String getPlateNumber() {
		return plateNumber;
	}
	public String getTelephone() {
		return telephone;
	}
	public String getDriverNickname() {
		return driverNickname;
	}
	public Float getScore() {
		return score;
	}
}
