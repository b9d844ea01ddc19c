/*
 * Opens one screen at a time with the push service connected and checks how each reacts to a push.
 * The home badge counts a new message. The order list and the order detail reload when an order
 * notice arrives. The pay screen finishes and opens the detail on an alipay notice. Choosing a
 * community brings the shop's welcome message through the chat channel. The order helper stores
 * the order before logging in and starting the push service, so it is already there for the first
 * query.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.ChoiceZoneActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OnlinePayActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.activity.OrderInfoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;


import java.util.concurrent.CountDownLatch;

import backend.PushServer;

/** How the screens react to pushes. */
public class PushReactionsTest extends PushTest {
	/**
	 * Status is always 1 and cancel status 0; only the pay status varies.
	 */
	private JSONObject order(int payStatus) throws Exception {
		JSONObject order = addOrder(payStatus, 1, 0);
		loginAsBuyer();
		chooseCommunity();
		startPush();
		return order;
	}

	@Test
	public void homeBadgeRefreshesOnNewMessage() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		Peer seller = peer("u_s1");
		startPush();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		TextView badge = (TextView) a.getActionBar().getCustomView().findViewById(R.id.notifi);
		seller.say("u_b1", "新品到货");
		waitFor(() -> badge.getVisibility() == View.VISIBLE);
		// One unread message shows as "1" in the badge, which is hidden until then.
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void orderListReloadsOnOrderNotice() throws Exception {
		JSONObject order = order(2);
		OrderInfoActivity a = openOrderList();
		ListView list = (ListView) a.findViewById(R.id.orderList);
		// payStatus 2 with orderStatus 1 is listed as "待接单". Item 0 is null until the list's query
		// has answered.
		waitFor(() -> list.getAdapter().getItem(0) != null && "待接单".equals(state(list)));
		server.push.pushOrderStatus(order.getString("_id"), "accept");
		waitFor(() -> "商家已接单".equals(state(list)));
	}

	/**
	 * This builds a fresh view for row 0 so the check sees the adapter's current state.
	 */
	private static String state(ListView list) {
		return ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.orderState)).getText().toString();
	}

	@Test
	public void orderDetailReloadsTheOrderOnOrderNotice() throws Exception {
		JSONObject order = order(0);
		OrderInfoDetailActivity a = Robolectric.buildActivity(OrderInfoDetailActivity.class,
				new Intent().putExtra("orderId", order.getString("_id"))).setup().get();
		TextView status = (TextView) a.findViewById(R.id.order_status);
		waitFor(() -> "已提交".equals(status.getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.goto_pay).getVisibility());
		// The paid notice comes before "send", so the reloaded order has both changes: it shows
		// "配送中" and hides the pay button.
		server.push.pushOrderPaid(order.getString("_id"), "alipay");
		server.push.pushOrderStatus(order.getString("_id"), "send");
		waitFor(() -> "配送中".equals(status.getText().toString()));
		assertEquals(View.GONE, a.findViewById(R.id.goto_pay).getVisibility());

		// a sender without the app's permission, as another app is, is not heard: no reload starts
		CountDownLatch reply = holdReplies("/order/OrderInfo/buyerOrder");
		// Clearing the package's requested permissions makes this app look like one without its
		// own broadcast permission.
		shadowOf(a.getPackageManager()).getInternalMutablePackageInfo(a.getPackageName()).requestedPermissions = new String[0];
		// This is the same broadcast the service sends for an order notice, with the same type and
		// actionPath.
		a.sendBroadcast(new Intent(a.getPackageName() + ".send_msg_service_to_activity").putExtra("type", "websocket")
				.putExtra("content", "{\"actionPath\":\"1:post@/order/OrderInfo/order_notifi\"}"));
		// Running the main looper delivers any broadcast the screen would accept before the dialog
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Releasing the latch lets any held reply go before teardown.
		reply.countDown();
	}

	@Test
	public void alipayNoticeForTheOrderQueriesItsPayStatus() throws Exception {
		JSONObject order = order(0);
		OnlinePayActivity a = Robolectric.buildActivity(OnlinePayActivity.class,
				new Intent().putExtra("orderId", order.getString("_id"))).setup().get();
		server.push.pushOrderPaid(order.getString("_id"), "alipay");
		// The alipay notice makes the pay screen query the order's pay status, then finish and
		// open the detail screen.
		waitFor(() -> a.isFinishing());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoDetailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void welcomeFromChoosingACommunityReachesTheChat() throws Exception {
		loginAsBuyer();
		startPush();
		// parentId c1 lists its communities in the right-hand list. Item 0 is null until the query
		// answers.
		ChoiceZoneActivity a = Robolectric.buildActivity(ChoiceZoneActivity.class, new Intent().putExtra("parentId", "c1"))
				.setup().get();
		ListView communities = (ListView) a.findViewById(R.id.rightListView);
		waitFor(() -> communities.getAdapter().getItem(0) != null);
		communities.performItemClick(communities.getAdapter().getView(0, null, communities), 0, 0);
		// Confirming the chosen community triggers the welcome message, which must arrive as a
		// NOTIFI_MSG frame sent by u_s1 and greeting the user by nickname.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject frame = waitForFrame(PushServer.NOTIFI_MSG, "欢迎来到蔚蓝便利店");
		assertEquals("老王您好,欢迎来到蔚蓝便利店", frame.getJSONObject("content").getString("content"));
		assertEquals("u_s1", frame.getJSONObject("content").getString("sender"));
	}
}
