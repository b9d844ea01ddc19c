package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/** Areas, sellers and products. */
class CatalogRoutes {
	CatalogRoutes(final ShopServer s) {
		// 4 getArea1 / 5 getArea2: the children of _pid
		s.route("GET", "/common/Area/query", req -> ShopServer.items(s.query("areas", req)));
		// 6 getSeller: by __id or by a community in _areaList; userList as [{_id}]
		s.route("GET", "/crm/Seller/getSeller", req -> {
			JSONArray items = s.query("sellers", req);
			for (Object o : items) {
				JSONObject seller = (JSONObject) o;
				JSONArray users = new JSONArray();
				for (Object id : seller.getJSONArray("userList")) {
					JSONObject user = new JSONObject();
					user.put("_id", id);
					users.add(user);
				}
				seller.put("userList", users);
			}
			return ShopServer.items(items);
		});
		// 9 getProductInfo: the seller's products filtered by _sellerId, _tui, _te, _isDeploy, ...
		s.route("GET", "/product/ProductInfo/query", req -> ShopServer.items(s.query("products", req)));
	}
}
