/*
 * Feeds push frames through the running push service and reads what it posts as a system
 * notification. An order status push posts the order's new state with its number and vibrates for
 * 2000 ms. A chat message received with no app task in front posts "新消息" with the text and
 * vibrates for 1000 ms. A message the buyer sent from this device is echoed back by the server,
 * and the app stays silent for it: no notification, no toast, no vibration.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Vibrator;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import backend.PushServer;

/** NotifiMsgActionImpl, as the push service hands it each frame. */
public class PushNotificationTest extends PushTest {
	/**
	 * All notifications here are posted under id 1. The method returns null until one exists,
	 * which the waits rely on.
	 */
	private static Notification posted() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(1);
	}

	private static String title(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TITLE).toString();
	}

	private static String text(Notification n) {
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private static Vibrator vibrator() {
		return (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
	}

	@Test
	public void acceptedOrderPostsItsStatusAndVibrates() throws Exception {
		loginAsBuyer();
		// The order is put straight into the server list; only its number and status matter for
		// the notification text.
		server.list("orders").add(new JSONObject().fluentPut("_id", "o1").fluentPut("orderNo", "20240501001")
				.fluentPut("userId", "u_b1").fluentPut("sellerId", "s1").fluentPut("orderStatus", 1));
		startPush();
		server.push.pushOrderStatus("o1", "accept");
		waitFor(() -> posted() != null);
		assertEquals("商家已接单", title(posted()));
		assertEquals("订单编号：20240501001", text(posted()));
		assertTrue(shadowOf(vibrator()).isVibrating());
		// An order notice vibrates for 2000 ms, while a chat message vibrates for 1000 ms.
		assertEquals(2000, shadowOf(vibrator()).getMilliseconds());
	}

	@Test
	public void messageWhileInBackgroundPostsNewMessage() throws Exception {
		loginAsBuyer(); // no task of the app in front: it is in the background
		Peer seller = peer("u_s1");
		startPush();
		seller.say("u_b1", "您的快递到了");
		waitFor(() -> posted() != null);
		assertEquals("新消息", title(posted()));
		assertEquals("您的快递到了", text(posted()));
		assertEquals(1000, shadowOf(vibrator()).getMilliseconds());
	}

	@Test
	public void ownMessageFromThisDeviceIsSilent() throws Exception {
		loginAsBuyer();
		// The device id stored here is the one the echoed frame is matched against, so the app can
		// tell its own message apart.
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "deviceId", "dev_b1");
		startPush();
		// _resp_id equals _id, as the chat screen sets it when sending.
		String id = UUID.randomUUID().toString();
		JSONObject msg = new JSONObject().fluentPut("_id", id).fluentPut("content", "老板在吗").fluentPut("sender", "u_b1")
				.fluentPut("reciver", "u_s1").fluentPut("_resp_id", id);
		// as the chat screen sends it
		command(5, new JSONObject().fluentPut("_id", id).fluentPut("actionPath", PushServer.SEND_MSG).fluentPut("content", msg)
				.toJSONString());
		// Waiting for the echoed NOTIFI_MSG frame proves the message came back, so the null checks
		// below test silence and not timing.
		waitForFrame(PushServer.NOTIFI_MSG, "老板在吗");
		assertNull(posted());
		assertNull(ShadowToast.getLatestToast());
		assertTrue(!shadowOf(vibrator()).isVibrating());
	}
}
