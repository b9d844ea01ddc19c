package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** Chats: the chat list, a chat's messages and the chat peer's name and icon. */
class ChatRoutes {
	ChatRoutes(final ShopServer s) {
		// 3301 addChatRecord: add the chat with reciverId if new, then the user's whole chat list
		s.route("POST", "/im/ChatRecord/addChatRecord", req -> {
			JSONObject user = req.user();
			String reciverId = req.param("reciverId");
			if (reciverId != null && chat(s, user.getString("_id"), reciverId) == null) {
				JSONObject chat = new JSONObject();
				chat.put("ownerId", user.getString("_id"));
				chat.put("reciverId", reciverId);
				chat.put("type", req.param("type") == null ? "user" : req.param("type"));
				chat.put("lastChatTime", System.currentTimeMillis());
				chat.put("lastContent", "");
				s.list("chats").add(chat);
			}
			List<JSONObject> chats = new ArrayList<JSONObject>();
			for (Object o : s.list("chats")) {
				if (user.getString("_id").equals(((JSONObject) o).getString("ownerId"))) {
					chats.add((JSONObject) o);
				}
			}
			Collections.sort(chats, Comparator.comparingLong((JSONObject c) -> c.getLongValue("lastChatTime")).reversed());
			JSONArray items = new JSONArray();
			for (JSONObject c : chats) {
				JSONObject item = (JSONObject) c.clone();
				JSONObject peer = peer(s, c.getString("reciverId"));
				if (peer != null) {
					item.put("name", peer.getString("name"));
					item.put("sellerIcon", peer.getString("icon"));
				}
				int unread = 0;
				for (Object o : s.list("msgs")) {
					JSONObject m = (JSONObject) o;
					if (c.getString("reciverId").equals(m.getString("sender"))
							&& user.getString("_id").equals(m.getString("reciver")) && !m.getBooleanValue("read")) {
						unread++;
					}
				}
				item.put("notifi", unread);
				items.add(item);
			}
			return ShopServer.items(items);
		});

		// 31 getChatLastMsg: the messages between the user and chatId, oldest first; those to the user are marked read
		s.route("GET", "/im/ImMsg/getChatLastMsg", req -> {
			String me = req.user().getString("_id");
			String peer = req.param("chatId");
			JSONArray items = new JSONArray();
			for (Object o : s.list("msgs")) {
				JSONObject m = (JSONObject) o;
				boolean toMe = me.equals(m.getString("reciver")) && peer.equals(m.getString("sender"));
				if (toMe || me.equals(m.getString("sender")) && peer.equals(m.getString("reciver"))) {
					if (toMe) {
						m.put("read", true);
					}
					JSONObject item = new JSONObject();
					for (String k : new String[] { "_id", "sender", "reciver", "content", "createTime" }) {
						item.put(k, m.get(k));
					}
					items.add(item);
				}
			}
			return ShopServer.items(items);
		});

		// 42 getUserBaseInfo: the name and icon of the seller (or else the user) behind a user id
		s.route("GET", "/account/User/getBaseInfo", req -> {
			req.user();
			JSONObject peer = peer(s, req.param("_id"));
			if (peer == null) {
				throw new ShopServer.ApiError(400, "没有这个用户");
			}
			JSONObject seller = new JSONObject();
			seller.put("name", peer.getString("name"));
			seller.put("icon", peer.getString("icon"));
			return new JSONObject().fluentPut("seller", seller);
		});
	}

	static JSONObject chat(ShopServer s, String ownerId, String reciverId) {
		for (Object o : s.list("chats")) {
			JSONObject c = (JSONObject) o;
			if (ownerId.equals(c.getString("ownerId")) && reciverId.equals(c.getString("reciverId"))) {
				return c;
			}
		}
		return null;
	}

	/** Records a message on the owner's chat with reciverId, adding the chat if new. */
	static void touchChat(ShopServer s, String ownerId, String reciverId, String content, long time) {
		JSONObject c = chat(s, ownerId, reciverId);
		if (c == null) {
			c = new JSONObject();
			c.put("ownerId", ownerId);
			c.put("reciverId", reciverId);
			c.put("type", "user");
			s.list("chats").add(c);
		}
		c.put("lastChatTime", time);
		c.put("lastContent", content);
	}

	/** The seller whose userList holds the user, or else the user itself. */
	static JSONObject peer(ShopServer s, String userId) {
		for (Object o : s.list("sellers")) {
			JSONArray users = ((JSONObject) o).getJSONArray("userList");
			if (users != null && users.contains(userId)) {
				return (JSONObject) o;
			}
		}
		return s.find("users", userId);
	}
}
