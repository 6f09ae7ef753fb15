/* Stand-in for the app's REST backend, which can't be had: a small HTTP server (NanoHTTPD) that keeps users,
   their tokens, profiles and the rest in memory and answers the endpoints the app calls with the JSON the app's
   response classes read ({retcode, msg, data}), computed from what was stored. Its seed content (what only the
   backend owns: the newest app version ...) is stub-seed.json beside it.
   Start: mvn -q test-compile exec:java@stub [-Dstub.port=PORT] */
package com.evrovex.we_linked.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public class StubServer extends NanoHTTPD {

	/** Thrown by a handler to answer with an error retcode and msg. */
	static class Refused extends RuntimeException {
		Refused(String msg) {
			super(msg);
		}
	}

	interface Handler {
		Object handle(Call call) throws IOException;
	}

	/** One request: its form or multipart fields, uploaded files, and the signed-in user (if any). */
	class Call {
		final Map<String, String> params = new HashMap<String, String>();
		final Map<String, String> files = new HashMap<String, String>();
		Map<String, Object> user;

		String need(String name) {
			String v = params.get(name);
			if (v == null || v.trim().isEmpty())
				throw new Refused("缺少参数 " + name);
			return v;
		}

		Map<String, Object> me() {
			if (user == null)
				throw new Refused("用户未登录");
			return user;
		}
	}

	static final Gson GSON = new Gson();
	final JsonObject seed;
	final Map<String, Handler> routes = new HashMap<String, Handler>();
	/** userId -> user, with the fields of the app's UserInfo */
	public final Map<String, Map<String, Object>> users = new LinkedHashMap<String, Map<String, Object>>();
	final Map<String, byte[]> images = new HashMap<String, byte[]>();
	final AtomicLong ids = new AtomicLong(10000);
	/** userId -> the userIds of their friends (both ways) */
	public final Map<String, java.util.Set<String>> friends = new HashMap<String, java.util.Set<String>>();
	/** friend requests: fromUserId, toUserId, status (0 open, 1 accepted) */
	public final List<Map<String, Object>> friendRequests = new ArrayList<Map<String, Object>>();
	/** messages between users, the system's included: fromUserId, toUserId, type, content, status (0 unread), createTime */
	public final List<Map<String, Object>> messages = new ArrayList<Map<String, Object>>();
	/** the feed: what users did, newest last, with the fields of the app's FeedBean */
	public final List<Map<String, Object>> feeds = new ArrayList<Map<String, Object>>();
	/** userId -> counts of things not yet seen that no list above holds ("friends", "feeds") */
	public final Map<String, Map<String, Integer>> notices = new HashMap<String, Map<String, Integer>>();
	/** endpoints a test has made fail: answered with HTTP 500 (down), or with an error retcode and no data (refusing) */
	public final java.util.Set<String> down = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());
	public final java.util.Set<String> refusing = java.util.Collections.synchronizedSet(new java.util.HashSet<String>());

	public StubServer(int port) {
		super("127.0.0.1", port);
		seed = GSON.fromJson(new InputStreamReader(StubServer.class.getResourceAsStream("/stub-seed.json"),
				java.nio.charset.StandardCharsets.UTF_8), JsonObject.class);
		AccountEndpoints.register(this);
		InfoEndpoints.register(this);
		FeedEndpoints.register(this);
		JobEndpoints.register(this);
		ContactEndpoints.register(this);
		MessageEndpoints.register(this);
		ProfileEndpoints.register(this);
	}

	/** The server that startOnFreePort started last (tests in one JVM share it). */
	public static StubServer started;

	/** Starts a server on a free port of this machine. */
	public static StubServer startOnFreePort() throws IOException {
		StubServer s = new StubServer(0);
		s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		return started = s;
	}

	public String url() {
		return "http://127.0.0.1:" + getListeningPort();
	}

	String nextId() {
		return String.valueOf(ids.incrementAndGet());
	}

	/** Makes a signed-up user with the given basic info and a fresh token, as sign-in and the basic-info form would. */
	public synchronized Map<String, Object> addUser(String weiboId, String name, String company, String jobCode, String city) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("userId", nextId());
		u.put("weiboId", weiboId);
		u.put("weiboName", name);
		u.put("token", UUID.randomUUID().toString());
		u.put("name", name);
		u.put("company", company);
		u.put("jobCode", jobCode);
		u.put("city", city);
		users.put((String) u.get("userId"), u);
		return u;
	}

	/** Adds what a user did to the feed, with the author's fields as the app's FeedBean reads them; friends get a notice. */
	public synchronized Map<String, Object> addFeed(Map<String, Object> author, int feedType, String content, String targetId,
			String targetContent) {
		Map<String, Object> f = new LinkedHashMap<String, Object>();
		f.put("id", nextId());
		f.put("autoId", String.valueOf(ids.get()));
		f.put("createTime", System.currentTimeMillis());
		f.put("feedType", feedType);
		f.put("content", content);
		f.put("userId", author.get("userId"));
		f.put("userName", author.get("name"));
		f.put("userAvatar", author.get("avatar"));
		f.put("userCompany", author.get("company"));
		f.put("userJob", ContactEndpoints.jobTitle(this, author));
		f.put("targetId", targetId);
		f.put("targetContent", targetContent);
		feeds.add(f);
		for (String friend : friendsOf((String) author.get("userId")))
			notice(friend, "feeds", 1);
		return f;
	}

	/** Sends a message from one user (or the system) to another: unread (status 0) until read. */
	public synchronized Map<String, Object> addMessage(String fromUserId, String toUserId, int msgType, String content) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", Integer.valueOf(nextId()));
		m.put("fromUserId", fromUserId);
		m.put("toUserId", toUserId);
		m.put("msgType", msgType);
		m.put("content", content);
		m.put("createTime", System.currentTimeMillis());
		m.put("status", 0);
		messages.add(m);
		return m;
	}

	java.util.Set<String> friendsOf(String userId) {
		java.util.Set<String> f = friends.get(userId);
		if (f == null)
			friends.put(userId, f = new java.util.LinkedHashSet<String>());
		return f;
	}

	public synchronized void befriend(String a, String b) {
		friendsOf(a).add(b);
		friendsOf(b).add(a);
	}

	void notice(String userId, String kind, int delta) {
		Map<String, Integer> n = notices.get(userId);
		if (n == null)
			notices.put(userId, n = new HashMap<String, Integer>());
		Integer v = n.get(kind);
		n.put(kind, Math.max(0, (v == null ? 0 : v) + delta));
	}

	int notices(String userId, String kind) {
		Map<String, Integer> n = notices.get(userId);
		return n == null || n.get(kind) == null ? 0 : n.get(kind);
	}

	@Override
	public Response serve(IHTTPSession session) {
		Call call = new Call();
		try {
			if (session.getMethod() == Method.POST || session.getMethod() == Method.PUT)
				session.parseBody(call.files);
			for (Map.Entry<String, List<String>> e : session.getParameters().entrySet())
				call.params.put(e.getKey(), e.getValue().get(0));
			// multipart: a part with a Content-Type is saved as a file even when it is a text field (no file name)
			for (Map.Entry<String, String> e : session.getParms().entrySet())
				if (e.getValue() != null)
					call.params.put(e.getKey(), e.getValue());
				else if (call.files.containsKey(e.getKey()))
					call.params.put(e.getKey(), new String(Files.readAllBytes(Paths.get(call.files.remove(e.getKey()))), "UTF-8"));
			String uri = session.getUri();
			if (down.contains(uri))
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "down");
			if (refusing.contains(uri))
				return json("1", "refused", null);
			if (uri.startsWith("/image/") && images.containsKey(uri.substring(7)))
				return newFixedLengthResponse(Response.Status.OK, "image/jpeg",
						new java.io.ByteArrayInputStream(images.get(uri.substring(7))), images.get(uri.substring(7)).length);
			if (uri.startsWith("/download/"))
				return download();
			Handler h = routes.get(uri);
			if (h == null)
				return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "not found");
			String uid = call.params.get("userId");
			if (uid != null && users.containsKey(uid) && String.valueOf(users.get(uid).get("token")).equals(call.params.get("token")))
				call.user = users.get(uid);
			Object data;
			synchronized (this) {
				data = h.handle(call);
			}
			return json("0", "", data);
		} catch (Refused r) {
			return json("1", r.getMessage(), null);
		} catch (Exception e) {
			return json("500", String.valueOf(e), null);
		}
	}

	private Response json(String retcode, String msg, Object data) {
		Map<String, Object> body = new LinkedHashMap<String, Object>();
		body.put("retcode", retcode);
		body.put("msg", msg);
		if (data != null)
			body.put("data", data);
		return newFixedLengthResponse(Response.Status.OK, "application/json; charset=utf-8", GSON.toJson(body));
	}

	/** The newest app version's file: as many bytes as the seed says it has. */
	private Response download() {
		int size = seed.getAsJsonObject("version").get("size").getAsInt();
		byte[] apk = new byte[size];
		return newFixedLengthResponse(Response.Status.OK, "application/vnd.android.package-archive",
				new java.io.ByteArrayInputStream(apk), size);
	}

	/** Keeps an uploaded file and answers the address it is served at. */
	String keepImage(String tmpFile) throws IOException {
		String id = nextId();
		images.put(id, Files.readAllBytes(Paths.get(tmpFile)));
		return url() + "/image/" + id;
	}

	static Map<String, Object> fromJson(String json) {
		return GSON.fromJson(json, new TypeToken<Map<String, Object>>() {
		}.getType());
	}

	static List<Object> list(Object... items) {
		List<Object> l = new ArrayList<Object>();
		for (Object o : items)
			l.add(o);
		return l;
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
		System.out.println("stand-in server at " + s.url());
		Thread.currentThread().join();
	}

	// profiles (ProfileEndpoints)
	/** userId -> their work experience and their education, with the fields of the app's PracticeBean and UserEducation */
	public final Map<String, List<Map<String, Object>>> practice = new HashMap<String, List<Map<String, Object>>>();
	public final Map<String, List<Map<String, Object>>> education = new HashMap<String, List<Map<String, Object>>>();
	/** messages left on Weibo for users who haven't installed the app: fromUserId, weiboId, content */
	public final List<Map<String, Object>> weiboMessages = new ArrayList<Map<String, Object>>();

	/** jobs users published, oldest first, with the fields of the app's PublishJob and JobDetails (past 1 = expired) */
	public final List<Map<String, Object>> jobs = new ArrayList<Map<String, Object>>();
	/** internal-referral requests users published, oldest first, with the fields of the app's InRecommendJob */
	public final List<Map<String, Object>> referrals = new ArrayList<Map<String, Object>>();

	/** info area (InfoEndpoints): userId -> the ids of the collections they subscribe to, in the order subscribed */
	public final Map<String, java.util.Set<String>> subscriptions = new HashMap<String, java.util.Set<String>>();
	/** info area: articleId -> the seed's article (publishTime in ms) with the userIds that liked ("zans") and shared
	    ("shares") it and its comments ("comments": userId, userAvatar, userName, userJob, createTime, content) */
	public final Map<String, Map<String, Object>> articles = new LinkedHashMap<String, Map<String, Object>>();
}
