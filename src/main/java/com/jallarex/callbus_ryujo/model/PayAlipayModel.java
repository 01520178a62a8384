/*
 * Alipay payment parameters as read-only fields: seller, partner, private key and notify URL.
 * Serializable, so the object can be put into an Intent or a Bundle.
 */
package com.jallarex.callbus_ryujo.model;

import java.io.Serializable;

/**
 * 支付宝支付参数
 */

public class PayAlipayModel implements Serializable {
	private String seller;
	private String partner;
	private String privateKey;
	private String noticeUrl;

	public String getSeller() {
		return seller;
	}
	public String getPartner() {
		return partner;
	}
	public String getPrivateKey() {
		return privateKey;
	}
	public String getNoticeUrl() {
		return noticeUrl;
	}
}
