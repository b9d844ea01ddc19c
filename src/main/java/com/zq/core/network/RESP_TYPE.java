/*
 * Named HTTP status codes; ERROR also marks local request failures.
 */
package com.zq.core.network;

/**
 * 接口返回状态，即 HTTP 状态码
 */
public enum RESP_TYPE {
	SUCCESS(200), OPEATE_ERROR(400), NOT_LOGIN(401), CAN_NOT_ACCESS(403), ERROR(500);

	private int code;

	RESP_TYPE(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
