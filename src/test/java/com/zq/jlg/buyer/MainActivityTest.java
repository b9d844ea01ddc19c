/*
 * Checks the main screen's frame. It covers the four bottom tabs with their titles and icons, and
 * the cart badge, which sums the counts in the static cart and is kept in shared data for a cold
 * start. It also covers the double back press needed to exit and the network bar that shows when
 * the device goes offline.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class MainActivityTest extends CartTest {
	@Test
	public void tabsAndCartBadgeFollowTheCart() throws Exception {
		chooseCommunity();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity a = c.get();
		String[] titles = { "首页", "超市", "购物车", "我的" };
		int[] icons = { R.drawable.bottom_tab_zhuye, R.drawable.bottom_tab_chaoshi, R.drawable.bottom_tab_gouwu,
				R.drawable.bottom_tab_wode };
		for (int i = 0; i < 4; i++) {
			// Tabs are looked up by tag, which is their title.
			View tab = shadowOf(shadowOf(a.mTabHost).getSpecByTag(titles[i])).getIndicatorAsView();
			assertEquals(titles[i], ((TextView) tab.findViewById(R.id.title)).getText().toString());
			assertEquals(icons[i], shadowOf(((ImageView) tab.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
		TextView badge = MainActivity.notifiList.get(2);
		assertEquals(View.GONE, badge.getVisibility());

		MainActivity.catMap.put("pr1", new JSONObject().fluentPut("_id", "pr1").fluentPut("count", 2));
		MainActivity.catMap.put("pr4", new JSONObject().fluentPut("_id", "pr4").fluentPut("count", 1));
		// updateShopCat refreshes the badge from catMap (2 of pr1 plus 1 of pr4 gives 3) and
		// writes the cart to shared data with pr1 first.
		MainActivity.updateShopCat(a);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		JSONArray stored = JSONArray.parseArray(SharedDataUtils.getData(a, "catMap"));
		assertEquals("pr1", stored.getJSONObject(0).getString("_id"));
		assertEquals(2, stored.getJSONObject(0).getJSONObject("value").getIntValue("count"));

		// a cold start (no cart in memory) reads the stored cart back
		MainActivity.catMap.clear();
		// A new main screen, built while catMap is empty, must load the stored cart, so its badge
		// again reads 3.
		Robolectric.buildActivity(MainActivity.class).setup();
		badge = MainActivity.notifiList.get(2);
		assertEquals("3", badge.getText().toString());

		// switching community clears the stored cart: it is read back on resume and the badge hides
		c.pause();
		// On resume, catMap is reloaded from shared data, so the cleared value leaves it empty and
		// the badge hides.
		SharedDataUtils.updateData(a, "catMap", null);
		c.resume();
		assertTrue(MainActivity.catMap.isEmpty());
		assertEquals(View.GONE, badge.getVisibility());
	}

	@Test
	public void backTwiceWithinAMomentExitsAndNetworkBarShowsWhenOffline() throws Exception {
		chooseCommunity();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// 1300 ms after the first press is already too late: the next press only shows the toast
		// again, and a third press straight after it exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse("too late: counts as a first press", a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());

		View bar = a.findViewById(R.id.network_btn);
		assertEquals(View.GONE, bar.getVisibility());
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a connectivity broadcast run on the main looper makes the
		// network_btn bar show.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, bar.getVisibility());
	}
}
