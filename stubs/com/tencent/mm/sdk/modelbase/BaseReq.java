/* Stand-in for the WeChat SDK (sign-in/share/billing service, not to be had here): a request. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}
