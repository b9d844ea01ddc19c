package com.zq.jlg.buyer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.network.URL_DEF;
import com.zq.core.service.ServicePush;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.PushServer;

/** Tests with the push service running and other users' websocket clients; all closed after each test. */
public abstract class PushTest extends OrderTest {
	protected ServiceController<ServicePush> service;
	private final List<Peer> peers = new ArrayList<Peer>();

	/** A websocket client of another user (the seller's staff), as that user's app would be. */
	protected class Peer extends WebSocketClient {
		final String userId;
		final BlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();

		Peer(String userId) {
			super(URI.create(URL_DEF.pushUrl + "?token=tok_" + userId + "&deviceId=dev_" + userId));
			this.userId = userId;
		}

		/** The next frame with this actionPath (5 s at most). */
		JSONObject next(String actionPath) throws InterruptedException {
			long end = System.currentTimeMillis() + 5000;
			for (JSONObject f; (f = frames.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null;) {
				if (actionPath.equals(f.getString("actionPath"))) {
					return f;
				}
			}
			throw new AssertionError("no " + actionPath);
		}

		/** Sends a message to the user and waits until the server has stored it. */
		void say(String to, String text) throws InterruptedException {
			JSONObject msg = new JSONObject().fluentPut("_id", UUID.randomUUID().toString()).fluentPut("content", text)
					.fluentPut("sender", userId).fluentPut("reciver", to);
			send(new JSONObject().fluentPut("_id", msg.getString("_id")).fluentPut("actionPath", PushServer.SEND_MSG)
					.fluentPut("content", msg).toJSONString());
			next(PushServer.SEND_MSG);
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
		}

		@Override
		public void onMessage(String message) {
			frames.add(JSON.parseObject(message));
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception ex) {
		}
	}

	protected Peer peer(String userId) throws InterruptedException {
		server.tokens.put("tok_" + userId, userId);
		Peer p = new Peer(userId);
		peers.add(p);
		assertTrue(p.connectBlocking(5, TimeUnit.SECONDS));
		return p;
	}

	/** Starts the push service (as MainActivity.onResume asks) and waits until it is connected. */
	protected void startPush() throws InterruptedException {
		service = Robolectric.buildService(ServicePush.class).create().startCommand(0, 1);
		waitFor(() -> lastPush(1001) != null);
	}

	/** Sends a command (and its content, or null) to the service as the screens do. */
	protected static void command(int cmd, String content) {
		Intent i = new Intent(RuntimeEnvironment.getApplication().getPackageName() + ".send_msg_activity_to_service");
		RuntimeEnvironment.getApplication().sendBroadcast(i.putExtra("cmd", cmd).putExtra("content", content));
	}

	/** The service's last "websocket" broadcast with this event, or null. */
	protected static Intent lastPush(int event) {
		Intent found = null;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("websocket".equals(i.getStringExtra("type")) && i.getIntExtra("event", 0) == event) {
				found = i;
			}
		}
		return found;
	}

	/** Waits until the service has passed on a frame whose content holds this text. */
	protected static JSONObject waitForFrame(String actionPath, String text) throws InterruptedException {
		JSONObject[] frame = new JSONObject[1];
		waitFor(() -> {
			for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
				JSONObject f = i.getIntExtra("event", 0) == 1004 ? JSON.parseObject(i.getStringExtra("content")) : null;
				if (f != null && actionPath.equals(f.getString("actionPath")) && f.getString("content").contains(text)) {
					frame[0] = f;
				}
			}
			return frame[0] != null;
		});
		assertNotNull(frame[0]);
		return frame[0];
	}

	@After
	public void stopPush() throws InterruptedException {
		for (Peer p : peers) {
			p.closeBlocking();
		}
		if (service != null) {
			service.destroy();
		}
	}
}
