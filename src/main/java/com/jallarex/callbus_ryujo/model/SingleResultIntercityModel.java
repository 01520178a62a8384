/*
 * Carries only a photo string of an intercity order reply, read-only.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 跨城订单应答结果
 */

public class SingleResultIntercityModel {
	private String photo;

	public String getPhoto() {
		return photo;
	}
}
