/*
 * Tests the start screen. A tap on the icon, once the newest start image has arrived, starts
 * MainActivity once and finishes the screen, and a later timer must not start it again. When the
 * server is unreachable, the screen shows a toast and stays open.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zq.core.network.URL_DEF;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.StartActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class StartActivityTest extends ShopTest {
	@Test
	public void tapOpensMainOnceAndFinishes() throws Exception {
		ActivityController<StartActivity> c = Robolectric.buildActivity(StartActivity.class).setup();
		StartActivity a = c.get();
		ImageView neticon = (ImageView) a.findViewById(R.id.neticon);
		assertNotNull(neticon);
		// the newest start page's icon arrives from the stand-in
		waitFor(() -> neticon.getDrawable() instanceof BitmapDrawable);
		neticon.performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(a.isFinishing());
		// Waits 6.5 s of real time, then runs the main looper once, so a start queued by the timer
		// would show up as a next started activity.
		Thread.sleep(6500);
		waitFor(() -> true);
		assertNull("the timer no longer opens it", shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void serverDownGivesToastNotCrash() throws Exception {
		server.stop();
		// Nothing serves this port, so the image request fails instead of waiting.
		URL_DEF.serverUrl = "http://localhost:1";
		StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取最新图片失败"));
		assertTrue(!a.isFinishing());
	}
}
