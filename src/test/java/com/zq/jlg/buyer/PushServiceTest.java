/*
 * Checks the push service's connection to the server, counted by open sockets per user.
 * MainActivity asks for the service when it starts. The test then runs the service from that exact
 * intent and sees it connect as the buyer. The chat screen shows its connected or not-connected
 * bar from the service's status: command 3 drops the connection, and command 2 brings back exactly
 * one socket.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zq.core.service.ServicePush;
import com.zq.jlg.buyer.activity.ImTalkActivity;
import com.zq.jlg.buyer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.PushServer;

public class PushServiceTest extends PushTest {
	/**
	 * A connection counts only while it is open and carries a PushServer.Peer attachment for this
	 * user. Sockets not yet identified have no attachment.
	 */
	private int socketsOf(String userId) {
		int n = 0;
		for (org.java_websocket.WebSocket c : server.push.getConnections()) {
			if (c.isOpen() && c.getAttachment() != null && userId.equals(((PushServer.Peer) c.getAttachment()).userId)) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void mainStartsTheServiceWhichConnectsAsTheUser() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		Robolectric.buildActivity(MainActivity.class).setup();
		// Robolectric records the start request but does not run the service, so it is built by
		// hand from this intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(ServicePush.class.getName(), started.getComponent().getClassName());
		// Storing the controller in service lets the @After step in PushTest destroy it.
		service = Robolectric.buildService(ServicePush.class, started).create().startCommand(0, 1);
		waitFor(() -> socketsOf("u_b1") == 1);
	}

	@Test
	public void chatStatusFollowsLogoutAndLogin() throws Exception {
		loginAsBuyer();
		startPush();
		ImTalkActivity a = Robolectric.buildActivity(ImTalkActivity.class,
				new Intent().putExtra("reciverId", "u_s1").putExtra("name", "蔚蓝便利店")).setup().get();
		View connCon = a.findViewById(R.id.connCon);
		View notConnCon = a.findViewById(R.id.notConnCon);
		// onResume asks the status (cmd 4)
		waitFor(() -> connCon.getVisibility() == View.VISIBLE && notConnCon.getVisibility() == View.GONE);

		command(3, null); // as logging out does
		waitFor(() -> notConnCon.getVisibility() == View.VISIBLE && connCon.getVisibility() == View.GONE);
		// The status bar can change before the server sees the close, so the socket count is
		// awaited separately.
		waitFor(() -> socketsOf("u_b1") == 0);

		command(2, null); // as logging in does
		waitFor(() -> connCon.getVisibility() == View.VISIBLE);
		// Logging back in must replace the old connection, not add a second one.
		assertEquals(1, socketsOf("u_b1"));
	}
}
