// Stand-in for Alipay's PayTask (billing stand-in: it answers unpaid). pay() checks that the order string is
// well-formed (non-empty partner, seller_id, out_trade_no, total_fee and sign) and answers 4000 (order error) if not,
// otherwise 6001 (cancelled by the user), unless a test has set another status with setNextResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.regex.Pattern;

public class PayTask {
	private static final String[] REQUIRED = {"partner", "seller_id", "out_trade_no", "total_fee", "sign"};
	private static String nextResultStatus;

	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		for (String key : REQUIRED) {
			if (orderInfo == null || !Pattern.compile("(^|&)" + key + "=\"[^\"]+\"").matcher(orderInfo).find()) {
				return "resultStatus={4000};memo={订单信息错误};result={}";
			}
		}
		String status = takeResultStatus();
		if ("9000".equals(status)) return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		return "resultStatus={" + status + "};memo={" + ("6001".equals(status) ? "用户中途取消" : "") + "};result={}";
	}

	/** For tests only: the next well-formed pay call (one only) answers with this resultStatus (9000 = paid) instead of 6001. */
	public static synchronized void setNextResultStatus(String resultStatus) {
		nextResultStatus = resultStatus;
	}

	private static synchronized String takeResultStatus() {
		String status = nextResultStatus == null ? "6001" : nextResultStatus;
		nextResultStatus = null;
		return status;
	}
}
