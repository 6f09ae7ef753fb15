/* Part of the backend stand-in (see StubServer): profiles, avatar, work, education, tags. */
package com.evrovex.we_linked.stub;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class ProfileEndpoints {

	/** What /user/update-user-info may change: the app's UserInfo fields a user edits. */
	static final List<String> EDITABLE = Arrays.asList("name", "company", "jobCode", "city", "phone", "email", "industryId",
			"jobLevel", "jobYear", "jobSalary", "education", "tags", "phoneStatus");

	static void register(final StubServer s) {
		s.routes.put("/user/user-profile", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				String id = c.params.containsKey("otherUserId") ? c.need("otherUserId") : me;
				if (!s.users.containsKey(id))
					throw new StubServer.Refused("用户不存在");
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("other", card(s.users.get(id)));
				data.put("practice", entries(s.practice, id));
				data.put("education", entries(s.education, id));
				List<Object> same = new ArrayList<Object>();
				if (!id.equals(me))
					for (String f : s.friendsOf(id))
						if (s.friendsOf(me).contains(f))
							same.add(card(s.users.get(f)));
				data.put("sameFriends", same);
				return data;
			}
		});
		s.routes.put("/user/update-image", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws IOException {
				Map<String, Object> me = c.me();
				if (!c.files.containsKey("image"))
					throw new StubServer.Refused("缺少参数 image");
				me.put("avatar", s.keepImage(c.files.get("image")));
				return me.get("avatar");
			}
		});
		resume(s, "/resume/save-job", "/resume/delete-job", s.practice, "companyName", "公司名称 2-40字符", "工作经历");
		resume(s, "/resume/save-education", "/resume/delete-education", s.education, "school", "学校名称 2-40字符", "教育经历");
		s.routes.put("/msg/send-weibo-msg", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				Map<String, Object> other = s.users.get(c.need("otherId"));
				if (other == null || other.get("weiboId") == null)
					throw new StubServer.Refused("对方没有微博账号");
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("fromUserId", me.get("userId"));
				m.put("weiboId", other.get("weiboId"));
				m.put("content", "@" + other.get("weiboName") + " " + me.get("name") + "在职脉上给你留言了, 快来看看吧");
				s.weiboMessages.add(m);
				return null;
			}
		});
	}

	/** Saving (new without id, else replacing the user's own entry) and deleting one kind of resume entry. */
	private static void resume(final StubServer s, String save, String delete, final Map<String, List<Map<String, Object>>> store,
			final String title, final String bounds, final String kind) {
		s.routes.put(save, new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				Map<String, Object> entry = StubServer.fromJson(c.need("json"));
				String t = entry.get(title) == null ? "" : String.valueOf(entry.get(title)).trim();
				if (t.length() < 2 || t.length() > 40)
					throw new StubServer.Refused(bounds);
				if (store == s.practice && entry.get("jobCode") == null)
					throw new StubServer.Refused("请选择职位");
				List<Map<String, Object>> mine = entries(store, (String) me.get("userId"));
				if (entry.get("id") == null) {
					entry.put("id", s.nextId());
					mine.add(entry);
					s.addFeed(me, 4, "添加了" + kind + ": " + t, null, null);
				} else
					mine.set(mine.indexOf(find(mine, entry.get("id"), kind)), entry);
				return entry;
			}
		});
		s.routes.put(delete, new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Map<String, Object>> mine = entries(store, (String) c.me().get("userId"));
				mine.remove(find(mine, c.need("id"), kind));
				return null;
			}
		});
	}

	private static Map<String, Object> find(List<Map<String, Object>> entries, Object id, String kind) {
		for (Map<String, Object> e : entries)
			if (String.valueOf(id).equals(e.get("id")))
				return e;
		throw new StubServer.Refused("没有这条" + kind);
	}

	static List<Map<String, Object>> entries(Map<String, List<Map<String, Object>>> store, String userId) {
		if (!store.containsKey(userId))
			store.put(userId, new ArrayList<Map<String, Object>>());
		return store.get(userId);
	}

	/** A user as others may see them: without the token. */
	private static Map<String, Object> card(Map<String, Object> user) {
		Map<String, Object> u = record(user);
		u.remove("token");
		return u;
	}

	/** A user's record as the backend keeps it: a user who never chose an industry has "" (the profile looks it up). */
	static Map<String, Object> record(Map<String, Object> user) {
		Map<String, Object> u = new LinkedHashMap<String, Object>(user);
		if (u.get("industryId") == null)
			u.put("industryId", "");
		return u;
	}

	/** The fields of an update-user-info json that are the user's to change, each within its bounds. */
	static Map<String, Object> changes(Map<String, Object> json) {
		Map<String, Object> changes = new LinkedHashMap<String, Object>();
		for (Map.Entry<String, Object> e : json.entrySet()) {
			String v = String.valueOf(e.getValue());
			if (e.getKey().equals("name") && (v.trim().isEmpty() || v.length() > 20))
				throw new StubServer.Refused("姓名 1-20字符");
			if (e.getKey().equals("company") && (v.trim().length() < 2 || v.length() > 40))
				throw new StubServer.Refused("公司名称 2-40字符");
			if (e.getKey().equals("phone") && !v.isEmpty() && !v.matches("1\\d{10}"))
				throw new StubServer.Refused("手机号码格式不正确");
			if (e.getKey().equals("email") && !v.isEmpty() && !v.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
				throw new StubServer.Refused("邮箱格式不正确");
			if (EDITABLE.contains(e.getKey()))
				changes.put(e.getKey(), e.getValue());
		}
		return changes;
	}
}
