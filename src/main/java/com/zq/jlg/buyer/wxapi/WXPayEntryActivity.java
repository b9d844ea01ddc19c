/*
 * Receives the WeChat SDK's pay callback: onCreate passes the launching intent to the SDK with
 * this class as handler, then finishes at once. Success (errCode 0) is only recorded in shared
 * data. errCode -2 shows a cancel toast and any other code a failure toast. Requests and non-pay
 * responses are ignored.
 */
package com.zq.jlg.buyer.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zq.core.utils.SharedDataUtils;

/**
 * 微信支付回调：支付成功记下 weChatRerult = "success"，由 OnlinePayActivity.onResume 查询支付状态
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public static String appId = "wx0000000000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WXAPIFactory.createWXAPI(this, appId).handleIntent(getIntent(), this);
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == BaseResp.TYPE_PAY) {
			if (resp.errCode == 0) {
				SharedDataUtils.updateData(this, "weChatRerult", "success");
			} else {
				Toast.makeText(this, resp.errCode == -2 ? "已取消支付" : "微信支付失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
