package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** The start page. */
class StartRoutes {
	StartRoutes(final ShopServer s) {
		// 48 getStartPage: the start pages, newest first
		s.route("GET", "/market/StartPage/query", req -> {
			List<JSONObject> pages = new ArrayList<JSONObject>();
			for (Object o : s.list("startPages")) {
				pages.add((JSONObject) o);
			}
			Collections.sort(pages, Comparator.comparingLong((JSONObject p) -> p.getLongValue("createTime")).reversed());
			JSONArray items = new JSONArray();
			for (JSONObject p : pages) {
				JSONObject item = new JSONObject();
				item.put("_id", p.getString("_id"));
				item.put("icon", p.getString("icon"));
				items.add(item);
			}
			return ShopServer.items(items);
		});
	}
}
