/*
 * Drives the service list, its detail screen and the chat with the seller against the backend from
 * ShopTest. chooseCommunity stores seller s1 with seller user u_s1, the list fills from the
 * getServiceBySeller reply, a tapped row starts the detail screen, and its seller button starts
 * the chat screen. The second test holds that reply, so the tap lands before the list has any
 * services.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.ImTalkActivity;
import com.zq.jlg.buyer.activity.ServiceActivity;
import com.zq.jlg.buyer.activity.ServiceInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.CountDownLatch;

public class ServiceTest extends ShopTest {
	@Test
	public void servicesOpenTheirDetailAndChatWithTheSeller() throws Exception {
		chooseCommunity();
		ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		ListView rows = (ListView) a.findViewById(R.id.listview);
		// The reply arrives on a background thread, so waitFor runs the main looper until both
		// rows exist and row 0 holds an item.
		waitFor(() -> rows.getAdapter().getCount() == 2 && rows.getAdapter().getItem(0) != null);
		assertEquals("干洗代收", ((TextView) rows.getAdapter().getView(1, null, rows).findViewById(R.id.name)).getText().toString());

		// No row view is passed, so the item listener gets only position 0.
		rows.performItemClick(null, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ServiceInfoActivity.class.getName(), detail.getComponent().getClassName());
		ServiceInfoActivity info = Robolectric.buildActivity(ServiceInfoActivity.class, detail).setup().get();
		assertEquals("桶装水半小时送到家", ((TextView) info.findViewById(R.id.desc)).getText().toString());
		info.findViewById(R.id.link_seller_btn).performClick();
		Intent chat = shadowOf(info).getNextStartedActivity();
		assertEquals(ImTalkActivity.class.getName(), chat.getComponent().getClassName());
		// The key is spelled "reciverId" on purpose, and u_s1 is the sellerUserId that
		// chooseCommunity stored.
		assertEquals("u_s1", chat.getStringExtra("reciverId"));
	}

	@Test
	public void loadingRowIgnoresTaps() throws Exception {
		chooseCommunity();
		// From here until the latch is counted down, the service list request gets no reply, and
		// the released reply has no body.
		CountDownLatch reply = holdReplies("/product/ServiceInfo/getServiceBySeller");
		ServiceActivity a = Robolectric.buildActivity(ServiceActivity.class).setup().get();
		((ListView) a.findViewById(R.id.listview)).performItemClick(null, 0, 0);
		// The reply is released only after the tap, so the tap hit a list that had no services
		// yet.
		reply.countDown();
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
