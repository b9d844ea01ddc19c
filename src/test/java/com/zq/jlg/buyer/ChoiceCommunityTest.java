/*
 * Robolectric tests for choosing a community, which fixes the zone and seller stored in shared
 * data. A community can be chosen by GPS through ChoiceMainActivity, or by province, city,
 * district and community through ChoiceCityActivity and ChoiceZoneActivity. Each test drives the
 * screens against the test server, confirms the dialog warning that the cart will be cleared, and
 * checks what ends up in shared data. The tests also cover three failure cases: an unreachable
 * server, taps on rows still loading, and a seller lookup that errors. The helper text returns
 * null for rows not yet laid out, so waitFor conditions can poll it safely.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.zq.core.network.URL_DEF;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.ChoiceCityActivity;
import com.zq.jlg.buyer.activity.ChoiceMainActivity;
import com.zq.jlg.buyer.activity.ChoiceZoneActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import backend.ShopServer;

public class ChoiceCommunityTest extends ShopTest {
	@Test
	public void byLocationListsNearestFirstAndConfirmStoresIt() throws Exception {
		// A fixed GPS fix is given as the last known location, so the screen lists communities by
		// distance from it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5440);
		here.setLongitude(114.0250);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// A one-item cart is stored beforehand so the test can show that confirming clears it.
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "catMap", "[{\"_id\":\"pr1\",\"value\":{\"count\":1}}]");
		ChoiceMainActivity a = Robolectric.buildActivity(ChoiceMainActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.listview);
		waitFor(() -> list.getChildCount() == 2);
		assertEquals("已帮你定位到以下小区", ((TextView) a.findViewById(R.id.gps)).getText().toString());
		assertEquals("香蜜湖超市", text(list, 0, R.id.name));
		assertEquals("蔚蓝便利店", text(list, 1, R.id.name));
		// The rows must be ordered nearest first, which is checked by comparing their distance
		// texts as numbers.
		assertTrue(Double.parseDouble(text(list, 0, R.id.distance)) < Double.parseDouble(text(list, 1, R.id.distance)));

		list.performItemClick(list.getChildAt(0), 0, 0);
		confirm("小心,切换小区将清空购物车");
		assertEquals("z3", SharedDataUtils.getData(a, "zoneId"));
		assertEquals("香蜜湖", SharedDataUtils.getData(a, "zoneName"));
		assertEquals("s2", SharedDataUtils.getData(a, "sellerId"));
		assertEquals("07:00-23:00", SharedDataUtils.getData(a, "daySellTime"));
		assertNull(SharedDataUtils.getData(a, "catMap"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void byAreaProvinceCityDistrictCommunity() throws Exception {
		ChoiceCityActivity city = Robolectric.buildActivity(ChoiceCityActivity.class).setup().get();
		ListView provinces = (ListView) city.findViewById(R.id.leftListView);
		ListView cities = (ListView) city.findViewById(R.id.rightListView);
		// the first province is selected at once and its cities shown
		waitFor(() -> cities.getChildCount() == 2 && text(cities, 0, R.id.name) != null);
		assertEquals("广东省", text(provinces, 0, R.id.name));
		assertEquals("深圳市", text(cities, 0, R.id.name));
		cities.performItemClick(cities.getChildAt(0), 0, 0);
		Intent open = shadowOf(city).getNextStartedActivity();
		// The city screen passes the chosen city's id "c1" to the zone screen as parentId.
		assertEquals("c1", open.getStringExtra("parentId"));

		ChoiceZoneActivity zone = Robolectric.buildActivity(ChoiceZoneActivity.class, open).setup().get();
		ListView districts = (ListView) zone.findViewById(R.id.leftListView);
		ListView zones = (ListView) zone.findViewById(R.id.rightListView);
		waitFor(() -> zones.getChildCount() == 2 && text(zones, 0, R.id.name) != null);
		assertEquals("南山区", text(districts, 0, R.id.name));
		assertEquals("蔚蓝便利店", text(zones, 1, R.id.name));
		zones.performItemClick(zones.getChildAt(1), 1, 1);
		confirm("小心,切换小区将清空购物车");
		waitFor(zone::isFinishing);
		assertEquals("z2", SharedDataUtils.getData(zone, "zoneId"));
		assertEquals("海岸城", SharedDataUtils.getData(zone, "zoneName"));
		assertEquals("s1", SharedDataUtils.getData(zone, "sellerId"));
		assertEquals("u_s1", SharedDataUtils.getData(zone, "sellerUserId"));
		assertEquals(Activity.RESULT_OK, shadowOf(zone).getResultCode());

		// The zone screen's OK result is handed back to the city screen, which must then finish
		// with selected=true.
		shadowOf(city).receiveResult(open, Activity.RESULT_OK, shadowOf(zone).getResultIntent());
		assertTrue(city.isFinishing());
		assertTrue(shadowOf(city).getResultIntent().getBooleanExtra("selected", false));
	}

	@Test
	public void failedAreaRequestToastsAndLeavesListEmpty() throws Exception {
		// The server is stopped and the URL pointed at port 1, so every request fails to connect.
		server.stop();
		URL_DEF.serverUrl = "http://localhost:1";
		ChoiceCityActivity city = Robolectric.buildActivity(ChoiceCityActivity.class).setup().get();
		ListView provinces = (ListView) city.findViewById(R.id.leftListView);
		// After the failure the provinces list has no rows, and the toast carries the province
		// error prefix.
		waitFor(() -> provinces.getAdapter().getCount() == 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("获取省份失败:"));
	}

	@Test
	public void loadingRowsIgnoreTaps() throws Exception {
		// The returned latch is counted down at the end to release the held area reply. Until then
		// both screens stay on their loading rows.
		CountDownLatch reply = holdReplies("/common/Area/query");
		ChoiceCityActivity city = Robolectric.buildActivity(ChoiceCityActivity.class).setup().get();
		((ListView) city.findViewById(R.id.rightListView)).performItemClick(null, 0, 0);
		assertNull(shadowOf(city).getNextStartedActivity());
		ChoiceZoneActivity zone = Robolectric.buildActivity(ChoiceZoneActivity.class, new Intent().putExtra("parentId", "c1"))
				.setup().get();
		((ListView) zone.findViewById(R.id.rightListView)).performItemClick(null, 0, 0);
		// The latest alert dialog is still the progress dialog, so the tap opened no confirm
		// dialog.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
		reply.countDown();
	}

	@Test
	public void failedSellerLookupKeepsNoEarlierSeller() throws Exception {
		chooseCommunity();
		// The seller lookup is replaced by a route that always fails with status 500.
		server.route("GET", "/crm/Seller/getSeller", req -> {
			throw new ShopServer.ApiError(500, "商户服务故障");
		});
		ChoiceZoneActivity zone = Robolectric.buildActivity(ChoiceZoneActivity.class, new Intent().putExtra("parentId", "c1"))
				.setup().get();
		ListView zones = (ListView) zone.findViewById(R.id.rightListView);
		waitFor(() -> zones.getChildCount() == 2 && text(zones, 0, R.id.name) != null);
		zones.performItemClick(zones.getChildAt(1), 1, 1);
		confirm("小心,切换小区将清空购物车");
		// String.valueOf turns a missing toast into "null", so the poll does not throw before a
		// toast appears.
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("获取商户失败"));
		// The zone choice is kept, but no seller id or seller info may remain after the failed
		// lookup.
		assertEquals("z2", SharedDataUtils.getData(zone, "zoneId"));
		assertNull(SharedDataUtils.getData(zone, "sellerId"));
		assertNull(SharedDataUtils.getData(zone, "sellerInfo"));
	}

	private static String text(ListView list, int row, int id) {
		// This returns null when the row is not laid out yet or has no view with that id.
		return row < list.getChildCount() && list.getChildAt(row).findViewById(id) != null
				? ((TextView) list.getChildAt(row).findViewById(id)).getText().toString() : null;
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper executes the work posted by the confirm click before the test
		// checks its results.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
