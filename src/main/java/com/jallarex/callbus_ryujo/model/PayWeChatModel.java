/*
 * WeChat Pay prepay data; WeixinPay.weiXinLaunch copies every field into a PayReq, so all of them
 * must be filled before launching. Serializable, so it can travel in an Intent or a Bundle.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;

/**
 * 微信支付参数
 */

public class PayWeChatModel implements Serializable {
	private String appId;
	/**
	 * Fills PayReq.packageValue; a Java field cannot itself be named package.
	 */
	private String wxpackage;
	private String partnerid;
	private String appKey;
	private String prepayid;
	/**
	 * Held as a long; WeixinPay turns it into its decimal digits for PayReq.timeStamp.
	 */
	private long timestamp;
	/**
	 * Passed to PayReq.sign unchanged; WeixinPay neither computes nor checks it.
	 */
	private String sign;
	private String noncestr;

	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getWxpackage() {
		return wxpackage;
	}
	public void setWxpackage(String wxpackage) {
		this.wxpackage = wxpackage;
	}
	public String getPartnerid() {
		return partnerid;
	}
	public void setPartnerid(String partnerid) {
		this.partnerid = partnerid;
	}
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getPrepayid() {
		return prepayid;
	}
	public void setPrepayid(String prepayid) {
		this.prepayid = prepayid;
	}
	public long getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getNoncestr() {
		return noncestr;
	}
	public void setNoncestr(String noncestr) {
		this.noncestr = noncestr;
	}
}
