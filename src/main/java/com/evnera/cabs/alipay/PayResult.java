/*
 * Splits a raw payment result string on semicolons and keeps the braced values of the resultStatus
 * and result fields, both of which default to empty strings.
 */
package com.evnera.cabs.alipay;

import android.text.TextUtils;

/**
 * 支付宝同步返回结果，形如 resultStatus={9000};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus = "";
	private String result = "";

	public PayResult(String rawResult) {
		if (TextUtils.isEmpty(rawResult))
			return;
		for (String item : rawResult.split(";")) {
			// resultStatus is tested first because it also starts with result.
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Takes the text between key={ and the last closing brace, so resultStatus={9000} yields
		// 9000.
		int end = content.lastIndexOf("}");
		if (!content.startsWith(prefix) || end < prefix.length())
			return "";
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
