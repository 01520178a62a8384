/*
 * Request envelope that holds a numeric request class, a numeric request method and a
 * ParameterValueObject carrying the call's parameters. With only the default constructor, all
 * three must be filled through setters, and the ints read 0 until then.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 提交的json参数对象
 */

public class JsonParameterObject {

	private int requestClass;//请求分类
	private int requestMethod;//请求方法
	private ParameterValueObject paraObject;//请求服务的参数对象
	
	public int getRequestClass() {
		return requestClass;
	}
	public void setRequestClass(int requestClass) {
		this.requestClass = requestClass;
	}
	public int getRequestMethod() {
		return requestMethod;
	}
	public void setRequestMethod(int requestMethod) {
		this.requestMethod = requestMethod;
	}
	public ParameterValueObject getParaObject() {
		return paraObject;
	}
	public void setParaObject(ParameterValueObject paraObject) {
		this.paraObject = paraObject;
	}
 
}
