/*
 * Exercises the home tab of the main screen against the fake server. It covers the prompt to
 * choose a community, the closed-shop popup, the seller title, the notice text and unread message
 * badge, and the banner carousel and its taps. It also covers the quick and action bar buttons
 * that open other screens, and the + and − buttons that keep the cart within stock. The cart lives
 * in static MainActivity fields, so it is cleared before each test, and each count change is also
 * written to shared data under catMap.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.BannerActivity;
import com.zq.jlg.buyer.activity.ChoiceMainActivity;
import com.zq.jlg.buyer.activity.CommentActivity;
import com.zq.jlg.buyer.activity.CouponActivity;
import com.zq.jlg.buyer.activity.DiscountProductActivity;
import com.zq.jlg.buyer.activity.ImListActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.MyProcutActivity;
import com.zq.jlg.buyer.activity.SearchActivity;
import com.zq.jlg.buyer.activity.ServiceActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoOpinionActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class HomeTabTest extends ShopTest {
	@Before
	public void emptyCart() {
		MainActivity.catMap.clear();
	}

	/**
	 * Sends a raw down and up pair, 50 ms apart at (10, 10), instead of performClick, so the
	 * pager's own touch handling decides which page was tapped.
	 */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	@Test
	public void withoutCommunityAsksToChooseOne() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您必须先选择小区", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the queued main-thread work so the click's effect, starting the community chooser,
		// is recorded before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChoiceMainActivity.class.getName(), next.getComponent().getClassName());
		// back with the first community chosen: its closed shop is told at once
		server.find("sellers", "s1").put("daySellTime", "00:00-00:00");
		chooseCommunity();
		// Pause then resume runs the resume path again, which is where the newly chosen community
		// and its closed shop are picked up.
		c.pause().resume();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.go_select_zone));
	}

	@Test
	public void homeShowsSellerHotProductsBannersUnreadAndClosedShop() throws Exception {
		loginAsBuyer();
		chooseCommunity();
		// A sale time of 00:00-00:00 gives the shop no open hours, which is what brings up the
		// popup with the go_select_zone button.
		server.find("sellers", "s1").put("daySellTime", "00:00-00:00");
		// Two unread messages from the seller's user to this buyer; the action bar badge must show
		// their count, 2.
		for (int i = 0; i < 2; i++) {
			server.list("msgs").add(new JSONObject().fluentPut("_id", "m" + i).fluentPut("sender", "u_s1")
					.fluentPut("reciver", "u_b1").fluentPut("content", "你好").fluentPut("read", false));
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		View bar = a.getActionBar().getCustomView();
		ListView products = (ListView) a.findViewById(R.id.listview);
		TextView unread = (TextView) bar.findViewById(R.id.notifi);
		// All three conditions are awaited together because the product rows, the unread count and
		// the popup each settle on their own.
		waitFor(() -> products.getChildCount() == 3 && unread.getVisibility() == View.VISIBLE
				&& shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		assertEquals("蔚蓝便利店", ((TextView) bar.findViewById(android.R.id.title)).getText().toString());
		assertEquals("满30元免运费，欢迎光临！", ((TextView) a.findViewById(R.id.notify_text)).getText().toString());
		assertEquals("2", unread.getText().toString());
		assertEquals("可口可乐", ((TextView) products.getChildAt(0).findViewById(R.id.name)).getText().toString());
		PopupWindow closed = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(closed.isShowing());
		assertNotNull(closed.getContentView().findViewById(R.id.go_select_zone));

		// a tap before the first turn opens the first banner
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		tap(pager);
		assertEquals("b1", shadowOf(a).getNextStartedActivity().getStringExtra("bannerId"));
		// the carousel turns to the second banner; a tap on it opens that banner
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		tap(pager);
		Intent banner = shadowOf(a).getNextStartedActivity();
		assertEquals(BannerActivity.class.getName(), banner.getComponent().getClassName());
		assertEquals("b2", banner.getStringExtra("bannerId"));
		assertEquals("新品上架", banner.getStringExtra("title"));
		// A banner with no link still passes an empty string, not null, as the link extra.
		assertEquals("", banner.getStringExtra("link"));
	}

	@Test
	public void noBannersLeaveTheCarouselEmpty() throws Exception {
		chooseCommunity();
		server.list("banners").clear();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewPager);
		waitFor(() -> pager.getAdapter() != null);
		// back on the home tab, the carousel is laid out again
		a.mTabHost.setCurrentTab(1);
		a.mTabHost.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// With no banners, the adapter exists but yields no page views, so the pager has no
		// children.
		assertEquals(0, pager.getChildCount());
	}

	@Test
	public void quickButtonsAndBarOpenTheirScreens() throws Exception {
		chooseCommunity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView quick = (GridView) a.findViewById(R.id.gridView_index_1);
		// Quick button 0 switches the main screen to tab 1 instead of starting a screen, so it is
		// checked apart from the rest.
		quick.performItemClick(quick.getChildAt(0), 0, 0);
		assertEquals(1, a.mTabHost.getCurrentTab());
		Class<?>[] screens = { ServiceActivity.class, DiscountProductActivity.class, MyProcutActivity.class,
				CouponActivity.class, MyinfoSetupActivity.class, MyinfoOpinionActivity.class, CommentActivity.class };
		// Buttons 1 to 7 each start one screen; the array is offset by one, so screens[i - 1]
		// belongs to button i.
		for (int i = 1; i <= 7; i++) {
			quick.performItemClick(quick.getChildAt(i), i, i);
			assertEquals(screens[i - 1].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// Goes back to the home tab, since button 0 left the main screen on tab 1, before the
		// action bar buttons are tapped.
		a.mTabHost.setCurrentTab(0);
		View bar = a.getActionBar().getCustomView();
		int[] buttons = { android.R.id.title, R.id.left_btn, R.id.right_btn };
		Class<?>[] opened = { ChoiceMainActivity.class, ImListActivity.class, SearchActivity.class };
		for (int i = 0; i < 3; i++) {
			bar.findViewById(buttons[i]).performClick();
			assertEquals(opened[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void addToCartStopsAtStockAndMinusRemovesAtZero() throws Exception {
		chooseCommunity();
		// A stock of 2 for cola: the three taps on + below must stop at 2.
		server.find("products", "pr1").put("stockNum", 2);
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView products = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> products.getChildCount() == 3);
		View cola = products.getChildAt(0), cookies = products.getChildAt(1);
		// out of stock: only the 无货 label
		assertEquals(View.VISIBLE, cookies.findViewById(R.id.noStock).getVisibility());
		assertEquals(View.GONE, cookies.findViewById(R.id.addBtn).getVisibility());

		for (int i = 0; i < 3; i++) {
			cola.findViewById(R.id.addBtn).performClick();
		}
		// The third tap is refused at the stock limit, so the row count, the cart badge
		// (notifiList index 2) and the stored entry all read 2.
		assertEquals("2", ((TextView) cola.findViewById(R.id.count)).getText().toString());
		assertEquals(View.VISIBLE, cola.findViewById(R.id.jianBtn).getVisibility());
		assertEquals("2", MainActivity.notifiList.get(2).getText().toString());
		// The stored cart is a JSON array whose entries hold the product under value, including
		// its count.
		JSONObject stored = JSONArray.parseArray(SharedDataUtils.getData(a, "catMap")).getJSONObject(0);
		assertEquals(2, stored.getJSONObject("value").getIntValue("count"));

		// the product popup shows the same cart count; its minus takes the product out at 0
		cola.findViewById(R.id.name).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("2", ((TextView) pop.findViewById(R.id.count)).getText().toString());
		pop.findViewById(R.id.jianBtn).performClick();
		pop.findViewById(R.id.jianBtn).performClick();
		// Two taps of − take 2 to 0. At 0 the product leaves the cart, the count and − hide, the
		// badge hides and the stored array becomes empty.
		assertEquals(View.GONE, pop.findViewById(R.id.count).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.jianBtn).getVisibility());
		assertTrue(MainActivity.catMap.isEmpty());
		assertEquals(View.GONE, MainActivity.notifiList.get(2).getVisibility());
		assertEquals("[]", SharedDataUtils.getData(a, "catMap"));
	}
}
