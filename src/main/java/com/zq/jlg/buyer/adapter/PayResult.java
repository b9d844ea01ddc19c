/*
 * Extracts the value between the braces of the "resultStatus={...}" part of a semicolon-separated
 * string. For example, "resultStatus={abc};memo={}" gives "abc"; the result is null when that part
 * is absent.
 */
package com.zq.jlg.buyer.adapter;

/**
 * 支付宝支付结果：resultStatus={...};memo={...};result={...}
 */
public class PayResult {
	private String resultStatus;

	public PayResult(String rawResult) {
		for (String part : rawResult.split(";")) {
			if (part.startsWith("resultStatus={")) {
				resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
			}
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
