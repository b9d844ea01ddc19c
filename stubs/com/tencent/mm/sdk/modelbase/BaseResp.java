/* Stand-in for the WeChat SDK (not to be had here): a response handed back to the app. */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	/** The type of a pay response. */
	public static final int TYPE_PAY = 5;

	public int errCode;
	public String errStr;
	private int type;

	public BaseResp(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}
}
