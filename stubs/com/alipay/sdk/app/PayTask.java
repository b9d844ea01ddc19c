/*
 * Stand-in for the Alipay SDK's PayTask (billing service, not to be had here).
 * pay() answers that the user cancelled, unless a test has called setResultStatus.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static String resultStatus = "6001";

	public PayTask(Activity activity) {
	}

	/** For tests only: the status the next pay() answers with ("9000" paid, "8000" pending). */
	public static void setResultStatus(String status) {
		resultStatus = status;
	}

	public String pay(String orderInfo, boolean showLoading) {
		String memo = "9000".equals(resultStatus) ? "" : "6001".equals(resultStatus) ? "用户中途取消" : "处理中";
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + ("9000".equals(resultStatus) ? orderInfo : "") + "}";
	}

	public boolean checkAccountIfExist() {
		return false;
	}
}
