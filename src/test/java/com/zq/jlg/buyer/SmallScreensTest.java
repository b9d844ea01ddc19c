/*
 * Checks three small screens, each built with Robolectric from an Intent. The tests read the URL
 * that BannerActivity loads into its WebView, the label that ProxyActivity shows for each
 * showType, and whether MabDrawerToggle.switchDrawer toggles a start-side drawer. bannerUrl builds
 * the banner screen and returns the last URL its WebView was asked to load.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zq.jlg.buyer.activity.BannerActivity;
import com.zq.jlg.buyer.activity.MabDrawerToggle;
import com.zq.jlg.buyer.activity.ProxyActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmallScreensTest extends ShopTest {
	@Test
	public void bannerLoadsItsLinkOrItsIdPage() {
		String host = "http://www.banner-host.example:8001/banner/";
		// With a link, the page is host plus the link. Only the prefix is compared, because a
		// value follows "xxx=".
		assertTrue(bannerUrl("b1", "open.html").startsWith(host + "open.html?xxx="));
		// With an empty link, the page falls back to default.jsp with the banner id as _id.
		assertTrue(bannerUrl("b2", "").startsWith(host + "default.jsp?_id=b2&xxx="));
	}

	@Test
	public void proxyShowsTheLabelOfItsShowType() {
		String[] labels = { "test1", "test2", "test3" };
		// showType 0, 1 and 2 map to labels[type].
		for (int type = 0; type < 3; type++) {
			Intent intent = new Intent().putExtra("showType", type);
			ProxyActivity a = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
			ViewGroup con = (ViewGroup) a.findViewById(R.id.mainCon);
			assertEquals(labels[type], ((TextView) con.getChildAt(0)).getText().toString());
		}
	}

	@Test
	public void switchDrawerOpensAClosedDrawerAndClosesAnOpenOne() {
		ProxyActivity a = Robolectric.buildActivity(ProxyActivity.class).setup().get();
		DrawerLayout drawers = new DrawerLayout(a);
		drawers.addView(new View(a));
		// The second child, with START gravity and a width of 300, is the drawer, and the first
		// child is the content.
		drawers.addView(new View(a), new DrawerLayout.LayoutParams(300, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
		MabDrawerToggle toggle = new MabDrawerToggle(a, drawers, R.drawable.ic_launcher, R.string.index_title, R.string.index_title);
		toggle.switchDrawer();
		assertTrue(drawers.isDrawerOpen(GravityCompat.START));
		toggle.switchDrawer();
		// isDrawerVisible is checked, not isDrawerOpen, so a drawer left partly visible would
		// fail.
		assertFalse(drawers.isDrawerVisible(GravityCompat.START));
	}

	private static String bannerUrl(String id, String link) {
		Intent intent = new Intent().putExtra("bannerId", id).putExtra("title", "活动").putExtra("link", link);
		BannerActivity a = Robolectric.buildActivity(BannerActivity.class, intent).setup().get();
		// The WebView shadow records the URL passed to loadUrl.
		return shadowOf((WebView) a.findViewById(R.id.webview_openshop)).getLastLoadedUrl();
	}
}
