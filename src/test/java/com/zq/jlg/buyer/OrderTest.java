package com.zq.jlg.buyer;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import com.zq.jlg.buyer.activity.OrderInfoActivity;

import org.robolectric.Robolectric;

import backend.ShopServer;

/** Orders of the buyer u_b1 at seller s1, put straight into the stand-in. */
public abstract class OrderTest extends ShopTest {
	/** Opens the order list, which asks for page 1 twice as it opens (autoRefresh, then its tab click): both replies are let in. */
	protected OrderInfoActivity openOrderList() throws Exception {
		OrderInfoActivity a = Robolectric.buildActivity(OrderInfoActivity.class).setup().get();
		Thread.sleep(500);
		waitFor(() -> true);
		return a;
	}

	protected JSONObject addOrder(int payStatus, int orderStatus, int cancelStatus) {
		JSONObject order = new JSONObject();
		order.put("_id", ShopServer.newId());
		order.put("orderNo", "2026010112000" + server.list("orders").size());
		order.put("userId", "u_b1");
		order.put("sellerId", "s1");
		order.put("createTime", 1767240000000L + server.list("orders").size() * 60000L);
		order.put("sendTime", "尽快送达");
		order.put("memberRemark", "放门口");
		order.put("sendName", "张三");
		order.put("sendContactPhone", "13900000009");
		order.put("sendContact", "蔚蓝海岸");
		order.put("sendAddress", "3栋101");
		JSONArray items = new JSONArray();
		items.add(new JSONObject().fluentPut("productId", "pr1").fluentPut("name", "可口可乐").fluentPut("icon", "img_pr1")
				.fluentPut("price", 3.5).fluentPut("count", 2));
		order.put("orderItems", items);
		order.put("freight", 5.0);
		order.put("couponPrice", 3.0);
		order.put("totalPrice", 9.0);
		order.put("payStatus", payStatus);
		order.put("orderStatus", orderStatus);
		order.put("cancelStatus", cancelStatus);
		server.list("orders").add(order);
		return order;
	}
}
