/*
 * Serializable read-only bill line: a name and a float charge, which is 0 when never set.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;

/**
 * 费用明细
 */

public class BillingDetailModel implements Serializable {
	private String name;
	private float charge;

	public String getName() {
		return name;
	}
	public float getCharge() {
		return charge;
	}
}
