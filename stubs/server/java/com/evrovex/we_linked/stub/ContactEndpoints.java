/* Part of the backend stand-in (see StubServer): relations, friends, groups, searches, friend requests, address books.
   A user's uploaded address book ("phoneBook": [{phone, name}]), Weibo friends ("weiboFriends": [{weiboId, name,
   avatar}]) and Weibo invitations sent ("weiboInvites": [{weiboId, content}]) are kept in the user's map. */
package com.evrovex.we_linked.stub;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ContactEndpoints {

	/** Relations answered per page of /facade/getRelations. */
	static final int PAGE = 20;

	static void register(final StubServer s) {
		s.routes.put("/facade/getRelations", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Map<String, Object>> all = relations(s, c.me());
				int from = Math.min(all.size(), Integer.parseInt(c.need("pageNo")) * PAGE);
				return new ArrayList<Map<String, Object>>(all.subList(from, Math.min(all.size(), from + PAGE)));
			}
		});
		s.routes.put("/facade/getJobCompanysInFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				return groups(s, c.me(), false);
			}
		});
		s.routes.put("/facade/getJobTitleInFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				return groups(s, c.me(), true);
			}
		});
		s.routes.put("/facade/getUsersByCompanyInFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String company = c.need("company");
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : relations(s, c.me()))
					if (company.equals(u.get("company")))
						found.add(u);
				return found;
			}
		});
		s.routes.put("/facade/searchFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String key = c.need("keyWord").trim();
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> u : relations(s, c.me()))
					if (String.valueOf(u.get("name")).contains(key) || String.valueOf(u.get("company")).contains(key)
							|| jobTitle(s, u).contains(key))
						found.add(u);
				return found;
			}
		});
		s.routes.put("/friend/get-friends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (String f : s.friendsOf((String) c.me().get("userId")))
					list.add(card(s, f, 1));
				return list;
			}
		});
		// the open requests to me, then the friends of my friends (those I asked already have selFlag 1: "connecting")
		s.routes.put("/friend/get-friend-requests", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				Set<String> shown = new HashSet<String>();
				for (Map<String, Object> r : s.friendRequests)
					if (me.equals(r.get("toUserId")) && Integer.valueOf(0).equals(r.get("status")) && shown.add((String) r.get("fromUserId")))
						list.add(card(s, (String) r.get("fromUserId"), 0));
				for (Map<String, Object> u : relations(s, c.me()))
					if (Integer.valueOf(2).equals(u.get("friendType")) && shown.add((String) u.get("userId"))) {
						u.put("selFlag", request(s, me, (String) u.get("userId")) == null ? 0 : 1);
						list.add(u);
					}
				return list;
			}
		});
		// asks the user to be friends, or accepts the user's open request to me
		s.routes.put("/friend/add-friend", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				String myId = (String) me.get("userId");
				String other = c.need("friendId");
				if (!s.users.containsKey(other) || other.equals(myId))
					throw new StubServer.Refused("该用户不存在");
				if (s.friendsOf(myId).contains(other))
					throw new StubServer.Refused("你们已经是好友了");
				Map<String, Object> open = request(s, other, myId);
				if (open != null) {
					open.put("status", 1);
					s.addFeed(me, 5, me.get("name") + " 和 " + s.users.get(other).get("name") + " 成为了好友", other,
							StubServer.GSON.toJson(StubServer.list(card(s, other, 0))));
					s.befriend(myId, other);
					s.notice(other, "friends", 1);
				} else if (request(s, myId, other) == null) {
					Map<String, Object> r = new LinkedHashMap<String, Object>();
					r.put("fromUserId", myId);
					r.put("toUserId", other);
					r.put("status", 0);
					s.friendRequests.add(r);
				}
				return null;
			}
		});
		s.routes.put("/register/save-phone-friends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Map<String, Object>> book = StubServer.GSON.fromJson(c.need("json"), new TypeToken<List<Map<String, Object>>>() {
				}.getType());
				c.me().put("phoneBook", book);
				return null;
			}
		});
		// the numbers of my address book that belong to users: phone -> userId
		s.routes.put("/friend/phone-friends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, String> found = new LinkedHashMap<String, String>();
				for (Map<String, Object> entry : entries(c.me(), "phoneBook"))
					for (Map<String, Object> u : s.users.values())
						if (entry.get("phone") != null && entry.get("phone").equals(u.get("phone")))
							found.put((String) entry.get("phone"), (String) u.get("userId"));
				return found;
			}
		});
		// my Weibo friends; those who use the app as their user, with the phone they bound
		s.routes.put("/facade/getWeiboFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> friend : entries(c.me(), "weiboFriends")) {
					Map<String, Object> user = friend;
					for (Map<String, Object> u : s.users.values())
						if (friend.get("weiboId").equals(u.get("weiboId")))
							user = card(s, (String) u.get("userId"), 0);
					list.add(user);
				}
				return list;
			}
		});
		// an invitation to a Weibo friend, sent by the backend as a Weibo comment
		s.routes.put("/comm/comment-weibo", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String weiboId = c.need("weiboId");
				boolean known = false;
				for (Map<String, Object> friend : entries(c.me(), "weiboFriends"))
					known |= weiboId.equals(friend.get("weiboId"));
				if (!known)
					throw new StubServer.Refused("不是你的微博好友");
				Map<String, Object> invite = new LinkedHashMap<String, Object>();
				invite.put("weiboId", weiboId);
				invite.put("content", c.need("content"));
				entries(c.me(), "weiboInvites").add(invite);
				return null;
			}
		});
	}

	/** The user's relations: friends (friendType 1), then friends of friends (2), whose descriptions name the friends in common. */
	static List<Map<String, Object>> relations(StubServer s, Map<String, Object> me) {
		String myId = (String) me.get("userId");
		Set<String> mine = s.friendsOf(myId);
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Map<String, Object>> second = new LinkedHashMap<String, Map<String, Object>>();
		for (String f : mine) {
			list.add(card(s, f, 1));
			for (String ff : s.friendsOf(f)) {
				if (ff.equals(myId) || mine.contains(ff))
					continue;
				Map<String, Object> u = second.get(ff);
				if (u == null)
					second.put(ff, u = card(s, ff, 2));
				String via = (String) s.users.get(f).get("name");
				u.put("descriptions", u.containsKey("descriptions") ? u.get("descriptions") + "、" + via : "共同好友：" + via);
			}
		}
		list.addAll(second.values());
		return list;
	}

	/** The relations grouped by company or by job title, with how many each holds, the biggest first. */
	static List<Map<String, Object>> groups(StubServer s, Map<String, Object> me, boolean byJob) {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		for (Map<String, Object> u : relations(s, me)) {
			String title = byJob ? jobTitle(s, u) : (String) u.get("company");
			if (title != null && !title.isEmpty())
				counts.put(title, counts.containsKey(title) ? counts.get(title) + 1 : 1);
		}
		List<Map<String, Object>> sets = new ArrayList<Map<String, Object>>();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			Map<String, Object> set = new LinkedHashMap<String, Object>();
			set.put("title", e.getKey());
			set.put("count", e.getValue());
			int i = 0;
			while (i < sets.size() && (Integer) sets.get(i).get("count") >= e.getValue())
				i++;
			sets.add(i, set);
		}
		return sets;
	}

	/** The user's job title: the name of their job code (the seed's codes.job), else the job they typed. */
	static String jobTitle(StubServer s, Map<String, Object> u) {
		Object code = u.get("jobCode");
		if (code != null && s.seed.getAsJsonObject("codes").getAsJsonObject("job").has((String) code))
			return s.seed.getAsJsonObject("codes").getAsJsonObject("job").get((String) code).getAsString();
		return u.get("job") == null ? "" : (String) u.get("job");
	}

	/** What others see of a user, as the app's UserInfo reads it: friendType, and firstChar for the A-Z index. */
	static Map<String, Object> card(StubServer s, String userId, int friendType) {
		Map<String, Object> u = s.users.get(userId);
		Map<String, Object> card = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "userId", "name", "avatar", "weiboId", "company", "jobCode", "job", "city", "phone" })
			if (u.get(k) != null)
				card.put(k, u.get(k));
		card.put("friendType", friendType);
		card.put("firstChar", firstChar((String) u.get("name")));
		return card;
	}

	/** Pinyin initials by the GB2312 order of Chinese characters: where each letter's characters start. */
	private static final int[] GB_START = { 45217, 45253, 45761, 46318, 46826, 47010, 47297, 47614, 48119, 49062, 49324,
			49896, 50371, 50614, 50622, 50906, 51387, 51446, 52218, 52698, 52980, 53689, 54481, 55290 };
	private static final String GB_LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ";

	/** The index letter of a name: its first Latin letter or the pinyin initial of its first character, else "#". */
	static String firstChar(String name) {
		if (name == null || name.trim().isEmpty())
			return "#";
		char ch = name.trim().charAt(0);
		if (ch < 128)
			return Character.isLetter(ch) ? String.valueOf(Character.toUpperCase(ch)) : "#";
		byte[] gb = String.valueOf(ch).getBytes(java.nio.charset.Charset.forName("GB2312"));
		int code = gb.length < 2 ? 0 : (gb[0] & 0xff) * 256 + (gb[1] & 0xff);
		for (int i = 0; i < GB_LETTERS.length(); i++)
			if (code >= GB_START[i] && code < GB_START[i + 1])
				return GB_LETTERS.substring(i, i + 1);
		return "#";
	}

	/** The user's list kept under key (made empty when there is none). */
	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> entries(Map<String, Object> user, String key) {
		if (user.get(key) == null)
			user.put(key, new ArrayList<Map<String, Object>>());
		return (List<Map<String, Object>>) user.get(key);
	}

	/** The open request from one user to another, if any. */
	static Map<String, Object> request(StubServer s, String from, String to) {
		for (Map<String, Object> r : s.friendRequests)
			if (from.equals(r.get("fromUserId")) && to.equals(r.get("toUserId")) && Integer.valueOf(0).equals(r.get("status")))
				return r;
		return null;
	}
}
