/*
 * Checks the login screen against the fake server. Asking for a code starts a countdown. Logging
 * in with the server's code registers the device, stores the session in shared data and grants the
 * new-user coupon only once across two logins. Empty input is refused on the screen, and a wrong
 * code shows the server's error text.
 */
package com.zq.jlg.buyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;
import com.zq.jlg.buyer.activity.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

public class LoginActivityTest extends ShopTest {
	private static final String PHONE = "13700000000";

	private String stored(String key) {
		return SharedDataUtils.getData(RuntimeEnvironment.getApplication(), key);
	}

	/**
	 * Counts the coupons of kind ck_new on the server across all users, so a second grant would
	 * show as 2.
	 */
	private int newUserCoupons() {
		int n = 0;
		for (Object c : server.list("coupons")) {
			n += "ck_new".equals(((JSONObject) c).getString("kindId")) ? 1 : 0;
		}
		return n;
	}

	/** Asks for a code, types it and taps 登录; returns the screen. */
	private LoginActivity login() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.loginName)).setText(PHONE);
		TextView getCode = (TextView) a.findViewById(R.id.get_check_code);
		getCode.performClick();
		waitFor(() -> server.data.getJSONObject("checkCodes").containsKey(PHONE));
		// The code button stays unclickable during the countdown; after one second of main-looper
		// time it reads 90秒后....
		assertFalse(getCode.isClickable());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("90秒后...", getCode.getText().toString());
		((EditText) a.findViewById(R.id.check_code)).setText(server.data.getJSONObject("checkCodes").getString(PHONE));
		a.findViewById(R.id.login_btn).performClick();
		waitFor(a::isFinishing);
		return a;
	}

	@Test
	public void loginRegistersDeviceStoresSessionAndTakesCouponOnce() throws Exception {
		login();
		String deviceId = stored("deviceId");
		assertTrue(server.find("devices", deviceId).containsKey("installId"));
		String token = stored("token");
		// The stored token must map on the server to the same user id that is stored locally, and
		// the user's JSON is stored with the phone number as its key.
		String userId = server.tokens.getString(token);
		assertEquals(userId, stored("userId"));
		assertEquals(PHONE, stored("currentLoginName"));
		assertEquals(userId, JSONObject.parseObject(stored(PHONE)).getString("_id"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent by the app carries cmd 2.
		assertEquals(2, sent.get(sent.size() - 1).getIntExtra("cmd", 0));
		assertEquals(1, newUserCoupons());
		assertEquals("true", stored("newUserCoupon"));

		login();
		// A second login keeps the stored device id and leaves the coupon count at 1.
		assertEquals(deviceId, stored("deviceId"));
		assertEquals(1, newUserCoupons());
	}

	@Test
	public void emptyPhoneOrCodeSendsNoLogin() throws Exception {
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "deviceId", "d1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("登录账号不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) a.findViewById(R.id.loginName)).setText(PHONE);
		a.findViewById(R.id.login_btn).performClick();
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// No dialog at all means the screen stopped at its own checks before starting a request.
		assertNull("no request was started", ShadowDialog.getLatestDialog());
	}

	@Test
	public void wrongCodeShowsServerText() throws Exception {
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "deviceId", "d1");
		server.data.getJSONObject("checkCodes").put(PHONE, "123456");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) a.findViewById(R.id.loginName)).setText(PHONE);
		((EditText) a.findViewById(R.id.check_code)).setText("654321");
		a.findViewById(R.id.login_btn).performClick();
		waitFor(() -> ShadowToast.showedToast("登录失败:验证码错误"));
		assertFalse(a.isFinishing());
		// A failed login stores no token and leaves the screen open.
		assertNull(stored("token"));
	}
}
