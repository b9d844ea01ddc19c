/*
 * Tests OrderInfoActivity, the buyer's order list. list(n) logs in, opens the list and waits until
 * n rows show. rows counts them, treating a null first item as an empty list and leaving out
 * footer views. row builds a fresh view for position i, so its status text and button visibility
 * can be read. The tests cover status labels and buttons, cancelling, confirming receipt, paging
 * with pull-to-refresh, and the reminder sent to the seller.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.activity.OrderInfoDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;

public class OrderInfoActivityTest extends OrderTest {
	private OrderInfoActivity list(int rows) throws Exception {
		loginAsBuyer();
		chooseCommunity();
		OrderInfoActivity a = openOrderList();
		waitFor(() -> rows(a) == rows);
		return a;
	}

	private static int rows(OrderInfoActivity a) {
		ListView l = (ListView) a.findViewById(R.id.orderList);
		// A null first item counts as no rows. Otherwise footers are taken off the count: 10
		// orders with one footer give 11 - 1 = 10.
		return l.getAdapter().getItem(0) == null ? 0 : l.getCount() - l.getFooterViewsCount();
	}

	private static View row(OrderInfoActivity a, int i) {
		ListView l = (ListView) a.findViewById(R.id.orderList);
		return l.getAdapter().getView(i, null, l);
	}

	private static String state(View row) {
		return ((TextView) row.findViewById(R.id.orderState)).getText().toString();
	}

	private static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	@Test
	public void tabsShowStatusAndButtons() throws Exception {
		addOrder(0, 1, 0);
		addOrder(2, 1, 0);
		addOrder(2, 2, 0);
		JSONObject done = addOrder(2, 8, 0);
		// Four orders are added but three rows are expected, because the finished one appears only
		// under end_order. Rows come newest first, so the third order added is row 0 and the first
		// is row 2.
		OrderInfoActivity a = list(3);
		View accepted = row(a, 0), waiting = row(a, 1), unpaid = row(a, 2);
		assertEquals("商家已接单", state(accepted));
		assertTrue(shown(accepted, R.id.goto_confirm));
		assertEquals("待接单", state(waiting));
		assertTrue(shown(waiting, R.id.goto_call) && shown(waiting, R.id.cancel) && !shown(waiting, R.id.goto_pay));
		assertEquals("待付款", state(unpaid));
		assertTrue(shown(unpaid, R.id.goto_pay) && shown(unpaid, R.id.cancel));

		a.findViewById(R.id.end_order).performClick();
		waitFor(() -> rows(a) == 1);
		assertEquals("已完成", state(row(a, 0)));
		assertTrue(shown(row(a, 0), R.id.goto_comment));
		ListView l = (ListView) a.findViewById(R.id.orderList);
		// Clicking position 0 on the finished tab must open the detail of that order.
		l.performItemClick(l, 0, 0);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(done.getString("_id"), detail.getStringExtra("orderId"));
	}

	@Test
	public void cancelAfterItsDialog() throws Exception {
		JSONObject order = addOrder(0, 1, 0);
		OrderInfoActivity a = list(1);
		row(a, 0).findViewById(R.id.cancel).performClick();
		assertEquals("确定取消订单吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "已取消".equals(state(row(a, 0))));
		// The order held by the server must now have cancelStatus -1.
		assertEquals(-1, order.getIntValue("cancelStatus"));
	}

	@Test
	public void confirmReceipt() throws Exception {
		JSONObject order = addOrder(2, 2, 0);
		OrderInfoActivity a = list(1);
		// Confirming needs no dialog: the click alone must complete the row and set orderStatus to
		// 8 on the server.
		row(a, 0).findViewById(R.id.goto_confirm).performClick();
		waitFor(() -> shown(row(a, 0), R.id.goto_comment));
		assertEquals("已完成", state(row(a, 0)));
		assertEquals(8, order.getIntValue("orderStatus"));
	}

	@Test
	public void pullRefreshesAndEndLoadsNextPage() throws Exception {
		for (int i = 0; i < 12; i++) {
			addOrder(0, 1, 0);
		}
		// Twelve orders give a first page of 10. Selecting the last row loads the remaining 2,
		// after which the footer reports that there is no more.
		OrderInfoActivity a = list(10);
		ListView l = (ListView) a.findViewById(R.id.orderList);
		l.setSelection(9);
		waitFor(() -> rows(a) == 12);
		TextView footer = (TextView) a.findViewById(R.id.loadmore_default_footer_tv);
		waitFor(() -> "没有更多了".equals(footer.getText().toString()));

		// This order is added after the first load, so it can only appear after a refresh.
		JSONObject newest = addOrder(0, 1, 0);
		l.setSelection(0);
		// The pull is made only once the list can no longer scroll up, that is, when it is at its
		// top.
		waitFor(() -> !l.canScrollVertically(-1));
		View frame = a.findViewById(R.id.orderLayout);
		long t = SystemClock.uptimeMillis();
		// Down at y 10, moves to 100 and 300, up at 300: a 290-pixel downward drag on orderLayout.
		// After it the list must be back to one page of 10, with the new order first.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_UP, 300 } }) {
			frame.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 50, e[1], 0));
		}
		waitFor(() -> rows(a) == 10 && newest.getString("orderNo").equals(((JSONObject) l.getItemAtPosition(0)).getString("orderNo")));
	}

	@Test
	public void reminderGoesToTheSellersUser() throws Exception {
		JSONObject order = addOrder(2, 1, 0);
		// A fixed systemTime makes the reminder text predictable. The expected text formats the
		// same instant as yyyy-MM-dd HH:mm:ss in the default time zone.
		server.data.put("systemTime", 1767240000000L);
		OrderInfoActivity a = list(1);
		row(a, 0).findViewById(R.id.goto_call).performClick();
		// The toast must appear right on the click, while the broadcast to the service is waited
		// for.
		assertEquals("已提醒卖家接单", ShadowToast.getTextOfLatestToast());
		String action = a.getPackageName() + ".send_msg_activity_to_service";
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> action.equals(i.getAction())));
		Intent cmd = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.filter(i -> action.equals(i.getAction())).findFirst().get();
		// The message must carry cmd 5. Its content JSON holds an inner content that names u_s1 as
		// reciver and u_b1 as sender.
		assertEquals(5, cmd.getIntExtra("cmd", 0));
		JSONObject msg = JSONObject.parseObject(cmd.getStringExtra("content")).getJSONObject("content");
		assertEquals("u_s1", msg.getString("reciver"));
		assertEquals("u_b1", msg.getString("sender"));
		String when = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(1767240000000L);
		assertEquals("订单:" + order.getString("orderNo") + "在 " + when + "催单,请及时处理", msg.getString("content"));
	}
}
