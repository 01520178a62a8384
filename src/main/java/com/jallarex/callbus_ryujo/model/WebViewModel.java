/*
 * One configuration entry: an integer parameter type and its content string, read-only.
 */
package com.jallarex.callbus_ryujo.model;

/**
 * 配置参数
 */

public class WebViewModel {
	private int paramType;
	private String paramContent;

	public int getParamType() {
		return paramType;
	}
	public String getParamContent() {
		return paramContent;
	}
}
