/*
 * Write-only order with start and end points, a predicted range and time, and a subscription time;
 * it has setters only.
 */
package com.jallarex.callbus_ryujo.model;

import java.util.Date;

/**
 * LxOrder1 entity.
 */

public class LxOrder1 {
	/**
	 * All fields are boxed, so any field not set stays null, unlike the primitive defaults in
	 * CityCarModel.
	 */
	private Long ordertype;
	private Double beginlongitude;
	private Double beginlatitude;
	private String beginaddress;
	private Double endlongitude;
	private Double endlatitude;
	private String endaddress;
	private Double predictrange;
	private Long predictusetime;
	/**
	 * The Date passed in is stored by reference, so later changes to that object show here.
	 */
	private Date subscribetime;

	public void setOrdertype(Long ordertype) {
		this.ordertype = ordertype;
	}
	public void setBeginlongitude(Double beginlongitude) {
		this.beginlongitude = beginlongitude;
	}
	public void setBeginlatitude(Double beginlatitude) {
		this.beginlatitude = beginlatitude;
	}
	public void setBeginaddress(String beginaddress) {
		this.beginaddress = beginaddress;
	}
	public void setEndlongitude(Double endlongitude) {
		this.endlongitude = endlongitude;
	}
	public void setEndlatitude(Double endlatitude) {
		this.endlatitude = endlatitude;
	}
	public void setEndaddress(String endaddress) {
		this.endaddress = endaddress;
	}
	public void setPredictrange(Double predictrange) {
		this.predictrange = predictrange;
	}
	public void setPredictusetime(Long predictusetime) {
		this.predictusetime = predictusetime;
	}
	public void setSubscribetime(Date subscribetime) {
		this.subscribetime = subscribetime;
	}
}
