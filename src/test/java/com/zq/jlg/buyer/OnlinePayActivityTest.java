/*
 * Tests OnlinePayActivity with Alipay and WeChat. payScreen logs in, picks a community, keeps the
 * order in a field and opens the pay screen with that order's _id. assertOpensDetail then waits
 * for the screen to finish and checks that it started OrderInfoDetailActivity for the same order.
 * Alipay outcomes are set through PayTask.setResultStatus and reset after each test. WeChat
 * requests are read from WXAPIFactory.lastReq, and WeChat's answer is replayed by building
 * WXPayEntryActivity with the baseresp extras.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.OnlinePayActivity;
import com.zq.jlg.buyer.activity.OrderInfoDetailActivity;
import com.zq.jlg.buyer.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class OnlinePayActivityTest extends OrderTest {
	private JSONObject order;

	private ActivityController<OnlinePayActivity> payScreen(JSONObject order) {
		loginAsBuyer();
		chooseCommunity();
		this.order = order;
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlinePayActivity.class).putExtra("orderId", order.getString("_id"));
		return Robolectric.buildActivity(OnlinePayActivity.class, i).setup();
	}

	/**
	 * Must run after payScreen, since it compares against the order field set there.
	 */
	private void assertOpensDetail(OnlinePayActivity a) throws Exception {
		waitFor(() -> a.isFinishing());
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(order.getString("_id"), detail.getStringExtra("orderId"));
	}

	@After
	public void resetAlipay() {
		// Each test starts from result status 6001 unless it sets another one.
		// alipayUnpaidOrPending relies on that default giving the 支付失败 toast on its first click.
		PayTask.setResultStatus("6001");
	}

	@Test
	public void alipayPaidOpensDetail() throws Exception {
		OnlinePayActivity a = payScreen(addOrder(0, 1, 0)).get();
		PayTask.setResultStatus("9000");
		a.findViewById(R.id.ali_pay).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow status = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// idleFor runs the popup's delayed countdown callbacks without real waiting. The text is
		// checked once 2.5 seconds of looper time have passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		assertEquals("1秒...", ((TextView) status.getContentView().findViewById(R.id.time_str)).getText().toString());
		// the payment service's notice reaches the stand-in, which pushes order_pay through the service
		server.push.pushOrderPaid(order.getString("_id"), "alipay");
		// The broadcast carries type websocket and a content whose actionPath names order_pay for
		// this order and payment type. It is sent on the app's send_msg_service_to_activity action
		// under its PUSH_MSG permission.
		JSONObject push = new JSONObject().fluentPut("actionPath", "1:post@/order/OrderInfo/order_pay")
				.fluentPut("content", new JSONObject().fluentPut("orderId", order.getString("_id")).fluentPut("payType", "alipay"));
		a.sendBroadcast(new Intent(a.getPackageName() + ".send_msg_service_to_activity").putExtra("type", "websocket")
				.putExtra("content", push.toJSONString()), a.getPackageName() + ".permission.PUSH_MSG");
		assertOpensDetail(a);
	}

	@Test
	public void alipayUnpaidOrPending() throws Exception {
		OnlinePayActivity a = payScreen(addOrder(0, 1, 0)).get();
		a.findViewById(R.id.ali_pay).performClick();
		waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		PayTask.setResultStatus("8000");
		a.findViewById(R.id.ali_pay).performClick();
		waitFor(() -> "支付结果确认中".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void wechatPaidOpensDetail() throws Exception {
		ActivityController<OnlinePayActivity> c = payScreen(addOrder(0, 1, 0));
		c.get().findViewById(R.id.weixin_pay).performClick();
		waitFor(() -> WXAPIFactory.lastReq instanceof PayReq);
		// The prepay id must be wx followed by the order id, which ties the PayReq to this order.
		assertEquals("wx" + order.getString("_id"), ((PayReq) WXAPIFactory.lastReq).prepayId);
		// WeChat pays, the stand-in hears of it, and WeChat returns to the pay callback screen
		server.push.pushOrderPaid(order.getString("_id"), "wechat");
		// The pay screen is paused while WXPayEntryActivity handles errcode 0 and finishes, then
		// resumed. The detail check runs only after the resume.
		c.pause();
		Intent back = new Intent().putExtra("_wxapi_baseresp_type", BaseResp.TYPE_PAY).putExtra("_wxapi_baseresp_errcode", 0);
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get().isFinishing());
		c.resume();
		assertOpensDetail(c.get());
	}

	@Test
	public void wechatFailures() throws Exception {
		// This order passes -1 as the third addOrder argument where the paid tests pass 0. With
		// it, the WeChat request ends in 订单支付失败.
		OnlinePayActivity a = payScreen(addOrder(0, 1, -1)).get();
		a.findViewById(R.id.weixin_pay).performClick();
		waitFor(() -> "订单支付失败".equals(ShadowToast.getTextOfLatestToast()));
		Intent back = new Intent().putExtra("_wxapi_baseresp_type", BaseResp.TYPE_PAY).putExtra("_wxapi_baseresp_errcode", -1);
		assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, back).setup().get().isFinishing());
		assertEquals("微信支付失败", ShadowToast.getTextOfLatestToast());
		// A failed WeChat answer must leave weChatRerult unset.
		assertNull(SharedDataUtils.getData(a, "weChatRerult"));
	}
}
