/*
 * Checks the chat screen with the seller's user u_s1 over the fake push server. History and the
 * peer's name are loaded from the server, and a sent row is marked as sending until its echo.
 * Messages from other peers are kept out, empty text is refused, and nothing is sent while
 * disconnected until the connect button brings the push service up. open builds the screen, and
 * the helpers read rows through the list adapter, whose items are maps with a content key.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.core.service.ServicePush;
import com.zq.jlg.buyer.activity.ImTalkActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import backend.PushServer;

public class ImTalkActivityTest extends PushTest {
	private ImTalkActivity a;
	private ListView list;

	/** Opens the chat with the seller's user u_s1 as the chat list does, or with "other". */
	private void open(boolean other) {
		Intent i = new Intent().putExtra("reciverId", "u_s1");
		if (other) {
			// Without name and icon extras the screen must fetch the peer itself;
			// historyAndPeerFromTheServer checks the title it gets.
			i.putExtra("other", true);
		} else {
			i.putExtra("name", "蔚蓝便利店").putExtra("icon", "img_s1");
		}
		a = Robolectric.buildActivity(ImTalkActivity.class, i).setup().get();
		list = (ListView) a.findViewById(R.id.msgList);
	}

	private int rows() {
		return list.getAdapter().getCount();
	}

	private String text(int pos) {
		return (String) ((Map<?, ?>) list.getAdapter().getItem(pos)).get("content");
	}

	private View sendingMark(int pos) {
		ListAdapter adapter = list.getAdapter();
		// A fresh view is built from the adapter with no view to reuse, so the mark reflects the
		// item's current state.
		return adapter.getView(pos, null, list).findViewById(R.id.sending);
	}

	private void submit(String text) {
		((EditText) a.findViewById(R.id.content)).setText(text);
		a.findViewById(R.id.submit).performClick();
	}

	@Test
	public void historyAndPeerFromTheServer() throws Exception {
		loginAsBuyer();
		peer("u_s1").say("u_b1", "欢迎光临");
		open(true);
		// Waits for the row's item as well as the count, so text(0) has a map to read.
		waitFor(() -> rows() == 1 && list.getAdapter().getItem(0) != null);
		assertEquals("欢迎光临", text(0));
		assertEquals("蔚蓝便利店", ((TextView) a.findViewById(android.R.id.title)).getText().toString());
	}

	@Test
	public void sentRowShowsSendingUntilTheEcho() throws Exception {
		loginAsBuyer();
		Peer seller = peer("u_s1");
		startPush();
		open(false);
		waitFor(() -> a.findViewById(R.id.connCon).getVisibility() == View.VISIBLE && rows() == 0);
		submit("在吗");
		assertEquals(1, rows());
		assertEquals(View.VISIBLE, sendingMark(0).getVisibility());
		waitFor(() -> sendingMark(0).getVisibility() == View.GONE);
		// The seller's peer must have received a NOTIFI_MSG frame carrying the same text.
		assertEquals("在吗", seller.next(PushServer.NOTIFI_MSG).getJSONObject("content").getString("content"));
	}

	@Test
	public void peerMessageShowsButNotOthers() throws Exception {
		loginAsBuyer();
		Peer seller = peer("u_s1");
		Peer other = peer("u_s2");
		startPush();
		open(false);
		waitFor(() -> rows() == 0);
		other.say("u_b1", "我是别家");
		// The other peer's frame is awaited first, so by the time the seller's message shows, the
		// earlier one has had its chance and was not added.
		waitForFrame(PushServer.NOTIFI_MSG, "我是别家");
		seller.say("u_b1", "您的订单到了");
		waitFor(() -> rows() == 1);
		assertEquals("您的订单到了", text(0));
	}

	@Test
	public void emptyTextIsRefused() throws Exception {
		loginAsBuyer();
		open(false);
		waitFor(() -> rows() == 0);
		submit("");
		assertEquals("必须输入内容", ShadowToast.getTextOfLatestToast());
		assertEquals(0, rows());
	}

	@Test
	public void nothingIsSentWhileDisconnectedAndConnectReconnects() throws Exception {
		loginAsBuyer();
		open(false);
		waitFor(() -> rows() == 0);
		assertEquals(View.VISIBLE, a.findViewById(R.id.notConnCon).getVisibility());
		submit("在吗");
		assertEquals(View.VISIBLE, sendingMark(0).getVisibility());
		waitFor(() -> true);
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			// While disconnected, no broadcast may carry cmd 5.
			assertFalse(i.getIntExtra("cmd", 0) == 5);
		}
		// the push service is up but not connected; 连接 asks it to connect
		service = Robolectric.buildService(ServicePush.class).create();
		a.findViewById(R.id.connect).performClick();
		waitFor(() -> a.findViewById(R.id.connCon).getVisibility() == View.VISIBLE);
	}
}
