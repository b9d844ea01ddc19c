/*
 * Drives the order detail screen for orders that addOrder puts straight into the server. The
 * detail helper logs in, picks a community, opens the screen with the order id and an optional
 * payActivity extra, and waits until the order number shows. One test reads every field of an
 * unpaid order and follows the pay button. The other test opens a paid order in delivery, as after
 * the pay flow, and checks that back leads to the order list.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.OnlinePayActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.activity.OrderInfoDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;

public class OrderInfoDetailActivityTest extends OrderTest {
	/**
	 * The from value goes into the payActivity extra and may be null. The helper returns only
	 * after the loaded order is on screen, so the tests can read fields without waiting.
	 */
	private OrderInfoDetailActivity detail(JSONObject order, String from) throws Exception {
		loginAsBuyer();
		chooseCommunity();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderInfoDetailActivity.class)
				.putExtra("orderId", order.getString("_id")).putExtra("payActivity", from);
		OrderInfoDetailActivity a = Robolectric.buildActivity(OrderInfoDetailActivity.class, i).setup().get();
		// The order number only shows after the order query answers; until then the view holds
		// whatever the layout set.
		waitFor(() -> text(a, R.id.orderno).equals(order.getString("orderNo")));
		return a;
	}

	private static String text(OrderInfoDetailActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheOrderAndPaysWhileUnpaid() throws Exception {
		JSONObject order = addOrder(0, 1, 0);
		OrderInfoDetailActivity a = detail(order, null);
		// createTime is epoch milliseconds, so the expected text is formatted in the JVM's default
		// time zone, the same way the screen formats it.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(order.getLongValue("createTime")), text(a, R.id.createtime));
		assertEquals("尽快送达", text(a, R.id.sendtime));
		assertEquals("放门口", text(a, R.id.remark));
		assertEquals("已提交", text(a, R.id.order_status));
		// Order status 1 highlights the first step of the status bar, orderStatus_order, in the
		// selected tab color.
		int selected = a.getResources().getColor(R.color.tab_bottom_btn_selected);
		assertEquals(selected, ((TextView) a.findViewById(R.id.orderStatus_order)).getCurrentTextColor());
		assertEquals(1, ((ListView) a.findViewById(R.id.listview)).getAdapter().getCount());
		// The expected values follow from addOrder: 3.5 times 2 gives 7.0 for the products, and
		// 7.0 + 5.0 freight − 3.0 coupon gives the 9.0 stored as totalPrice. The coupon is shown
		// with a minus sign.
		assertEquals("7.0", text(a, R.id.total_product_price));
		assertEquals("5.0", text(a, R.id.freight));
		assertEquals("-3.0", text(a, R.id.coupon));
		assertEquals("9.0", text(a, R.id.totalpay));
		assertEquals("张三", text(a, R.id.receivename));
		assertEquals("13900000009", text(a, R.id.receivephone));
		// The address line joins sendContact and sendAddress with no separator.
		assertEquals("蔚蓝海岸3栋101", text(a, R.id.receiveaddress));
		// With payStatus 0 the pay button is shown, and it starts OnlinePayActivity for this
		// order's id.
		a.findViewById(R.id.goto_pay).performClick();
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlinePayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(order.getString("_id"), pay.getStringExtra("orderId"));
	}

	@Test
	public void backFromPayFlowOpensOrderList() throws Exception {
		// payStatus 2 and orderStatus 3 give "配送中" and a hidden pay button. The "payActivity"
		// extra marks that the screen was reached from paying.
		OrderInfoDetailActivity a = detail(addOrder(2, 3, 0), "payActivity");
		assertEquals("配送中", text(a, R.id.order_status));
		assertEquals(View.GONE, a.findViewById(R.id.goto_pay).getVisibility());
		// Back is the left button in the custom action bar view. When the screen came from the pay
		// flow, back opens the order list and finishes the detail screen.
		a.getActionBar().getCustomView().findViewById(R.id.left_btn).performClick();
		assertEquals(OrderInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, a.isFinishing());
	}
}
