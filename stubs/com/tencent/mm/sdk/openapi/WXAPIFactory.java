/*
 * Stand-in for the WeChat SDK (not to be had here). WeChat is never installed: sendReq keeps the
 * request for a test to read and answers false; nothing pays. handleIntent hands a response that
 * the intent carries (extras "_wxapi_baseresp_type" and "_wxapi_baseresp_errcode") to the handler.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
	/** The last request any IWXAPI was asked to send. */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context ctx, final String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return appId != null && appId.equals(id);
			}

			@Override
			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return false;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_baseresp_type")) {
					return false;
				}
				BaseResp resp = new BaseResp(intent.getIntExtra("_wxapi_baseresp_type", 0));
				resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", 0);
				resp.errStr = intent.getStringExtra("_wxapi_baseresp_errstr");
				handler.onResp(resp);
				return true;
			}
		};
	}
}
