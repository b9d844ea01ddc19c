/*
 * Follows one order from the finished tab of the order list to OrderCommentActivity and back. The
 * row's goto_comment button starts the comment screen. Submitting ratings and text saves an
 * orderComments entry and sets the order's orderStatus to 9. Handing the result back to the list
 * must turn the row into a plain completed one, with neither the comment nor the confirm button
 * shown.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.OrderCommentActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OrderCommentActivityTest extends OrderTest {
	@Test
	public void commentCompletesTheOrderRow() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		JSONObject order = addOrder(2, 8, 0);
		OrderInfoActivity list = openOrderList();
		ListView l = (ListView) list.findViewById(R.id.orderList);
		list.findViewById(R.id.end_order).performClick();
		// end_order switches to the finished orders. A non-null first adapter item shows they have
		// loaded.
		waitFor(() -> l.getAdapter().getItem(0) != null);
		l.getAdapter().getView(0, null, l).findViewById(R.id.goto_comment).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();
		assertEquals(OrderCommentActivity.class.getName(), open.getComponent().getClassName());

		OrderCommentActivity a = Robolectric.buildActivity(OrderCommentActivity.class, open).setup().get();
		((RatingBar) a.findViewById(R.id.send_star)).setRating(4);
		((RatingBar) a.findViewById(R.id.service_star)).setRating(5);
		((TextView) a.findViewById(R.id.description)).setText("很好");
		a.findViewById(R.id.ok).performClick();
		waitFor(() -> a.isFinishing());
		// -1 is Activity.RESULT_OK. The same code and result intent are later handed to the list.
		assertEquals(-1, shadowOf(a).getResultCode());
		// The last entry is read, so comments already in the collection do not affect the check.
		JSONObject comment = server.list("orderComments").getJSONObject(server.list("orderComments").size() - 1);
		assertEquals(order.getString("_id"), comment.getString("orderId"));
		assertEquals(4, comment.getIntValue("sendStar"));
		assertEquals("很好", comment.getString("description"));
		// order is the server's own object, so the change is visible here without another lookup.
		assertEquals(9, order.getIntValue("orderStatus"));

		shadowOf(list).receiveResult(open, -1, shadowOf(a).getResultIntent());
		// A fresh row view shows the adapter's state after the list has handled the result.
		View row = l.getAdapter().getView(0, null, l);
		assertTrue(row.findViewById(R.id.goto_comment).getVisibility() != View.VISIBLE);
		assertTrue(row.findViewById(R.id.goto_confirm).getVisibility() != View.VISIBLE);
		assertEquals("已完成", ((TextView) row.findViewById(R.id.orderState)).getText().toString());
	}
}
