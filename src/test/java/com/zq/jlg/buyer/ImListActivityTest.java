/*
 * Checks the chat list. Without a login it starts the login screen and finishes. For a logged-in
 * buyer, the seller's chat row shows the shop name, the last message, its time and the unread
 * count. A tap on the row opens the chat with the seller's user id, name and icon.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.ImListActivity;
import com.zq.jlg.buyer.activity.ImTalkActivity;
import com.zq.jlg.buyer.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ImListActivityTest extends PushTest {
	@Test
	public void notLoggedInOpensLogin() {
		ImListActivity a = Robolectric.buildActivity(ImListActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void sellerChatShowsLastMessageAndUnreadAndOpensTheChat() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		Peer seller = peer("u_s1");
		seller.say("u_b1", "您好");
		seller.say("u_b1", "订单已送出");
		ImListActivity a = Robolectric.buildActivity(ImListActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.imList);
		// A non-null first item is the sign that the row's data has been loaded.
		waitFor(() -> list.getAdapter().getItem(0) != null);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("蔚蓝便利店", ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("订单已送出", ((TextView) row.findViewById(R.id.desc)).getText().toString());
		// msgs index 1 is the second message said, 订单已送出, so its createTime is the one shown, as
		// HH:mm in the default zone.
		long sent = server.list("msgs").getJSONObject(1).getLongValue("createTime");
		assertEquals(new SimpleDateFormat("HH:mm").format(new Date(sent)), ((TextView) row.findViewById(R.id.time)).getText().toString());
		TextView badge = (TextView) row.findViewById(R.id.notifi);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// Both messages are still unread, so the badge shows 2.
		assertEquals("2", badge.getText().toString());

		list.performItemClick(row, 0, 0);
		Intent talk = shadowOf(a).getNextStartedActivity();
		assertEquals(ImTalkActivity.class.getName(), talk.getComponent().getClassName());
		assertEquals("u_s1", talk.getStringExtra("reciverId"));
		assertEquals("蔚蓝便利店", talk.getStringExtra("name"));
		assertEquals("img_s1", talk.getStringExtra("icon"));
	}
}
