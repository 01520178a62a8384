/*
 * Read-only row of an order list: order id, status as both a code and a display name, order type,
 * date string, start and end addresses, and the real price. With private fields and getters only,
 * its values can be set only by reflection, for example by a JSON library such as Gson.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 订单列表项
 */

public class OrderListModel {
	private Long orderId;
	private String statesName;
	private String orderDate;
	private String startAddress;
	private String endAddress;
	private int status;
	private int orderType;
	private float realPrice;

	public Long getOrderId() {
		return orderId;
	}
	public String getStatesName() {
		return statesName;
	}
	public String getOrderDate() {
		return orderDate;
	}
	public String getStartAddress() {
		return startAddress;
	}
	public String getEndAddress() {
		return endAddress;
	}
	public int getStatus() {
		return status;
	}
	public int getOrderType() {
		return orderType;
	}
	public float getRealPrice() {
		return realPrice;
	}
}
