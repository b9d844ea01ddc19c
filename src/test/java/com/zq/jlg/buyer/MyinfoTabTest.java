/*
 * Tests the 我的 tab of MainActivity. openTab chooses a community, builds MainActivity, drops the
 * intents started so far and switches to tab index 3, then returns the view of the fragment tagged
 * 我的. Each test seeds server collections and acts on the tab's list rows and buttons. It then
 * reads back started activities, values stored through SharedDataUtils, alert dialogs, the WeChat
 * request captured in WXAPIFactory.lastReq, and broadcasts. main is reassigned by each openTab
 * call, so nextStarted only works after it.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.AddressActivity;
import com.zq.jlg.buyer.activity.CouponActivity;
import com.zq.jlg.buyer.activity.LoginActivity;
import com.zq.jlg.buyer.activity.MainActivity;
import com.zq.jlg.buyer.activity.OrderInfoActivity;
import com.zq.jlg.buyer.activity.myinfo.DownloadApkActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoAboutusActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoJoinusActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoOpinionActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSettingProfileActivity;
import com.zq.jlg.buyer.activity.myinfo.MyinfoSetupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

public class MyinfoTabTest extends ShopTest {
	private MainActivity main;

	/** Opens MainActivity on the 我的 tab and forgets what the first tab started. */
	private View openTab() throws Exception {
		chooseCommunity();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(main).clearNextStartedActivities();
		main.mTabHost.setCurrentTab(3);
		// The condition is true at once, so this call is there only for the work waitFor does
		// before it checks.
		waitFor(() -> true);
		return main.getSupportFragmentManager().findFragmentByTag("我的").getView();
	}

	private String stored(String key) {
		return SharedDataUtils.getData(RuntimeEnvironment.getApplication(), key);
	}

	private String nextStarted() {
		// getNextStartedActivity removes the intent it returns, so repeated calls walk through the
		// started activities in order.
		return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
	}

	/** The latest alert dialog other than a progress dialog. */
	private static AlertDialog alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// A ProgressDialog is also an AlertDialog and is tracked the same way. Returning null for
		// it lets callers wait on alert() != null until a real prompt appears.
		return d instanceof ProgressDialog ? null : d;
	}

	private static void clickPositive(AlertDialog d) throws Exception {
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
	}

	private static JSONObject order(String status, int cancelStatus) {
		// The id joins status and cancelStatus, so each pair gives a distinct order: order("2",
		// -1) gets _id o2-1. status goes into the JSON unquoted, so it must be numeric text.
		return JSONObject.parseObject("{_id:'o" + status + cancelStatus + "', userId:'u_b1', sellerId:'s1', orderStatus:"
				+ status + ", cancelStatus:" + cancelStatus + ", payStatus:0}");
	}

	@Test
	public void notLoggedInOpensLoginOnce() throws Exception {
		openTab();
		// Login is started after the tab switch, so the test waits for it before reading it. The
		// tab is then expected to fall back to index 0.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals(0, main.mTabHost.getCurrentTab());
		// The sleep and one more waitFor give a delayed second start time to happen. The null
		// check then shows login was opened only once.
		Thread.sleep(300);
		waitFor(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void showsUserAndOrderBadge() throws Exception {
		loginAsBuyer();
		// Three orders for u_b1: status 1 and status 8 with cancelStatus 0, and status 2 with
		// cancelStatus -1. The badge is expected to read 1, so only one of them is counted.
		server.list("orders").add(order("1", 0));
		server.list("orders").add(order("8", 0));
		server.list("orders").add(order("2", -1));
		View tab = openTab();
		TextView loginName = (TextView) tab.findViewById(R.id.loginName);
		ImageView icon = (ImageView) tab.findViewById(R.id.userIcon);
		TextView badge = (TextView) tab.findViewById(R.id.order_count);
		// Name, badge and avatar fill in at different times, so all three are awaited together
		// before the nickname and count are checked.
		waitFor(() -> "13900000000".equals(loginName.getText().toString()) && badge.getVisibility() == View.VISIBLE
				&& icon.getDrawable() instanceof BitmapDrawable);
		assertEquals("老王", ((TextView) tab.findViewById(R.id.nickName)).getText().toString());
		assertEquals("1", badge.getText().toString());
	}

	@Test
	public void expiredSessionClearsItAndOpensLogin() throws Exception {
		loginAsBuyer();
		// Emptying the server's tokens while the app still holds its token is how this test
		// produces an expired session. The app must then remove token and currentLoginName and
		// open login.
		server.tokens.clear();
		openTab();
		waitFor(() -> stored("token") == null);
		assertNull(stored("currentLoginName"));
		assertEquals(LoginActivity.class.getName(), nextStarted());
		assertEquals(0, main.mTabHost.getCurrentTab());
	}

	// real PNG encoding, so the shared thumbnail stays under 32 KB
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void shareAsksForTheShareIdOnceThenSendsToWeChat() throws Exception {
		loginAsBuyer();
		ListView list = (ListView) openTab().findViewById(R.id.listview);
		// lastReq is reset before each click, so the wait and the read that follow see only the
		// request from that click.
		WXAPIFactory.lastReq = null;
		list.performItemClick(null, 1, 1);
		waitFor(() -> WXAPIFactory.lastReq != null);
		// The first share click both creates a share on the server and stores its id as shareId.
		// The assertion ties the stored value to the first shares entry.
		String shareId = stored("shareId");
		assertEquals(shareId, server.list("shares").getJSONObject(0).getString("_id"));
		String url = "http://www.shop.example:8001/coupon/coupon.jsp?shareId=" + shareId;
		WXAPIFactory.lastReq = null;
		// This click is read without waiting, so with shareId already stored the request must be
		// sent at once. shares staying at one entry shows the id is asked for only once.
		list.performItemClick(null, 1, 1);
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(url, ((com.tencent.mm.sdk.modelmsg.WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals(1, server.list("shares").size());
	}

	@Test
	public void contactServiceCallsDefaultPhone() throws Exception {
		loginAsBuyer();
		((ListView) openTab().findViewById(R.id.listview)).performItemClick(null, 3, 3);
		// Row 3 opens a call prompt titled with the default number. Confirming it must start
		// ACTION_CALL on that number.
		AlertDialog dialog = alert();
		assertEquals("拨打4000000000", shadowOf(dialog).getTitle().toString());
		clickPositive(dialog);
		Intent call = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
	}

	@Test
	public void newerVersionDialogOnlyWhenAskedDownloadsApk() throws Exception {
		loginAsBuyer();
		ListView list = (ListView) openTab().findViewById(R.id.listview);
		// Row 6 is the version row. The first click raises the newer-version prompt, which is then
		// dismissed with its negative button.
		list.performItemClick(null, 6, 6);
		waitFor(() -> alert() != null);
		AlertDialog later = alert();
		later.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// a later visit checks again but only marks the row
		Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(6);
		// showNotifi is removed from the adapter's row map, then the test switches tabs away and
		// back. This shows the re-check puts the flag back without raising a new prompt. alert()
		// may still return the dismissed dialog, hence the two-way check.
		row.remove("showNotifi");
		main.mTabHost.setCurrentTab(0);
		main.mTabHost.setCurrentTab(3);
		waitFor(() -> row.containsKey("showNotifi"));
		assertTrue(alert() == null || alert() == later);

		list.performItemClick(null, 6, 6);
		// Waiting for a dialog other than later makes sure the message read next belongs to the
		// new prompt.
		waitFor(() -> alert() != null && alert() != later);
		AlertDialog dialog = alert();
		assertEquals("有新的版本(1.1)发布，是否更新？", shadowOf(dialog).getMessage().toString());
		clickPositive(dialog);
		Intent download = shadowOf(main).getNextStartedActivity();
		assertEquals(DownloadApkActivity.class.getName(), download.getComponent().getClassName());

		// DownloadApkActivity runs from the intent the positive button started. It must finish
		// after starting an install view of the APK file it wrote.
		DownloadApkActivity d = Robolectric.buildActivity(DownloadApkActivity.class, download).setup().get();
		waitFor(d::isFinishing);
		Intent install = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		// The file must sit directly in the app's files directory. Its bytes, read as a string,
		// must match the expected content.
		assertEquals(d.getFilesDir(), apk.getParentFile());
		assertEquals("stand-in APK 1.1", new String(Files.readAllBytes(apk.toPath())));
	}

	@Test
	public void sameVersionSaysUpToDate() throws Exception {
		loginAsBuyer();
		ListView list = (ListView) openTab().findViewById(R.id.listview);
		// A visible notifi marker on row 6 means the first check found a newer version. Only after
		// that is versionName set to 1.0, so that the click's own check reports the app is up to
		// date.
		waitFor(() -> list.getAdapter().getView(6, null, list).findViewById(R.id.notifi).getVisibility() == View.VISIBLE);
		server.list("versions").getJSONObject(0).put("versionName", "1.0");
		list.performItemClick(null, 6, 6);
		waitFor(() -> ShadowToast.showedToast("当前软件已是最新版本！"));
		// getView builds a fresh row view, so this reads the row data after the click rather than
		// a view cached earlier.
		assertEquals(View.GONE, list.getAdapter().getView(6, null, list).findViewById(R.id.notifi).getVisibility());
		assertNull(alert());
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		loginAsBuyer();
		View tab = openTab();
		ListView list = (ListView) tab.findViewById(R.id.listview);
		// Rows and screens, then buttons and screens, are paired by index. Each click must start
		// exactly the screen at its index, which nextStarted reads and removes.
		int[] rows = { 4, 8, 9, 10 };
		Class<?>[] screens = { MyinfoOpinionActivity.class, MyinfoSetupActivity.class, MyinfoJoinusActivity.class,
				MyinfoAboutusActivity.class };
		for (int i = 0; i < rows.length; i++) {
			list.performItemClick(null, rows[i], rows[i]);
			assertEquals(screens[i].getName(), nextStarted());
		}
		int[] buttons = { R.id.go_order_con, R.id.go_youhui_con, R.id.go_address_con, R.id.infoSettingCon };
		screens = new Class<?>[] { OrderInfoActivity.class, CouponActivity.class, AddressActivity.class,
				MyinfoSettingProfileActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			tab.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted());
		}
	}

	@Test
	public void logoutClearsSessionAndShowsFirstTab() throws Exception {
		loginAsBuyer();
		openTab().findViewById(R.id.login_out_btn).performClick();
		// The stored values are checked right after the click with no wait, so logout must clear
		// them synchronously.
		assertNull(stored("token"));
		assertNull(stored("currentLoginName"));
		assertNull(stored("userId"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast must carry cmd 3. The 0 passed here is only the default for a missing
		// extra.
		assertEquals(3, sent.get(sent.size() - 1).getIntExtra("cmd", 0));
		assertEquals(0, main.mTabHost.getCurrentTab());
	}
}
