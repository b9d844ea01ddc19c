/*
 * Tests the cart tab of the main screen. openCart puts clones of seeded products with their counts
 * into the static MainActivity.catMap, calls updateShopCat and switches to tab 2. The tests then
 * read the total price, the freight hint from the seller's price bands, the row list and the tab
 * badge. They also check that a missing login sends the user to the login screen, and that an
 * empty cart shows the empty view.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.LoginActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OrderConfirmActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class ShopcarActivityTest extends CartTest {
	/** Fills the cart as adding on an earlier screen would have, then opens the cart tab. */
	private MainActivity openCart(Object... idCounts) throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// idCounts alternates product id and count: ("pr1", 1, "pr4", 4) makes two cart entries.
		for (int i = 0; i < idCounts.length; i += 2) {
			// The clone keeps the added "count" out of the server's seeded product.
			JSONObject value = (JSONObject) server.find("products", (String) idCounts[i]).clone();
			value.put("count", idCounts[i + 1]);
			MainActivity.catMap.put((String) idCounts[i], value);
		}
		MainActivity.updateShopCat(a);
		a.mTabHost.setCurrentTab(2);
		// A condition that is always true makes waitFor run the main looper once and return.
		waitFor(() -> true);
		return a;
	}

	private static String text(MainActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void notLoggedInOpensLoginAndShowsFirstTab() throws Exception {
		chooseCommunity();
		MainActivity a = openCart();
		// No loginAsBuyer ran, so opening the cart tab starts the login screen and the tab falls
		// back to 0.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, a.mTabHost.getCurrentTab());
	}

	@Test
	public void freightBandFollowsTotalAndMinusToZeroRemovesRow() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		// 3.5 + 4 x 6.5 = 29.5, inside the seller's band 0-29.99=>5
		MainActivity a = openCart("pr1", 1, "pr4", 4);
		ListView list = (ListView) a.findViewById(R.id.shopcarList);
		// The hint is the band top minus the total: 29.99 - 29.50 = 0.49.
		waitFor(() -> text(a, R.id.ji_shipping).equals("差0.49免运费") && list.getChildCount() == 2);
		assertEquals(List.of("可口可乐", "原味薯片"), names(list));
		assertEquals("29.50", text(a, R.id.total_price));
		// one more cola: 33.0 falls in the band 30-99999=>0
		View cola = list.getChildAt(0);
		cola.findViewById(R.id.addBtn).performClick();
		// 29.50 + 3.50 for the second cola = 33.00.
		assertEquals("33.00", text(a, R.id.total_price));
		assertEquals("免运费", text(a, R.id.ji_shipping));
		// minus down to 0 takes the row out of the cart and the list
		cola.findViewById(R.id.jianBtn).performClick();
		cola.findViewById(R.id.jianBtn).performClick();
		waitFor(() -> list.getChildCount() == 1);
		assertEquals(List.of("原味薯片"), names(list));
		assertEquals(List.of("pr4"), List.copyOf(MainActivity.catMap.keySet()));
		assertEquals("26.00", text(a, R.id.total_price));
		// 29.99 - 26.00 = 3.99 left to reach free freight.
		assertEquals("差3.99免运费", text(a, R.id.ji_shipping));
		// Badge 2 shows the 4 bags of crisps that remain.
		assertEquals("4", MainActivity.notifiList.get(2).getText().toString());
		a.findViewById(R.id.go_pay_order).performClick();
		assertEquals(OrderConfirmActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void emptyCartShowsEmptyView() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		MainActivity a = openCart();
		assertEquals(View.VISIBLE, a.findViewById(R.id.emptyCon).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.listCon).getVisibility());
		// a recreated main screen builds its own cart view
		MainActivity again = openCart();
		// The second openCart builds a new MainActivity, and the empty view must belong to it, not
		// to the first one.
		assertSame(again, again.findViewById(R.id.emptyCon).getContext());
	}
}
