package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The push channel (websocket, ../shared/api.md section 6) beside the HTTP stand-in. A socket
 * connects as ws://host:port/push?token=..&deviceId=..; it is the user of its token (an unknown
 * token is closed). Every frame is an envelope {_id, actionPath, content}.
 */
public class PushServer extends WebSocketServer {
	public static final String SEND_MSG = "1:post@/im/ImMsg/sendMsg";
	public static final String NOTIFI_MSG = "1:post@/im/ImMsg/notifi_msg";
	public static final String ORDER_NOTIFI = "1:post@/order/OrderInfo/order_notifi";
	public static final String ORDER_PAY = "1:post@/order/OrderInfo/order_pay";

	private final ShopServer shop;
	private final CountDownLatch started = new CountDownLatch(1);

	/** A connection's user and device. */
	public static class Peer {
		public final String userId;
		public final String deviceId;

		Peer(String userId, String deviceId) {
			this.userId = userId;
			this.deviceId = deviceId;
		}
	}

	PushServer(ShopServer shop, int port) {
		super(new InetSocketAddress("localhost", port));
		this.shop = shop;
		setReuseAddr(true);
	}

	/** Starts listening and waits (5 s at most) until the port is bound. */
	void startAndWait() {
		start();
		try {
			started.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String token = null;
		String deviceId = null;
		String query = URI.create(handshake.getResourceDescriptor()).getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				String v = kv.length > 1 ? URLDecoder.decode(kv[1], java.nio.charset.StandardCharsets.UTF_8) : "";
				if (kv[0].equals("token")) {
					token = v;
				} else if (kv[0].equals("deviceId")) {
					deviceId = v;
				}
			}
		}
		String userId;
		synchronized (shop) {
			userId = token == null ? null : shop.tokens.getString(token);
		}
		if (userId == null) {
			conn.close(1008, ShopServer.NOT_LOGIN);
			return;
		}
		conn.setAttachment(new Peer(userId, deviceId));
	}

	@Override
	public void onMessage(WebSocket conn, String text) {
		Peer from = conn.getAttachment();
		JSONObject frame = JSON.parseObject(text);
		if (from == null || !SEND_MSG.equals(frame.getString("actionPath"))) {
			return;
		}
		JSONObject in = frame.getJSONObject("content");
		JSONObject msg = new JSONObject();
		synchronized (shop) {
			long now = System.currentTimeMillis();
			msg.put("_id", in.getString("_id") == null ? ShopServer.newId() : in.getString("_id"));
			msg.put("sender", in.getString("sender"));
			msg.put("reciver", in.getString("reciver"));
			msg.put("content", in.getString("content"));
			msg.put("deviceId", from.deviceId);
			msg.put("createTime", now);
			msg.put("read", false);
			shop.list("msgs").add(msg);
			ChatRoutes.touchChat(shop, msg.getString("sender"), msg.getString("reciver"), msg.getString("content"), now);
			ChatRoutes.touchChat(shop, msg.getString("reciver"), msg.getString("sender"), msg.getString("content"), now);
		}
		JSONObject echo = new JSONObject();
		echo.put("_id", frame.getString("_id"));
		echo.put("actionPath", SEND_MSG);
		echo.put("content", new JSONObject());
		conn.send(echo.toJSONString());
		JSONObject notifi = new JSONObject();
		for (String k : new String[] { "_id", "sender", "reciver", "content", "deviceId" }) {
			notifi.put(k, msg.get(k));
		}
		push(msg.getString("reciver"), NOTIFI_MSG, notifi);
		// the sender's devices too: the one that sent it keeps quiet by its deviceId
		if (!msg.getString("reciver").equals(msg.getString("sender"))) {
			push(msg.getString("sender"), NOTIFI_MSG, notifi);
		}
	}

	/** As the seller's side would: sets the order's status (accept, reject or send) and pushes order_notifi. */
	public void pushOrderStatus(String orderId, String status) {
		JSONObject content = new JSONObject();
		String userId;
		synchronized (shop) {
			JSONObject order = shop.find("orders", orderId);
			if ("reject".equals(status)) {
				order.put("cancelStatus", -2);
			} else {
				order.put("orderStatus", "accept".equals(status) ? 2 : 3);
			}
			content.put("status", status);
			content.put("orderNo", order.getString("orderNo"));
			userId = order.getString("userId");
		}
		push(userId, ORDER_NOTIFI, content);
	}

	/** As the payment notice would: marks the order paid and pushes order_pay. */
	public void pushOrderPaid(String orderId, String payType) {
		String userId;
		synchronized (shop) {
			JSONObject order = shop.find("orders", orderId);
			order.put("payStatus", 2);
			order.put("payType", payType);
			userId = order.getString("userId");
		}
		JSONObject content = new JSONObject();
		content.put("orderId", orderId);
		content.put("payType", payType);
		push(userId, ORDER_PAY, content);
	}

	/** Sends a frame to every connection of the user. */
	public void push(String userId, String actionPath, JSONObject content) {
		JSONObject frame = new JSONObject();
		frame.put("_id", ShopServer.newId());
		frame.put("actionPath", actionPath);
		frame.put("content", content);
		for (WebSocket conn : getConnections()) {
			Peer peer = conn.getAttachment();
			if (peer != null && peer.userId.equals(userId) && conn.isOpen()) {
				conn.send(frame.toJSONString());
			}
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		ex.printStackTrace();
		started.countDown();
	}
}
