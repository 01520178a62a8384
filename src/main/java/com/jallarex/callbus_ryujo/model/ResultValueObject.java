/*
 * Generic service response: a result code and message, a token key, four untyped result slots and
 * two spare numeric slots. With getters only, the fields are filled reflectively, and the Object
 * slots hold whatever the parser produced, so callers must convert them to the type their request
 * returns.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 服务返回的结果对象
 */

public class ResultValueObject {
	private String resultCode;
	private String resultMessage;
	private String tokenKey;
	private Object resultObj1;
	private Object resultObj2;
	private Object resultObj3;
	private Object resultObj4;
	private Long redundancy1;
	private Double redundancyDouble1;

	public String getResultCode() {
		return resultCode;
	}
	public String getResultMessage() {
		return resultMessage;
	}
	public String getTokenKey() {
		return tokenKey;
	}
	public Object getResultObj1() {
		return resultObj1;
	}
	public Object getResultObj2() {
		return resultObj2;
	}
	public Object getResultObj3() {
		return resultObj3;
	}
	public Object getResultObj4() {
		return resultObj4;
	}
	public Long getRedundancy1() {
		return redundancy1;
	}
	public Double getRedundancyDouble1() {
		return redundancyDouble1;
	}
}
