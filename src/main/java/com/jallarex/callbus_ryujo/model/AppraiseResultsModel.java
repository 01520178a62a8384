/*
 * Plain data holder for an evaluation of an order: the order id, a float driver score and a text
 * description. Until set, they are null, 0.0 and null.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * @描述：评价结果类
 */

public class AppraiseResultsModel {
	private Long orderId;
	private float driverScore;
	private String evaluationDescription;

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

	public float getDriverScore() {
		return driverScore;
	}

	public void setDriverScore(float driverScore) {
		this.driverScore = driverScore;
	}

	public String getEvaluationDescription() {
		return evaluationDescription;
	}

	public void setEvaluationDescription(String evaluationDescription) {
		this.evaluationDescription = evaluationDescription;
	}

}
