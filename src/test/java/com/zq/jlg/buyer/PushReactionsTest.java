package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.ChoiceZoneActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OnlinePayActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.activity.OrderInfoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.PushServer;
import backend.ShopServer;

/**
 * How the screens react to pushes. The requests they send in reaction are answered here by
 * recording routes, so these tests follow the reaction, not the routes' replies.
 */
public class PushReactionsTest extends PushTest {
	private List<Map<String, String>> record(String path, ShopServer.Route reply) {
		List<Map<String, String>> calls = new CopyOnWriteArrayList<Map<String, String>>();
		server.route("GET", path, req -> {
			calls.add(new HashMap<String, String>(req.query));
			return reply.handle(req);
		});
		return calls;
	}

	private void order() throws Exception {
		server.list("orders").add(new JSONObject().fluentPut("_id", "o1").fluentPut("orderNo", "20240501001")
				.fluentPut("userId", "u_b1").fluentPut("sellerId", "s1").fluentPut("orderStatus", 1).fluentPut("payStatus", 0));
		loginAsBuyer();
		chooseCommunity();
		startPush();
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
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void orderListReloadsItsFirstPageOnOrderNotice() throws Exception {
		List<Map<String, String>> calls = record("/order/OrderInfo/buyerOrder",
				req -> ShopServer.items(new JSONArray()).fluentPut("totalPage", 0));
		order();
		Robolectric.buildActivity(OrderInfoActivity.class).setup();
		waitFor(() -> calls.size() == 1);
		server.push.pushOrderStatus("o1", "accept");
		waitFor(() -> calls.size() == 2);
		assertEquals("1", calls.get(1).get("pageNo"));
	}

	@Test
	public void orderDetailReloadsTheOrderOnOrderNotice() throws Exception {
		List<Map<String, String>> calls = record("/order/OrderInfo/buyerOrder", req -> ShopServer.items(new JSONArray()));
		order();
		Robolectric.buildActivity(OrderInfoDetailActivity.class, new Intent().putExtra("orderId", "o1")).setup();
		waitFor(() -> calls.size() == 1);
		server.push.pushOrderStatus("o1", "send");
		waitFor(() -> calls.size() == 2);
		assertEquals("o1", calls.get(1).get("__id"));
	}

	@Test
	public void alipayNoticeForTheOrderQueriesItsPayStatus() throws Exception {
		List<Map<String, String>> calls = record("/order/Pay/getPayStatus", req -> new JSONObject()
				.fluentPut("payStatus", server.find("orders", req.param("orderId")).getIntValue("payStatus") == 2));
		order();
		OnlinePayActivity a = Robolectric.buildActivity(OnlinePayActivity.class, new Intent().putExtra("orderId", "o1"))
				.setup().get();
		server.push.pushOrderPaid("o1", "alipay");
		waitFor(() -> a.isFinishing());
		assertEquals("o1", calls.get(0).get("orderId"));
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoDetailActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void welcomeFromChoosingACommunityReachesTheChat() throws Exception {
		loginAsBuyer();
		startPush();
		ChoiceZoneActivity a = Robolectric.buildActivity(ChoiceZoneActivity.class, new Intent().putExtra("parentId", "c1"))
				.setup().get();
		ListView communities = (ListView) a.findViewById(R.id.rightListView);
		waitFor(() -> communities.getAdapter().getItem(0) != null);
		communities.performItemClick(communities.getAdapter().getView(0, null, communities), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		JSONObject frame = waitForFrame(PushServer.NOTIFI_MSG, "欢迎来到蔚蓝便利店");
		assertEquals("老王您好,欢迎来到蔚蓝便利店", frame.getJSONObject("content").getString("content"));
		assertEquals("u_s1", frame.getJSONObject("content").getString("sender"));
	}
}
