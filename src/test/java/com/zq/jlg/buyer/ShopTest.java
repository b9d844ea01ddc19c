package com.zq.jlg.buyer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.zq.core.utils.SharedDataUtils;

import com.zq.core.network.URL_DEF;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.ShopServer;

/** Runs each test against a fresh backend stand-in on a free port of this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTest {
	protected ShopServer server;

	@Before
	public void startServer() throws Exception {
		server = new ShopServer(0);
		server.start();
		URL_DEF.serverUrl = "http://localhost:" + server.port();
		URL_DEF.imageUrl = URL_DEF.serverUrl + "/s_img/";
		URL_DEF.pushUrl = "ws://localhost:" + server.push.getPort() + "/push";
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores a session of the seeded buyer u_b1, as the login screen would after logging in. */
	protected void loginAsBuyer() {
		server.tokens.put("tok_b1", "u_b1");
		JSONObject user = server.find("users", "u_b1");
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "token", "tok_b1");
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "userId", "u_b1");
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), "currentLoginName", user.getString("loginName"));
		SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), user.getString("loginName"), user.toJSONString());
	}

	/** Stores community z1 and its seller s1, as choosing a community would. */
	protected void chooseCommunity() {
		JSONObject seller = (JSONObject) server.find("sellers", "s1").clone();
		JSONArray users = new JSONArray();
		users.add(new JSONObject().fluentPut("_id", "u_s1"));
		seller.put("userList", users);
		String[][] values = { { "zoneId", "z1" }, { "zoneName", "蔚蓝海岸" }, { "sellerId", "s1" },
				{ "sellerName", seller.getString("name") }, { "sellerInfo", seller.toJSONString() },
				{ "sellerUserId", "u_s1" }, { "daySellTime", seller.getString("daySellTime") } };
		for (String[] kv : values) {
			SharedDataUtils.updateData(RuntimeEnvironment.getApplication(), kv[0], kv[1]);
		}
	}

	/** Holds the replies to GET path until the returned latch is counted down (5 s at most); they carry no body. */
	protected CountDownLatch holdReplies(String path) {
		CountDownLatch reply = new CountDownLatch(1);
		server.route("GET", path, req -> {
			reply.await(5, TimeUnit.SECONDS);
			return null;
		});
		return reply;
	}

	/** Runs the main looper until the condition holds (replies arrive from background threads). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
