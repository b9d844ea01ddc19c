/*
 * Checks the coupon list in its two modes against coupons stored on the fake server for buyer
 * u_b1. In choosing mode, opened with a goods total of 30, each row gets a state text, and only a
 * usable coupon ends the screen with its id and price. In plain mode no state is judged. An order
 * that already used a coupon today at the store blocks every coupon.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.CouponActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CouponTest extends ShopTest {
	private ListView rows;

	/**
	 * Every coupon is worth 5; endDate is in epoch milliseconds and isUse marks the coupon as
	 * spent.
	 */
	private void addCoupon(String id, int minOrderPrice, long endDate, boolean isUse) {
		server.list("coupons").add(JSONObject.parseObject("{_id:'" + id + "', userId:'u_b1', name:'券" + id
				+ "', icon:'img_ck_new', price:5, minOrderPrice:" + minOrderPrice + ", endDate:" + endDate + ", isUse:" + isUse + "}"));
	}

	/** Opens the coupons for choosing with a goods total of 30. */
	private CouponActivity openForChoosing(int count) throws Exception {
		loginAsBuyer();
		chooseCommunity();
		Intent intent = new Intent().putExtra("isSelected", true).putExtra("totalPrice", 30.0);
		CouponActivity a = Robolectric.buildActivity(CouponActivity.class, intent).setup().get();
		rows = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == count);
		return a;
	}

	private String state(int row) {
		return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.couponState)).getText().toString();
	}

	@Test
	public void statesAndChoosingAUsableCoupon() throws Exception {
		// One day (86400000 ms) from now, so these coupons have not yet expired.
		long later = System.currentTimeMillis() + 86400000L;
		addCoupon("c1", 10, System.currentTimeMillis() - 86400000L, false);
		addCoupon("c2", 10, later, true);
		addCoupon("c3", 100, later, false);
		addCoupon("c4", 20, later, false);
		// Against a total of 30: c1 ended a day ago, c2 is used, c3 needs 100 and c4 needs 20, so
		// only c4 can be chosen; rows keep insertion order.
		CouponActivity a = openForChoosing(4);
		assertEquals("已过期", state(0));
		assertEquals("已使用", state(1));
		assertEquals("不符合条件", state(2));
		assertEquals("券c4", ((TextView) rows.getAdapter().getView(3, null, rows).findViewById(R.id.title)).getText().toString());

		// Tapping the row that fails its minimum leaves the screen open; tapping c4 finishes it
		// with the result checked below.
		rows.performItemClick(null, 2, 2);
		assertFalse(a.isFinishing());
		rows.performItemClick(null, 3, 3);
		assertTrue(a.isFinishing());
		assertEquals(CouponActivity.resultCode, shadowOf(a).getResultCode());
		assertEquals("c4", shadowOf(a).getResultIntent().getStringExtra("couponId"));
		assertEquals(5.0, shadowOf(a).getResultIntent().getDoubleExtra("price", 0), 0);
	}

	@Test
	public void plainListDoesNotJudgeTheMinimum() throws Exception {
		addCoupon("c4", 20, System.currentTimeMillis() + 86400000L, false);
		loginAsBuyer();
		chooseCommunity();
		rows = (ListView) Robolectric.buildActivity(CouponActivity.class).setup().get().findViewById(R.id.listview);
		waitFor(() -> rows.getAdapter().getCount() == 1);
		assertEquals("", state(0));
	}

	@Test
	public void dailyLimitOfTheStoreMakesCouponsUnusable() throws Exception {
		addCoupon("c4", 20, System.currentTimeMillis() + 86400000L, false);
		// A paid order from this buyer at s1, made today, that carries a coupon id; with it in
		// place, the one coupon gets the daily-limit state even though it is otherwise usable, and
		// a tap on it does nothing.
		server.list("orders").add(JSONObject.parseObject("{_id:'o1', userId:'u_b1', sellerId:'s1', couponId:'c0', createTime:"
				+ System.currentTimeMillis() + ", orderStatus:1, cancelStatus:0, payStatus:2}"));
		CouponActivity a = openForChoosing(1);
		assertEquals("本商店已超过每日可用优惠劵", state(0));
		rows.performItemClick(null, 0, 0);
		assertFalse(a.isFinishing());
	}
}
