/*
 * Pulls the resultStatus value out of Alipay's raw result string with a regex; resultStatus stays
 * null when the string has no such part.
 */
package com.jallarex.callbus_ryujo.utils.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */

public class Result {

	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	public String resultStatus;

	public Result(String rawResult) {
		Matcher matcher = RESULT_STATUS.matcher(rawResult);
		if (matcher.find()) {
			// Group 1 is the text between the braces: resultStatus={abc} gives "abc", and empty
			// braces give "".
			resultStatus = matcher.group(1);
		}
	}
}
