/* Part of the backend stand-in (see StubServer): the feed: browse, likes, comments, posts.
   A feed entry keeps its likes ("likes": userIds, newest first) and comments ("replies": userId, content,
   createTime, oldest first) under keys the app doesn't read; what a viewer sees of them is worked out when read. */
package com.evrovex.we_linked.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class FeedEndpoints {

	/** entries a page of /article/get-feeds holds */
	static final int PAGE = 10;

	static void register(final StubServer s) {
		s.routes.put("/article/get-feeds", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				long autoId = Long.parseLong(c.need("autoId"));
				long time = Long.parseLong(c.need("time"));
				if (autoId == 0 && time == 0)
					s.notice(me, "feeds", -s.notices(me, "feeds"));
				List<Object> page = new ArrayList<Object>();
				for (int i = s.feeds.size() - 1; i >= 0 && page.size() < PAGE; i--) {
					Map<String, Object> f = s.feeds.get(i);
					if (!me.equals(f.get("userId")) && !s.friendsOf(me).contains(f.get("userId")))
						continue;
					// older than the last one shown: a smaller autoId, not after its time
					if (autoId == 0 && time == 0 || Long.parseLong((String) f.get("autoId")) < autoId
							&& ((Number) f.get("createTime")).longValue() <= time)
						page.add(shape(s, f, me));
				}
				return page;
			}
		});
		s.routes.put("/article/zan-feed", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<String> likes = list(feed(s, c), "likes");
				c.need("feedType");
				if ("1".equals(c.need("type"))) {
					if (likes.contains(me))
						throw new StubServer.Refused("您已经赞过该动态");
					likes.add(0, me);
				} else if (!likes.remove(me))
					throw new StubServer.Refused("您还没有赞过该动态");
				return null;
			}
		});
		s.routes.put("/article/comment-feed", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				Map<String, Object> f = feed(s, c);
				c.need("feedType");
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("userId", me.get("userId"));
				r.put("content", c.need("comment"));
				r.put("createTime", System.currentTimeMillis());
				FeedEndpoints.<Map<String, Object>> list(f, "replies").add(r);
				return comment(s, r);
			}
		});
		s.routes.put("/article/get-feed-comments", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				c.me();
				String targetId = c.need("targetId");
				List<Object> comments = new ArrayList<Object>();
				List<Object> zans = new ArrayList<Object>();
				for (Map<String, Object> f : s.feeds)
					if (targetId.equals(f.get("targetId"))) {
						for (Map<String, Object> r : FeedEndpoints.<Map<String, Object>> list(f, "replies"))
							comments.add(comment(s, r));
						for (String id : FeedEndpoints.<String> list(f, "likes"))
							zans.add(liker(s, s.users.get(id)));
					}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("comments", comments);
				data.put("zans", zans);
				return data;
			}
		});
		s.routes.put("/article/send-feed", new StubServer.Handler() {
			public Object handle(StubServer.Call c) throws java.io.IOException {
				Map<String, Object> me = c.me();
				String content = c.params.get("content") == null ? "" : c.params.get("content").trim();
				String image = c.files.containsKey("image") ? s.keepImage(c.files.get("image")) : "";
				if (content.isEmpty() && image.isEmpty())
					throw new StubServer.Refused("请输入内容或选择图片");
				Map<String, Object> original = new LinkedHashMap<String, Object>();
				original.put("id", s.nextId());
				original.put("image", image);
				Map<String, Object> f = s.addFeed(me, 3, content, (String) original.get("id"), StubServer.GSON.toJson(original));
				return shape(s, f, (String) me.get("userId"));
			}
		});
	}

	/** The feed entry the call names (feedId), which must be about the target it names (targetId). */
	static Map<String, Object> feed(StubServer s, StubServer.Call c) {
		String id = c.need("feedId");
		for (Map<String, Object> f : s.feeds)
			if (id.equals(f.get("id"))) {
				if (!c.need("targetId").equals(f.get("targetId")))
					throw new StubServer.Refused("动态内容不符");
				return f;
			}
		throw new StubServer.Refused("动态不存在");
	}

	@SuppressWarnings("unchecked")
	static <T> List<T> list(Map<String, Object> f, String key) {
		if (!f.containsKey(key))
			f.put(key, new ArrayList<T>());
		return (List<T>) f.get(key);
	}

	/** A feed entry as the viewer sees it: their like, the likers' names and counts, the comments newest first. */
	static Map<String, Object> shape(StubServer s, Map<String, Object> f, String viewer) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(f);
		v.remove("likes");
		v.remove("replies");
		List<String> likes = list(f, "likes");
		List<Map<String, Object>> replies = list(f, "replies");
		StringBuilder names = new StringBuilder();
		for (String id : likes)
			names.append(names.length() > 0 ? "、" : "").append(s.users.get(id).get("name"));
		List<Object> comments = new ArrayList<Object>();
		for (int i = replies.size() - 1; i >= 0; i--)
			comments.add(comment(s, replies.get(i)));
		v.put("hasZan", likes.contains(viewer) ? 1 : 0);
		v.put("zanUserNum", likes.size());
		v.put("zanUser", names.toString());
		v.put("commentUserNum", replies.size());
		v.put("comments", comments);
		return v;
	}

	static Map<String, Object> comment(StubServer s, Map<String, Object> r) {
		Map<String, Object> u = s.users.get(r.get("userId"));
		Map<String, Object> c = new LinkedHashMap<String, Object>();
		c.put("userAvatar", u.get("avatar"));
		c.put("userName", u.get("name"));
		c.put("userJob", ContactEndpoints.jobTitle(s, u));
		c.put("content", r.get("content"));
		c.put("createTime", r.get("createTime"));
		return c;
	}

	static Map<String, Object> liker(StubServer s, Map<String, Object> u) {
		Map<String, Object> l = new LinkedHashMap<String, Object>();
		l.put("userId", u.get("userId"));
		l.put("userAvatar", u.get("avatar"));
		l.put("userName", u.get("name"));
		l.put("userCompany", u.get("company"));
		l.put("userJob", ContactEndpoints.jobTitle(s, u));
		return l;
	}
}
