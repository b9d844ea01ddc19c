package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/** Orders, their comments and payment. */
public class OrderRoutes {
	OrderRoutes(final ShopServer s) {
		// 18 getSystemTime: the clock, or data.systemTime when a test has set it
		s.route("GET", "/common/Setting/getSystemTime", req -> new JSONObject().fluentPut("time", now(s)));
		// 15 orderConfirm: the order from the cart at the stand-in's prices, its freight and coupon
		s.route("POST", "/order/OrderInfo/booking", req -> {
			JSONObject user = req.user();
			JSONObject seller = s.find("sellers", req.body.getString("sellerId"));
			JSONArray list = req.body.getJSONArray("orderItemList");
			if (seller == null || list == null || list.isEmpty()) {
				throw new ShopServer.ApiError(400, "购物车是空的");
			}
			JSONArray items = new JSONArray();
			double goods = 0;
			for (Object o : list) {
				JSONObject line = (JSONObject) o;
				JSONObject product = s.find("products", line.getString("productId"));
				if (product == null) {
					throw new ShopServer.ApiError(400, "商品已下架");
				}
				JSONObject item = new JSONObject();
				item.put("productId", product.getString("_id"));
				item.put("name", product.getString("name"));
				item.put("icon", product.getString("icon"));
				item.put("price", product.getDoubleValue("price"));
				item.put("count", line.getIntValue("count"));
				items.add(item);
				goods += product.getDoubleValue("price") * line.getIntValue("count");
			}
			JSONObject order = new JSONObject();
			String[] keys = { "sendContact", "sendName", "sendContactPhone", "sendAddress", "memberRemark", "sendTime" };
			for (String k : keys) {
				order.put(k, req.body.getString(k));
			}
			long now = now(s);
			order.put("_id", ShopServer.newId());
			order.put("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)) + (1000 + new Random().nextInt(9000)));
			order.put("userId", user.getString("_id"));
			order.put("sellerId", seller.getString("_id"));
			order.put("createTime", now);
			order.put("orderItems", items);
			double freight = freight(seller.getString("shipping"), goods);
			double couponPrice = 0;
			JSONObject coupon = s.find("coupons", req.body.getString("couponId"));
			if (coupon != null && user.getString("_id").equals(coupon.getString("userId")) && !coupon.getBooleanValue("isUse")) {
				couponPrice = coupon.getDoubleValue("price");
				coupon.put("isUse", true);
				coupon.put("useTime", now);
				order.put("couponId", coupon.getString("_id"));
			}
			order.put("freight", freight);
			order.put("couponPrice", couponPrice);
			order.put("totalPrice", Math.round((goods + freight - couponPrice) * 100) / 100.0);
			order.put("payStatus", 0);
			order.put("orderStatus", 1);
			order.put("cancelStatus", 0);
			s.list("orders").add(order);
			JSONObject address = req.body.getJSONObject("addressData");
			if (address != null) {
				address.put("userId", user.getString("_id"));
				s.list("addresses").add(address);
			}
			return new JSONObject().fluentPut("_id", order.getString("_id"));
		});
		// 19 getOrderInfo: one of the user's orders by __id, or a page of the new/complete ones, newest first
		s.route("GET", "/order/OrderInfo/buyerOrder", req -> {
			String userId = req.user().getString("_id");
			String id = req.query.get("__id");
			boolean complete = "complete".equals(req.query.get("selectType"));
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				boolean done = order.getIntValue("cancelStatus") < 0 || order.getIntValue("orderStatus") >= 8;
				if (userId.equals(order.getString("userId")) && (id != null ? id.equals(order.getString("_id")) : done == complete)) {
					found.add(order);
				}
			}
			found.sort((a, b) -> Long.compare(b.getLongValue("createTime"), a.getLongValue("createTime")));
			if (id != null) {
				return ShopServer.items(found);
			}
			int size = Integer.parseInt(req.query.get("pageSize"));
			int page = Integer.parseInt(req.query.get("pageNo"));
			JSONObject reply = ShopServer.items(found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size)));
			reply.put("totalPage", (found.size() + size - 1) / size);
			return reply;
		});
		// 28 cancelOrderInfo: while unpaid, or paid and not yet on its way
		s.route("PUT", "/order/OrderInfo/cancel", req -> {
			JSONObject order = myOrder(s, req, req.body.getString("_id"));
			if (order.getIntValue("payStatus") == 2 && order.getIntValue("orderStatus") > 2) {
				throw new ShopServer.ApiError(400, "订单已在配送，不能取消");
			}
			order.put("cancelStatus", -1);
			return new JSONObject().fluentPut("_id", order.getString("_id"));
		});
		// 35 confirmOrder: the buyer has received the goods
		s.route("PUT", "/order/OrderInfo/confirmOrder", req -> {
			JSONObject order = myOrder(s, req, req.body.getString("_id"));
			order.put("orderStatus", 8);
			return new JSONObject().fluentPut("_id", order.getString("_id")).fluentPut("orderStatus", 8);
		});
		// 25 saveOrderComment: stored for getComment; the order is then complete
		s.route("PUT", "/order/OrderInfo/saveComment", req -> {
			JSONObject order = myOrder(s, req, req.body.getString("orderId"));
			JSONObject comment = new JSONObject();
			comment.put("_id", req.body.getString("_id"));
			comment.put("orderId", order.getString("_id"));
			comment.put("sellerId", order.getString("sellerId"));
			comment.put("userId", order.getString("userId"));
			comment.put("sendStar", req.body.getIntValue("sendStar"));
			comment.put("serviceStar", req.body.getIntValue("serviceStar"));
			comment.put("description", req.body.getString("description"));
			comment.put("createTime", now(s));
			s.list("orderComments").add(comment);
			order.put("orderStatus", 9);
			return new JSONObject().fluentPut("_id", comment.getString("_id"));
		});
		// 40 getAliSign: the order string the Alipay SDK is given
		s.route("POST", "/order/Pay/getSignAlipay", req -> {
			JSONObject order = myOrder(s, req, req.body.getString("orderId"));
			if (!payable(order)) {
				throw new ShopServer.ApiError(400, "订单不能支付");
			}
			return new JSONObject().fluentPut("alipayInfo", "partner=\"2088000000000000\"&out_trade_no=\"" + order.getString("orderNo")
					+ "\"&subject=\"订单" + order.getString("orderNo") + "\"&total_fee=\"" + order.get("totalPrice") + "\"&sign=\"stand-in\"");
		});
		// 45 getWechatSign: the fields of a PayReq; as WeChat's unifiedorder, no prepayid when it cannot be paid
		s.route("POST", "/order/Pay/unifiedorder", req -> {
			JSONObject order = myOrder(s, req, req.body.getString("orderId"));
			JSONObject reply = new JSONObject();
			if (!payable(order)) {
				return reply.fluentPut("return_code", "FAIL").fluentPut("return_msg", "订单不能支付");
			}
			reply.put("appid", "wx0000000000000000");
			reply.put("partnerid", "1900000000");
			reply.put("prepayid", "wx" + order.getString("_id"));
			reply.put("noncestr", ShopServer.newId());
			reply.put("timestamp", String.valueOf(now(s) / 1000));
			reply.put("package", "Sign=WXPay");
			reply.put("sign", "stand-in");
			return reply;
		});
		// 46 getPayStatus: true once the payment notice has come (PushServer.pushOrderPaid)
		s.route("GET", "/order/Pay/getPayStatus", req -> new JSONObject().fluentPut("payStatus",
				myOrder(s, req, req.query.get("orderId")).getIntValue("payStatus") == 2));
	}

	/** The seller's freight for a goods total: rules "start-end=>fee" joined by ",", the first match wins. */
	static double freight(String shipping, double goods) {
		if (shipping != null && !shipping.isEmpty()) {
			for (String rule : shipping.split(",")) {
				String[] range = rule.split("=>")[0].split("-");
				if (goods >= Double.parseDouble(range[0]) && goods <= Double.parseDouble(range[1])) {
					return Double.parseDouble(rule.split("=>")[1]);
				}
			}
		}
		return 0;
	}

	static long now(ShopServer s) {
		return s.data.containsKey("systemTime") ? s.data.getLongValue("systemTime") : System.currentTimeMillis();
	}

	static boolean payable(JSONObject order) {
		return order.getIntValue("payStatus") < 2 && order.getIntValue("cancelStatus") >= 0;
	}

	/** The token user's order with that id, or a 400. */
	static JSONObject myOrder(ShopServer s, ShopServer.Req req, String id) throws ShopServer.ApiError {
		String userId = req.user().getString("_id");
		JSONObject order = s.find("orders", id);
		if (order == null || !userId.equals(order.getString("userId"))) {
			throw new ShopServer.ApiError(400, "没有这个订单");
		}
		return order;
	}
}
