/*
 * Tests OrderConfirmActivity: prices, coupon choice, delivery time slots and address.
 * confirmFromCart fills MainActivity.catMap with two pr1 and one pr4, moves to the cart tab and
 * presses go_pay_order, so the screen starts from the app's own intent. Other tests build the
 * screen directly. slotsAt sets the server's systemTime and returns the labels of the time wheel.
 * The slot tests show 尽快送达 first, then quarter-hour slots between 08:00 and 22:00.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.CouponActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OnlinePayActivity;
import com.zq.jlg.buyer.activity.OrderConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.ShopServer;

/** The address and coupon lines come from getAddress and getMyCoupon, which AccountRoutes answers. */
public class OrderConfirmActivityTest extends ShopTest {
	private static String text(OrderConfirmActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The cart filled on the main screen, then 去结算 on the cart tab. */
	private OrderConfirmActivity confirmFromCart() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// catMap is static and shared, so it is emptied before being filled.
		MainActivity.catMap.clear();
		for (String[] line : new String[][] { { "pr1", "2" }, { "pr4", "1" } }) {
			// The product is cloned so that setting count leaves the server's stored product
			// unchanged.
			JSONObject product = (JSONObject) server.find("products", line[0]).clone();
			product.put("count", Integer.valueOf(line[1]));
			MainActivity.catMap.put(line[0], product);
		}
		// updateShopCat hands catMap to the cart. The test then waits for an s1 entry in
		// SharedDataUtils before pressing 去结算.
		MainActivity.updateShopCat(main);
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor(() -> SharedDataUtils.getData(main, "s1") != null);
		main.findViewById(R.id.go_pay_order).performClick();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(OrderConfirmActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderConfirmActivity.class, next).setup().get();
	}

	@Test
	public void confirmTakesCouponAndOpensPay() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		server.list("addresses").add(new JSONObject().fluentPut("_id", "ad1").fluentPut("userId", "u_b1")
				.fluentPut("name", "张三").fluentPut("phone", "13900000009").fluentPut("address", "3栋101")
				.fluentPut("zoneId", "z1").fluentPut("zoneName", "蔚蓝海岸"));
		// c1 needs an order of 10 and takes 3 off; c2 needs 15 and takes 5 off. Both are unused
		// and expire 86400000 ms, one day, from now.
		server.list("coupons").add(new JSONObject().fluentPut("_id", "c1").fluentPut("userId", "u_b1").fluentPut("name", "满10减3")
				.fluentPut("price", 3).fluentPut("minOrderPrice", 10).fluentPut("endDate", System.currentTimeMillis() + 86400000L)
				.fluentPut("isUse", false));
		// over the goods total 13.5, though not over the payable 18.5
		server.list("coupons").add(new JSONObject().fluentPut("_id", "c2").fluentPut("userId", "u_b1").fluentPut("name", "满15减5")
				.fluentPut("price", 5).fluentPut("minOrderPrice", 15).fluentPut("endDate", System.currentTimeMillis() + 86400000L)
				.fluentPut("isUse", false));
		OrderConfirmActivity a = confirmFromCart();
		waitFor(() -> text(a, R.id.coupon).equals("可用1张优惠券") && text(a, R.id.address_contact).equals("张三"));
		// 18.5 is the 13.5 of goods plus 5.0 freight. A count of one usable coupon shows c2's
		// minimum of 15 is held against 13.5, not 18.5.
		assertEquals("13.5", text(a, R.id.total_price));
		assertEquals("5.0", text(a, R.id.freight));
		assertEquals("18.5", text(a, R.id.total_pay));
		assertEquals("13900000009", text(a, R.id.address_phone));
		assertEquals("3栋101", text(a, R.id.address_address));

		a.findViewById(R.id.coupon).performClick();
		Intent choose = shadowOf(a).getNextStartedActivity();
		assertEquals(CouponActivity.class.getName(), choose.getComponent().getClassName());
		assertTrue(choose.getBooleanExtra("isSelected", false));
		// The coupon screen is given the goods total, not the payable amount, to check coupons
		// against.
		assertEquals(13.5, choose.getDoubleExtra("totalPrice", 0), 0);
		// Result code 200 with couponId and price is the answer the confirm screen takes. A price
		// of 3.0 brings the payable down from 18.5 to 15.5.
		shadowOf(a).receiveResult(choose, 200, new Intent().putExtra("couponId", "c1").putExtra("price", 3.0));
		assertEquals("3.0 元", text(a, R.id.coupon));
		assertEquals("-3.0", text(a, R.id.coupon_price));
		assertEquals("15.5", text(a, R.id.total_pay));

		a.findViewById(R.id.order_confirm_btn).performClick();
		waitFor(() -> a.isFinishing());
		Intent pay = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlinePayActivity.class.getName(), pay.getComponent().getClassName());
		// The saved order must carry the discounted total, the freight, the coupon and the default
		// send time, with one item per cart line. c1 is then marked used and catMap emptied.
		JSONObject order = server.find("orders", pay.getStringExtra("orderId"));
		assertEquals(15.5, order.getDoubleValue("totalPrice"), 0);
		assertEquals(5.0, order.getDoubleValue("freight"), 0);
		assertEquals(3.0, order.getDoubleValue("couponPrice"), 0);
		assertEquals("尽快送达", order.getString("sendTime"));
		assertEquals(2, order.getJSONArray("orderItems").size());
		assertTrue(server.find("coupons", "c1").getBooleanValue("isUse"));
		assertTrue(MainActivity.catMap.isEmpty());
	}

	/** Opens the delivery time wheel at the given server time (today, h:m). */
	private List<String> slotsAt(OrderConfirmActivity a, int hour, int minute) throws Exception {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		// Only hour and minute are changed, so the date stays today.
		server.data.put("systemTime", c.getTimeInMillis());
		a.findViewById(R.id.send_time).performClick();
		// the progress dialog is an AlertDialog too
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timePicker1) != null);
		NumberPicker wheel = (NumberPicker) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.timePicker1);
		// getDisplayedValues holds every label of the wheel, which the tests index into.
		return Arrays.asList(wheel.getDisplayedValues());
	}

	@Test
	public void slotsStartAtNextQuarterAndRollToTomorrow() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
		List<String> slots = slotsAt(a, 10, 7);
		// At 10:07 the first slot is 10:15-10:30, the next quarter after the current time. 尽快送达
		// comes first in every case tested.
		assertEquals(Arrays.asList("尽快送达", "10:15-10:30", "10:30-10:45"), slots.subList(0, 3));
		// After today's last slot, 21:45-22:00, the list goes on with tomorrow from 08:00 and ends
		// with tomorrow's 21:45-22:00.
		int last = slots.indexOf("21:45-22:00");
		assertEquals("明天 08:00-08:15", slots.get(last + 1));
		assertEquals("明天 21:45-22:00", slots.get(slots.size() - 1));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(R.id.timePicker1)).setValue(2);
		dialog.findViewById(R.id.tv_dialog_confirm).performClick();
		assertEquals("10:30-10:45", text(a, R.id.send_time));
	}

	@Test
	public void withoutAddressTheUserFillsIn() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
		// getAddress and getMyCoupon reply in parallel
		waitFor(() -> text(a, R.id.address_phone).equals("13900000000") && !text(a, R.id.coupon).isEmpty());
		// With no saved address, the contact and phone are the logged-in user's nickname and login
		// number, the same values the my-info tab shows.
		assertEquals("老王", text(a, R.id.address_contact));
		assertEquals("暂无可用优惠券", text(a, R.id.coupon));
	}

	@Test
	public void afterClosingOnlyTomorrowsSlots() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
		// At 21:50 no quarter is left before 22:00, so tomorrow's first slot follows 尽快送达
		// directly.
		List<String> slots = slotsAt(a, 21, 50);
		assertEquals(Arrays.asList("尽快送达", "明天 08:00-08:15"), slots.subList(0, 2));
	}

	@Test
	public void beforeOpeningSlotsStartAtOpening() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
		// At 06:20, before 08:00, today's slots begin at 08:00, without a 明天 prefix.
		assertEquals(Arrays.asList("尽快送达", "08:00-08:15"), slotsAt(a, 6, 20).subList(0, 2));
	}

	@Test
	public void addressFailedTheUserFillsInAndConfirms() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		// The address route now fails with ApiError 500, so the test types the contact, phone and
		// address itself.
		server.route("GET", "/crm/MemberAddress/queryMyAddress", req -> {
			throw new ShopServer.ApiError(500, "地址服务故障");
		});
		MainActivity.catMap.clear();
		// One pr1 in catMap gives the confirm button something to order.
		MainActivity.catMap.put("pr1", ((JSONObject) server.find("products", "pr1").clone()).fluentPut("count", 1));
		OrderConfirmActivity a = Robolectric.buildActivity(OrderConfirmActivity.class).setup().get();
		((TextView) a.findViewById(R.id.address_contact)).setText("李四");
		((TextView) a.findViewById(R.id.address_phone)).setText("13900000001");
		((TextView) a.findViewById(R.id.address_address)).setText("5栋202");
		a.findViewById(R.id.order_confirm_btn).performClick();
		waitFor(a::isFinishing);
		JSONObject order = server.find("orders", shadowOf(a).getNextStartedActivity().getStringExtra("orderId"));
		// The typed fields end up as sendName and sendAddress on the saved order.
		assertEquals("李四", order.getString("sendName"));
		assertEquals("5栋202", order.getString("sendAddress"));
	}
}
