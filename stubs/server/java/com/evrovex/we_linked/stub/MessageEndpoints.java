/* Part of the backend stand-in (see StubServer): conversations and chat. A message (StubServer.messages; its content
   is the JSON the app reads for its msgType: {"text"} for 1 and 2, job cards for 3 to 5) is read by each of its two
   users as the app's UnReadMessage: the other user, who sent it, and whether it is new to the reader. get-msgs hands
   each message to its receiver once (status 0 -> 1, which also clears /comm/is-update's count) unless isAll=1 (the
   app's cache is empty) asks for everything; the sender gets its copy from send-msg. */
package com.evrovex.we_linked.stub;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class MessageEndpoints {

	static void register(final StubServer s) {
		s.routes.put("/msg/get-msgs", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				boolean all = "1".equals(c.params.get("isAll"));
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> m : s.messages) {
					boolean toMe = me.equals(m.get("toUserId")) && !hidden(m, me);
					if (toMe && Integer.valueOf(0).equals(m.get("status"))) {
						data.add(read(s, m, me));
						m.put("status", 1);
					} else if (all && (toMe || me.equals(m.get("fromUserId")) && !hidden(m, me)))
						data.add(read(s, m, me));
				}
				return data;
			}
		});
		s.routes.put("/msg/send-msg", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				String to = c.need("receiverId");
				String text = c.need("content");
				if (!s.users.containsKey(to))
					throw new StubServer.Refused("用户不存在");
				JsonObject content = new JsonObject();
				content.addProperty("text", text);
				return read(s, s.addMessage(me, to, 1, content.toString()), me);
			}
		});
		s.routes.put("/msg/del-msgs", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				String other = c.params.get("senderId");
				for (Map<String, Object> m : s.messages)
					if (me.equals(m.get("fromUserId")) || me.equals(m.get("toUserId")))
						if (other == null || other.equals(m.get("fromUserId")) || other.equals(m.get("toUserId")))
							hiddenFor(m).add(me);
				return null;
			}
		});
		// the chat's overlay: agrees to be friends with someone who asked (a message or a request to me)
		s.routes.put("/friend/confirm-friend", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				String other = c.need("friendId");
				boolean asked = false;
				for (Map<String, Object> r : s.friendRequests)
					if (other.equals(r.get("fromUserId")) && me.equals(r.get("toUserId"))) {
						r.put("status", 1);
						asked = true;
					}
				for (Map<String, Object> m : s.messages)
					asked |= other.equals(m.get("fromUserId")) && me.equals(m.get("toUserId"));
				if (!asked)
					throw new StubServer.Refused("对方没有向你发出申请");
				if (!s.friendsOf(me).contains(other)) {
					s.befriend(me, other);
					s.notice(other, "friends", 1);
				}
				return null;
			}
		});
	}

	/** A message as the given reader sees it: the other user, isSender 1 when the other sent it, new (status 0, unread 1) until fetched. */
	static Map<String, Object> read(StubServer s, Map<String, Object> m, String reader) {
		boolean received = reader.equals(m.get("toUserId"));
		String other = (String) (received ? m.get("fromUserId") : m.get("toUserId"));
		Map<String, Object> u = s.users.get(other);
		if (u == null) // the system ("10000", the seed's system user) sends cards and notices
			u = StubServer.fromJson(s.seed.getAsJsonObject("system").toString());
		boolean fresh = received && Integer.valueOf(0).equals(m.get("status"));
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		r.put("id", m.get("id"));
		r.put("userId", m.get("fromUserId"));
		r.put("otherUserId", other);
		r.put("otherName", u.get("name"));
		r.put("otherAvatar", u.get("avatar"));
		r.put("content", m.get("content"));
		r.put("msgType", m.get("msgType"));
		r.put("createTime", m.get("createTime"));
		r.put("time", new SimpleDateFormat("MM-dd HH:mm").format(new Date((Long) m.get("createTime"))));
		r.put("isSender", received ? 1 : 0);
		r.put("status", fresh ? 0 : 1);
		r.put("unread", fresh ? 1 : 0);
		return r;
	}

	@SuppressWarnings("unchecked")
	static Collection<String> hiddenFor(Map<String, Object> m) {
		if (!m.containsKey("deletedBy"))
			m.put("deletedBy", new HashSet<String>());
		return (Collection<String>) m.get("deletedBy");
	}

	static boolean hidden(Map<String, Object> m, String userId) {
		return hiddenFor(m).contains(userId);
	}
}
