/* Part of the backend stand-in (see StubServer): subscriptions, collections, articles, article comments and likes, sharing.
   The categories ("industries": type 1 industry, 2 chosen), their collections and the articles are the seed's; each
   seed picture ("/image/seed-...") is served as a small generated JPEG. */
package com.evrovex.we_linked.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

class InfoEndpoints {

	/** Articles of a collection answered at a time. */
	static final int PAGE = 5;

	static void register(final StubServer s) {
		for (JsonElement e : s.seed.getAsJsonArray("articles")) {
			Map<String, Object> a = StubServer.fromJson(e.toString());
			try {
				a.put("publishTime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse((String) a.get("publishTime")).getTime());
			} catch (ParseException x) {
				throw new IllegalStateException(x);
			}
			a.put("zans", new ArrayList<String>());
			a.put("shares", new ArrayList<String>());
			a.put("comments", new ArrayList<Map<String, Object>>());
			s.articles.put((String) a.get("id"), a);
			picture(s, (String) a.get("image"));
		}
		for (String list : new String[] { "industries", "collections" })
			for (JsonElement e : s.seed.getAsJsonArray(list))
				picture(s, e.getAsJsonObject().get("img").getAsString());

		s.routes.put("/collection/get-subscribe-collections", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				List<Object> data = new ArrayList<Object>();
				for (String id : subscriptions(s, c))
					data.add(collection(s, c, find(s, "collections", id)));
				return data;
			}
		});
		s.routes.put("/collection/get-industrys", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				c.need("parentId");
				List<Object> data = new ArrayList<Object>();
				for (JsonElement e : s.seed.getAsJsonArray("industries"))
					if (e.getAsJsonObject().get("type").getAsString().equals(c.need("type")))
						data.add(category(s, e.getAsJsonObject()));
				return data;
			}
		});
		s.routes.put("/collection/get-collections-with-sub", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String parentId = c.need("parentId");
				List<Object> data = new ArrayList<Object>();
				for (JsonElement e : s.seed.getAsJsonArray("collections"))
					if (e.getAsJsonObject().get("parentId").getAsString().equals(parentId))
						data.add(collection(s, c, e.getAsJsonObject()));
				return data;
			}
		});
		s.routes.put("/collection/search-collections", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String keyword = c.need("keyword").trim().toLowerCase();
				List<Object> data = new ArrayList<Object>();
				for (JsonElement e : s.seed.getAsJsonArray("collections"))
					if (e.getAsJsonObject().get("title").getAsString().toLowerCase().contains(keyword))
						data.add(collection(s, c, e.getAsJsonObject()));
				return data;
			}
		});
		s.routes.put("/collection/subscribe", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				subscriptions(s, c).add(find(s, "collections", c.need("id")).get("id").getAsString());
				return null;
			}
		});
		s.routes.put("/collection/del-subscribe", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				subscriptions(s, c).remove(find(s, "collections", c.need("id")).get("id").getAsString());
				return null;
			}
		});
		s.routes.put("/article/get-articles-by-colllection", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String colId = find(s, "collections", c.need("colId")).get("id").getAsString();
				String cursor = c.need("articleId");
				List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> a : s.articles.values())
					if (colId.equals(a.get("colId")))
						all.add(a);
				// newest first; the cursor is the last article the app has, "0" for the first page
				Collections.sort(all, new Comparator<Map<String, Object>>() {
					public int compare(Map<String, Object> x, Map<String, Object> y) {
						return Long.compare((Long) y.get("publishTime"), (Long) x.get("publishTime"));
					}
				});
				int from = 0;
				if (!cursor.equals("0")) {
					from = all.indexOf(article(s, cursor)) + 1;
					if (from == 0)
						throw new StubServer.Refused("文章不存在");
				}
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> a : all.subList(from, Math.min(all.size(), from + PAGE)))
					data.add(shown(s, a, c, false));
				return data;
			}
		});
		s.routes.put("/article/article", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				return shown(s, article(s, c.need("articleId")), c, true);
			}
		});
		s.routes.put("/article/zan-article", new StubServer.Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<String> zans = (List<String>) article(s, c.need("articleId")).get("zans");
				if (zans.contains(me))
					throw new StubServer.Refused("你已经赞过");
				zans.add(me);
				return null;
			}
		});
		s.routes.put("/article/share-article", new StubServer.Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(StubServer.Call c) {
				Map<String, Object> a = article(s, c.need("articleId"));
				List<String> shares = (List<String>) a.get("shares");
				if (shares.contains(c.me().get("userId")))
					throw new StubServer.Refused("你已经分享过此文章");
				shares.add((String) c.me().get("userId"));
				// feed type 1 (an article shared): targetContent is the article as the app's ArticleInfoBean reads it
				s.addFeed(c.me(), 1, "分享了文章", (String) a.get("id"), StubServer.GSON.toJson(shown(s, a, c, false)));
				return null;
			}
		});
		s.routes.put("/article/get-comments", new StubServer.Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(StubServer.Call c) {
				Map<String, Object> a = article(s, c.need("articleId"));
				List<Object> zans = new ArrayList<Object>();
				for (String userId : (List<String>) a.get("zans")) {
					Map<String, Object> u = s.users.get(userId);
					Map<String, Object> z = new LinkedHashMap<String, Object>();
					z.put("userId", userId);
					z.put("userAvatar", u.get("avatar"));
					z.put("userName", u.get("name"));
					z.put("userCompany", u.get("company"));
					z.put("userJob", ContactEndpoints.jobTitle(s, u));
					zans.add(z);
				}
				Map<String, Object> data = new LinkedHashMap<String, Object>();
				data.put("comments", a.get("comments"));
				data.put("zans", zans);
				return data;
			}
		});
		s.routes.put("/article/comment-article", new StubServer.Handler() {
			@SuppressWarnings("unchecked")
			public Object handle(StubServer.Call c) {
				Map<String, Object> a = article(s, c.need("articleId"));
				Map<String, Object> me = c.me();
				String text = c.params.get("comment");
				if (text == null || text.trim().isEmpty())
					throw new StubServer.Refused("评论内容不能为空");
				Map<String, Object> comment = new LinkedHashMap<String, Object>();
				comment.put("userId", me.get("userId"));
				comment.put("userAvatar", me.get("avatar"));
				comment.put("userName", me.get("name"));
				comment.put("userJob", ContactEndpoints.jobTitle(s, me));
				comment.put("createTime", System.currentTimeMillis());
				comment.put("content", text);
				((List<Map<String, Object>>) a.get("comments")).add(comment);
				return comment;
			}
		});
	}

	/** The signed-in user's subscribed collection ids, in the order subscribed. */
	static Set<String> subscriptions(StubServer s, StubServer.Call c) {
		String me = (String) c.me().get("userId");
		if (!s.subscriptions.containsKey(me))
			s.subscriptions.put(me, new LinkedHashSet<String>());
		return s.subscriptions.get(me);
	}

	static JsonObject find(StubServer s, String list, String id) {
		for (JsonElement e : s.seed.getAsJsonArray(list))
			if (e.getAsJsonObject().get("id").getAsString().equals(id))
				return e.getAsJsonObject();
		throw new StubServer.Refused("订阅号不存在");
	}

	static Map<String, Object> article(StubServer s, String id) {
		if (!s.articles.containsKey(id))
			throw new StubServer.Refused("文章不存在");
		return s.articles.get(id);
	}

	static Map<String, Object> category(StubServer s, JsonObject e) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", e.get("id").getAsString());
		m.put("title", e.get("title").getAsString());
		m.put("img", s.url() + e.get("img").getAsString());
		return m;
	}

	static Map<String, Object> collection(StubServer s, StubServer.Call c, JsonObject e) {
		Map<String, Object> m = category(s, e);
		m.put("isSubscribe", subscriptions(s, c).contains(e.get("id").getAsString()) ? 1 : 0);
		return m;
	}

	/** An article with the fields of the app's ArticleInfoBean, its counts and whether the caller liked it. */
	@SuppressWarnings("unchecked")
	static Map<String, Object> shown(StubServer s, Map<String, Object> a, StubServer.Call c, boolean withContent) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : new String[] { "id", "title", "via", "publishTime" })
			m.put(k, a.get(k));
		m.put("image", s.url() + a.get("image"));
		if (withContent)
			m.put("content", a.get("content"));
		m.put("likeNum", ((List<String>) a.get("zans")).size());
		m.put("commentNum", ((List<Object>) a.get("comments")).size());
		m.put("hasZan", c.user != null && ((List<String>) a.get("zans")).contains(c.user.get("userId")) ? 1 : 0);
		return m;
	}

	/** A small picture of one colour, taken from its path, served at that path. */
	static void picture(StubServer s, String path) {
		try {
			BufferedImage img = new BufferedImage(120, 80, BufferedImage.TYPE_INT_RGB);
			java.awt.Graphics g = img.getGraphics();
			g.setColor(new Color(Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f)));
			g.fillRect(0, 0, 120, 80);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, "jpg", out);
			s.images.put(path.substring("/image/".length()), out.toByteArray());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
