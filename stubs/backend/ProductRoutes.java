package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.HashSet;
import java.util.Set;

/** Product types, products by type, often-bought products and product search. */
class ProductRoutes {
	ProductRoutes(final ShopServer s) {
		// 7 getProductType1 / 8 getProductType2: the seller's types under _pid ("-1" = first level)
		s.route("GET", "/product/ProductType/query", req -> ShopServer.items(s.query("productTypes", req)));
		// 11 getProductInfoByPid: the seller's products on sale of type pid, with those of its sub-types
		s.route("GET", "/product/ProductInfo/getProductsByDirId", req -> {
			String sellerId = req.param("sellerId");
			Set<String> typeIds = new HashSet<String>();
			typeIds.add(req.param("pid"));
			for (Object o : s.list("productTypes")) {
				JSONObject type = (JSONObject) o;
				if (typeIds.contains(type.getString("pid"))) {
					typeIds.add(type.getString("_id"));
				}
			}
			JSONArray items = new JSONArray();
			for (Object o : s.list("products")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("sellerId").equals(sellerId) && typeIds.contains(p.getString("typeId"))
						&& p.getBooleanValue("isDeploy")) {
					items.add(p);
				}
			}
			return ShopServer.items(items);
		});
		// 43 getMyAlways: the seller's products found in the user's orders
		s.route("GET", "/order/OrderInfo/getMyAlways", req -> {
			JSONObject user = req.user();
			Set<String> bought = new HashSet<String>();
			for (Object o : s.list("orders")) {
				JSONObject order = (JSONObject) o;
				if (user.getString("_id").equals(order.getString("userId"))) {
					for (Object item : order.getJSONArray("orderItems")) {
						bought.add(((JSONObject) item).getString("productId"));
					}
				}
			}
			JSONArray items = new JSONArray();
			for (Object o : s.list("products")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("sellerId").equals(req.param("_sellerId")) && bought.contains(p.getString("_id"))) {
					items.add(p);
				}
			}
			JSONObject reply = new JSONObject();
			reply.put("myAlways", items);
			return reply;
		});
		// 26 searchProduct: the seller's products on sale whose name contains val
		s.route("GET", "/product/ProductInfo/doSearch", req -> {
			String val = req.param("val") == null ? "" : req.param("val");
			JSONArray items = new JSONArray();
			for (Object o : s.list("products")) {
				JSONObject p = (JSONObject) o;
				if (p.getString("sellerId").equals(req.param("sellerId")) && p.getString("name").contains(val)
						&& p.getBooleanValue("isDeploy")) {
					items.add(p);
				}
			}
			return ShopServer.items(items);
		});
	}
}
