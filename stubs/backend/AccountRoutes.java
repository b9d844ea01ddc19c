package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Calendar;
import java.util.Random;

/** Login, the user's profile, addresses, coupons, comments, services, feedback and the app version. */
class AccountRoutes {
	private static final Random random = new Random();

	AccountRoutes(final ShopServer s) {
		// phone -> the code last sent to it
		final JSONObject checkCodes = new JSONObject();
		s.data.put("checkCodes", checkCodes);
		// the APK of each offered version, served under /s_img/ by its id
		for (Object o : s.list("versions")) {
			JSONObject v = (JSONObject) o;
			s.images.put(v.getString("apk"), ("stand-in APK " + v.getString("versionName")).getBytes());
		}

		// 39 getCheckCode: a new code for the phone; the stand-in is the SMS sender too, so it logs it
		s.route("GET", "/account/User/getCheckCode", req -> {
			String phone = req.param("loginName");
			if (phone == null || phone.trim().isEmpty()) {
				throw new ShopServer.ApiError(400, "请输入手机号");
			}
			String code = String.valueOf(100000 + random.nextInt(900000));
			checkCodes.put(phone, code);
			System.out.println("验证码 " + phone + ": " + code);
			return new JSONObject();
		});
		// 3 regDevice: store the device, reply its new id
		s.route("PUT", "/common/Device/save", req -> {
			JSONObject device = (JSONObject) req.body.clone();
			device.put("_id", ShopServer.newId());
			s.list("devices").add(device);
			return new JSONObject().fluentPut("_id", device.getString("_id"));
		});
		// 1 login: phone + the code last sent to it; the user (created on first login) with a new token
		s.route("POST", "/account/User/loginPhone", req -> {
			String phone = req.param("loginName");
			String code = req.param("checkCode");
			if (phone == null || code == null || !code.equals(checkCodes.getString(phone))) {
				throw new ShopServer.ApiError(400, "验证码错误");
			}
			checkCodes.remove(phone);
			JSONObject user = null;
			for (Object o : s.list("users")) {
				if (phone.equals(((JSONObject) o).getString("loginName"))) {
					user = (JSONObject) o;
				}
			}
			if (user == null) {
				user = new JSONObject();
				user.put("_id", ShopServer.newId());
				user.put("loginName", phone);
				user.put("name", phone);
				user.put("sex", 0);
				s.list("users").add(user);
			}
			String token = ShopServer.newId();
			s.tokens.put(token, user.getString("_id"));
			JSONObject device = s.find("devices", req.param("deviceId"));
			if (device != null) {
				device.put("userId", user.getString("_id"));
				device.put("token", token);
			}
			JSONObject reply = (JSONObject) user.clone();
			reply.put("token", token);
			return reply;
		});
		// 34 newUserCoupon: the new-user coupon, once per user; repeats still answer 200
		s.route("POST", "/market/Coupon/newUserCoupon", req -> {
			JSONObject user = req.user();
			for (Object o : s.list("coupons")) {
				JSONObject c = (JSONObject) o;
				if (user.getString("_id").equals(c.getString("userId")) && "ck_new".equals(c.getString("kindId"))) {
					return new JSONObject();
				}
			}
			JSONObject kind = s.find("couponKinds", "ck_new");
			JSONObject coupon = new JSONObject();
			coupon.put("_id", ShopServer.newId());
			coupon.put("kindId", "ck_new");
			coupon.put("userId", user.getString("_id"));
			coupon.put("name", kind.getString("name"));
			coupon.put("icon", kind.getString("icon"));
			coupon.put("price", kind.get("price"));
			coupon.put("minOrderPrice", kind.get("minOrderPrice"));
			coupon.put("endDate", System.currentTimeMillis() + kind.getLongValue("validDays") * 86400000L);
			coupon.put("isUse", false);
			s.list("coupons").add(coupon);
			return new JSONObject();
		});
		// 13 getLoginUserInfo
		s.route("GET", "/account/User/myInfo", req -> req.user().clone());
		// 14 saveLoginUserInfo: one field, name or sex; the whole updated user
		s.route("PUT", "/account/User/saveMyInfo", req -> {
			JSONObject user = req.user();
			if (req.body.containsKey("name")) {
				user.put("name", req.body.getString("name"));
			}
			if (req.body.containsKey("sex")) {
				user.put("sex", req.body.getInteger("sex"));
			}
			return user.clone();
		});
		// 12 uploadMyIcon: the JPEG bytes become the user's icon
		s.route("POST", "/account/User/saveMyIcon_byteIn", req -> {
			JSONObject user = req.user();
			String icon = ShopServer.newId();
			s.images.put(icon, req.bytes);
			user.put("icon", icon);
			return new JSONObject().fluentPut("icon", icon);
		});
		// 41 getOrderCount: the user's orders in the new set (not cancelled, orderStatus < 8)
		s.route("GET", "/order/OrderInfo/buyerOrderCountByStatus", req -> {
			String userId = req.user().getString("_id");
			int count = 0;
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				if (userId.equals(order.getString("userId")) && order.getIntValue("cancelStatus") >= 0
						&& order.getIntValue("orderStatus") < 8) {
					count++;
				}
			}
			return new JSONObject().fluentPut("orderCount", count);
		});
		// 23 getShareCouponURL: a share record of the user
		s.route("POST", "/market/Coupon/doShare", req -> {
			JSONObject share = new JSONObject();
			share.put("_id", ShopServer.newId());
			share.put("userId", req.user().getString("_id"));
			s.list("shares").add(share);
			return new JSONObject().fluentPut("_id", share.getString("_id"));
		});
		// 20 getAddress: the user's addresses, of zoneId when given
		s.route("GET", "/crm/MemberAddress/queryMyAddress", req -> {
			String userId = req.user().getString("_id");
			String zoneId = req.param("zoneId");
			JSONArray items = new JSONArray();
			for (Object o : s.list("addresses")) {
				JSONObject a = (JSONObject) o;
				if (userId.equals(a.getString("userId")) && (zoneId == null || zoneId.equals(a.getString("zoneId")))) {
					items.add(a.clone());
				}
			}
			return ShopServer.items(items);
		});
		// 21 saveAddress: name, phone and address of the user's address _id; the full address
		s.route("PUT", "/crm/MemberAddress/save", req -> {
			JSONObject address = myAddress(s, req);
			for (String key : new String[] { "name", "phone", "address" }) {
				address.put(key, req.body.getString(key));
			}
			return address.clone();
		});
		// 38 deleteAddress
		s.route("POST", "/crm/MemberAddress/del", req -> {
			s.list("addresses").remove(myAddress(s, req));
			return new JSONObject();
		});
		// 22 getMyCoupon: the user's coupons usable at sellerId, with expire, isUse and isMoreCoupon
		// (one coupon a day per seller: true once an order of today at that seller used one)
		s.route("GET", "/market/Coupon/getMyCoupon", req -> {
			String userId = req.user().getString("_id");
			String sellerId = req.param("sellerId");
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			today.set(Calendar.MINUTE, 0);
			today.set(Calendar.SECOND, 0);
			today.set(Calendar.MILLISECOND, 0);
			boolean usedToday = false;
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				usedToday |= userId.equals(order.getString("userId")) && sellerId != null
						&& sellerId.equals(order.getString("sellerId")) && order.getString("couponId") != null
						&& order.getIntValue("cancelStatus") >= 0
						&& order.getLongValue("createTime") >= today.getTimeInMillis();
			}
			JSONArray items = new JSONArray();
			for (Object o : s.list("coupons")) {
				JSONObject c = (JSONObject) o;
				if (userId.equals(c.getString("userId"))
						&& (c.getString("sellerId") == null || c.getString("sellerId").equals(sellerId))) {
					JSONObject item = (JSONObject) c.clone();
					item.put("isUse", c.getBooleanValue("isUse"));
					item.put("expire", c.getLongValue("endDate") < System.currentTimeMillis());
					item.put("isMoreCoupon", usedToday);
					items.add(item);
				}
			}
			return ShopServer.items(items);
		});
		// 27 getComment: the seller's comments, newest first, with the buyer's name, loginName and icon
		s.route("GET", "/order/OrderComment/queryBySeller", req -> {
			String sellerId = req.param("sellerId");
			JSONArray items = new JSONArray();
			for (Object o : s.list("orderComments")) {
				JSONObject c = (JSONObject) o;
				if (sellerId != null && sellerId.equals(c.getString("sellerId"))) {
					JSONObject item = (JSONObject) c.clone();
					JSONObject user = s.find("users", c.getString("userId"));
					if (user != null) {
						item.put("name", user.getString("name"));
						item.put("loginName", user.getString("loginName"));
						item.put("icon", user.getString("icon"));
					}
					items.add(item);
				}
			}
			items.sort((a, b) -> Long.compare(((JSONObject) b).getLongValue("createTime"),
					((JSONObject) a).getLongValue("createTime")));
			return ShopServer.items(items).fluentPut("totalNum", items.size());
		});
		// 16 getService: the seller's services
		s.route("GET", "/product/ServiceInfo/getServiceBySeller", req -> {
			JSONArray items = new JSONArray();
			for (Object o : s.list("services")) {
				if (req.param("sellerId") != null && req.param("sellerId").equals(((JSONObject) o).getString("sellerId"))) {
					items.add(((JSONObject) o).clone());
				}
			}
			return ShopServer.items(items);
		});
		// 29 saveOptinion: the feedback, with the user when logged in
		s.route("PUT", "/cms/Opinion/save", req -> {
			JSONObject opinion = new JSONObject();
			opinion.put("_id", req.param("_id"));
			opinion.put("content", req.param("content"));
			String userId = req.token == null ? null : s.tokens.getString(req.token);
			if (userId != null) {
				opinion.put("userId", userId);
			}
			s.list("opinions").add(opinion);
			return new JSONObject();
		});
		// the version offered to the app (the last of versions); its APK is /s_img/<any name>?_id=<apk>
		s.route("GET", "/common/Version/latest", req -> {
			JSONArray versions = s.list("versions");
			return versions.get(versions.size() - 1);
		});
	}

	/** The request's address _id of the token user, or 400. */
	private static JSONObject myAddress(ShopServer s, ShopServer.Req req) throws ShopServer.ApiError {
		JSONObject address = s.find("addresses", req.param("_id"));
		if (address == null || !req.user().getString("_id").equals(address.getString("userId"))) {
			throw new ShopServer.ApiError(400, "没有这个地址");
		}
		return address;
	}
}
