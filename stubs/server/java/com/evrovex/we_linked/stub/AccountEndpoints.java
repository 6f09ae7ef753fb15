/* Part of the backend stand-in (see StubServer): sign-in, basic info, profile updates, unread counts, app version. */
package com.evrovex.we_linked.stub;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

class AccountEndpoints {

	static void register(final StubServer s) {
		s.routes.put("/register/login", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String weiboId = c.need("weiboId");
				c.need("weiboToken");
				Map<String, Object> user = null;
				for (Map<String, Object> u : s.users.values())
					if (weiboId.equals(u.get("weiboId")))
						user = u;
				if (user == null) {
					user = new LinkedHashMap<String, Object>();
					user.put("userId", s.nextId());
					user.put("weiboId", weiboId);
					user.put("weiboName", "微博用户" + weiboId);
					s.users.put((String) user.get("userId"), user);
				}
				user.put("token", UUID.randomUUID().toString());
				return ProfileEndpoints.record(user);
			}
		});
		s.routes.put("/register/save-info-1", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws java.io.IOException {
				Map<String, Object> me = c.me();
				String avatar = c.files.containsKey("image") ? s.keepImage(c.files.get("image")) : c.need("headerUrl");
				me.put("name", c.need("name"));
				me.put("company", c.need("company"));
				me.put("jobCode", c.need("job"));
				me.put("city", c.need("city"));
				me.put("avatar", avatar);
				return ProfileEndpoints.record(me);
			}
		});
		s.routes.put("/user/update-user-info", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				me.putAll(ProfileEndpoints.changes(StubServer.fromJson(c.need("json"))));
				return ProfileEndpoints.record(me);
			}
		});
		s.routes.put("/comm/is-update", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				Map<String, Object> counts = new LinkedHashMap<String, Object>();
				counts.put("msg", open(s.messages, me));
				counts.put("friends", s.notices(me, "friends"));
				counts.put("newfriend", open(s.friendRequests, me));
				counts.put("feeds", s.notices(me, "feeds"));
				return counts;
			}
		});
		s.routes.put("/comm/check-version", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				c.need("versionId");
				JsonObject v = s.seed.getAsJsonObject("version");
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("versionId", v.get("versionId").getAsInt());
				data.put("version", v.get("version").getAsString());
				data.put("versionDesc", v.get("versionDesc").getAsString());
				data.put("url", s.url() + "/download/welinked.apk");
				return data;
			}
		});
	}

	/** How many of the messages or requests to the user are still unread or open (status 0). */
	static int open(java.util.List<Map<String, Object>> items, String userId) {
		int n = 0;
		for (Map<String, Object> m : items)
			if (userId.equals(m.get("toUserId")) && Integer.valueOf(0).equals(m.get("status")))
				n++;
		return n;
	}
}
