/*
 * Drives MyProcutActivity the way the app reaches it. open() builds MainActivity, clicks a cell of
 * the grid gridView_index_1 and starts MyProcutActivity from the intent that click produced. It
 * keeps both main and that intent in fields, so a test can later hand a result back to main. One
 * test seeds an order of seller s1 for user u_b1, then checks the product list and what the cart
 * button returns. The other test checks the prompt shown when nobody is logged in.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.jlg.buyer.activity.LoginActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.MyProcutActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MyProcutActivityTest extends CartTest {
	private MainActivity main;
	private Intent open;

	private MyProcutActivity open() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView quick = (GridView) main.findViewById(R.id.gridView_index_1);
		// Position 3 is the fourth grid cell. The tests depend on that cell starting
		// MyProcutActivity, whose intent is read right after.
		quick.performItemClick(quick.getChildAt(3), 3, 3);
		open = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MyProcutActivity.class, open).setup().get();
	}

	@Test
	public void showsTheSellersProductsFromMyOrders() throws Exception {
		// Both login and a chosen community come first, so the product list has a user and a place
		// to load for.
		loginAsBuyer();
		chooseCommunity();
		JSONArray items = new JSONArray();
		for (String id : new String[] { "pr4", "pr7" }) {
			JSONObject p = server.find("products", id);
			items.add(new JSONObject().fluentPut("productId", id).fluentPut("name", p.get("name"))
					.fluentPut("icon", p.get("icon")).fluentPut("price", p.get("price")).fluentPut("count", 1));
		}
		server.list("orders").add(new JSONObject().fluentPut("_id", "o1").fluentPut("userId", "u_b1")
				.fluentPut("sellerId", "s1").fluentPut("orderItems", items));
		MyProcutActivity a = open();
		ListView list = (ListView) a.findViewById(R.id.shopcarList);
		waitFor(() -> names(list).equals(List.of("原味薯片")));
		// With a user logged in, the not_login prompt must stay hidden once the list has loaded.
		assertEquals(View.GONE, a.findViewById(R.id.not_login).getVisibility());
		// its cart button brings the user to the cart tab
		a.findViewById(R.id.car_button).performClick();
		// The cart button finishes with result code 888. Handing that code back to main with the
		// original intent must switch main to tab index 2.
		assertEquals(888, shadowOf(a).getResultCode());
		shadowOf(main).receiveResult(open, 888, null);
		waitFor(() -> main.mTabHost.getCurrentTab() == 2);
	}

	@Test
	public void notLoggedInShowsLoginPromptThatOpensLogin() throws Exception {
		// No loginAsBuyer here, so the screen runs without a session and must show not_login.
		chooseCommunity();
		MyProcutActivity a = open();
		View notLogin = a.findViewById(R.id.not_login);
		waitFor(() -> notLogin.getVisibility() == View.VISIBLE);
		notLogin.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
