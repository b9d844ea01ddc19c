package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.time.LocalTime;
import java.util.LinkedHashMap;
import java.util.Map;

/** The home tab and choosing a community: communities with their seller, sellers near, banners, unread counts. */
class HomeRoutes {
	/** Sellers farther than this from the asked position are not near. */
	static final double NEAR_METRES = 20000;

	HomeRoutes(final ShopServer s) {
		// 5 getAreaSeller: the communities under _pid, each with the name of the seller serving it
		s.route("GET", "/common/Area/getAreaSeller", req -> {
			JSONArray items = s.query("areas", req);
			for (Object o : items) {
				JSONObject zone = (JSONObject) o;
				JSONObject seller = sellerOf(s, zone.getString("_id"));
				if (seller != null) {
					zone.put("sellerName", seller.getString("name"));
				}
			}
			return ShopServer.items(items);
		});
		// 47 getSellerPoint: the sellers near lat/lng, each with its map centre, its first community
		// as areaId/areaName and userList as the plain id of its first user
		s.route("GET", "/crm/Seller/getSellerPoint", req -> {
			LatLng here = new LatLng(Double.parseDouble(req.param("lat")), Double.parseDouble(req.param("lng")));
			JSONArray sellers = new JSONArray();
			for (Object o : s.list("sellers")) {
				JSONObject seller = (JSONObject) o;
				LatLng centre = new LatLng(seller.getDoubleValue("mapCenterLat"), seller.getDoubleValue("mapCenterLng"));
				if (DistanceUtil.getDistance(here, centre) > NEAR_METRES) {
					continue;
				}
				JSONObject item = new JSONObject(new LinkedHashMap<String, Object>());
				for (String k : new String[] { "_id", "name", "daySellTime", "notify", "mapCenterLat", "mapCenterLng" }) {
					item.put(k, seller.get(k));
				}
				JSONArray areas = seller.getJSONArray("areaList");
				if (areas != null && !areas.isEmpty()) {
					JSONObject area = s.find("areas", areas.getString(0));
					item.put("areaId", areas.getString(0));
					item.put("areaName", area == null ? null : area.getString("name"));
				}
				JSONArray users = seller.getJSONArray("userList");
				if (users != null && !users.isEmpty()) {
					item.put("userList", users.getString(0));
				}
				sellers.add(item);
			}
			JSONObject reply = new JSONObject();
			reply.put("sellerList", sellers);
			return reply;
		});
		// 36 getSellerStatus: whether the server's clock is inside the seller's daySellTime
		s.route("GET", "/crm/Seller/getSellerStatus", req -> {
			JSONObject seller = s.find("sellers", req.param("sellerId"));
			if (seller == null) {
				throw new ShopServer.ApiError(400, "没有这个商家");
			}
			JSONObject reply = new JSONObject();
			reply.put("sellTimeStatus", isOpen(seller.getString("daySellTime"), LocalTime.now()));
			return reply;
		});
		// 37 getBanner: the banners, filtered by _isPublish, without exclude_keys
		s.route("GET", "/market/Banner/query", req -> ShopServer.items(s.query("banners", req)));
		// 32 getMyNewMsgCount: the user's unread messages counted per sender
		s.route("GET", "/im/ImMsg/getMyNewMsgCount", req -> {
			String userId = req.user().getString("_id");
			Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
			for (Object o : s.list("msgs")) {
				JSONObject msg = (JSONObject) o;
				if (userId.equals(msg.getString("reciver")) && !msg.getBooleanValue("read")) {
					counts.merge(msg.getString("sender"), 1, Integer::sum);
				}
			}
			JSONArray items = new JSONArray();
			for (Map.Entry<String, Integer> e : counts.entrySet()) {
				JSONObject item = new JSONObject();
				item.put("chatId", e.getKey());
				item.put("count", e.getValue());
				items.add(item);
			}
			return ShopServer.items(items);
		});
	}

	/** The seller whose areaList holds the community, or null. */
	static JSONObject sellerOf(ShopServer s, String zoneId) {
		for (Object o : s.list("sellers")) {
			JSONArray areas = ((JSONObject) o).getJSONArray("areaList");
			if (areas != null && areas.contains(zoneId)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** "HH:mm-HH:mm", from opening (included) to closing (excluded); a closing before the opening runs past midnight. */
	static boolean isOpen(String daySellTime, LocalTime now) {
		if (daySellTime == null || !daySellTime.contains("-")) {
			return true;
		}
		String[] parts = daySellTime.split("-");
		int from = minutes(parts[0]), to = minutes(parts[1]);
		int t = now.getHour() * 60 + now.getMinute();
		return from <= to ? from <= t && t < to : t >= from || t < to;
	}

	private static int minutes(String hhmm) {
		String[] hm = hhmm.trim().split(":");
		return Integer.parseInt(hm[0].trim()) * 60 + Integer.parseInt(hm[1].trim());
	}
}
