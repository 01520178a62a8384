/*
 * Collects the parameters sent with a service request: the caller (customer or driver id with
 * token key), a position, paging, and spare slots of long, integer, string and object type for
 * values specific to one request. The class has setters but no getters, so its fields are read
 * only by reflection, for example when a JSON serializer turns it into the request body.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 请求服务的参数对象
 */

public class ParameterValueObject {
	private Long customerId;
	private String tokenKey;
	private Long driverId;
	/**
	 * Wrapper types stay null when unset, unlike primitives, which would read as 0.
	 */
	private Double longitude;
	private Double latitude;
	private Integer pageIndex;
	private Integer pageSize;
	/**
	 * The spare slots take meaning from the request; a login-code request, for example, carries
	 * the phone number in redundancyStr1.
	 */
	private Long redundancy1;
	private Integer redundancy2;
	private Integer redundancy3;
	private String redundancyStr1;
	private String redundancyStr2;
	private String redundancyStr3;
	private Object redundancyObj1;
	private Object redundancyObj2;

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}
	public void setTokenKey(String tokenKey) {
		this.tokenKey = tokenKey;
	}
	public void setDriverId(Long driverId) {
		this.driverId = driverId;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
	public void setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
	}
	public void setRedundancy1(Long redundancy1) {
		this.redundancy1 = redundancy1;
	}
	public void setRedundancy2(Integer redundancy2) {
		this.redundancy2 = redundancy2;
	}
	public void setRedundancy3(Integer redundancy3) {
		this.redundancy3 = redundancy3;
	}
	public void setRedundancyStr1(String redundancyStr1) {
		this.redundancyStr1 = redundancyStr1;
	}
	public void setRedundancyStr2(String redundancyStr2) {
		this.redundancyStr2 = redundancyStr2;
	}
	public void setRedundancyStr3(String redundancyStr3) {
		this.redundancyStr3 = redundancyStr3;
	}
	public void setRedundancyObj1(Object redundancyObj1) {
		this.redundancyObj1 = redundancyObj1;
	}
	public void setRedundancyObj2(Object redundancyObj2) {
		this.redundancyObj2 = redundancyObj2;
	}
}
