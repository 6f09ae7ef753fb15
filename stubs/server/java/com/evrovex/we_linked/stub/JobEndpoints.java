/* Part of the backend stand-in (see StubServer): jobs, job details, publishing, filtering, referrals. */
package com.evrovex.we_linked.stub;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class JobEndpoints {

	static final int PAGE_SIZE = 10;
	static final String[] JOB_FIELDS = { "company", "industryId", "jobCode", "locationCode", "describes" };
	static final String[] JOB_LEVELS = { "salaryLevel", "jobLevel", "howLong", "education" };
	static final String[] REFERRAL_FIELDS = { "industryId", "jobCode", "locationCode", "currentCompany", "currentJob", "descriptions" };
	static final String[] REFERRAL_LEVELS = { "currentLevel", "howLong", "education" };

	static void register(final StubServer s) {
		// the jobs of one's contacts (and one's own), newest first, a page at a time
		s.routes.put("/facade/getJobs", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				Set<String> people = new java.util.HashSet<String>(s.friendsOf(me));
				people.add(me);
				List<Object> open = new ArrayList<Object>();
				for (Map<String, Object> job : newestFirst(s.jobs))
					if (people.contains(job.get("posterId")) && job.get("past").equals(0))
						open.add(view(s, job, me));
				return page(open, c.need("pageNo"));
			}
		});
		// the jobs at one's company
		s.routes.put("/facade/getCompanyJobs", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				List<Object> open = new ArrayList<Object>();
				for (Map<String, Object> job : newestFirst(s.jobs))
					if (job.get("company").equals(me.get("company")) && job.get("past").equals(0))
						open.add(view(s, job, (String) me.get("userId")));
				return page(open, c.need("pageNo"));
			}
		});
		s.routes.put("/facade/getJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				return view(s, job(s, c.need("jobId")), (String) c.me().get("userId"));
			}
		});
		s.routes.put("/facade/getJobsByUserId", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<Object> mine = new ArrayList<Object>();
				for (Map<String, Object> job : newestFirst(s.jobs))
					if (me.equals(job.get("posterId")))
						mine.add(view(s, job, me));
				return mine;
			}
		});
		s.routes.put("/facade/publishJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				Map<String, Object> job = new LinkedHashMap<String, Object>();
				job.put("identity", Integer.valueOf(s.nextId()));
				job.put("posterId", me.get("userId"));
				job.put("poster", me.get("name"));
				fill(c, job, JOB_FIELDS, JOB_LEVELS);
				job.put("past", 0);
				s.jobs.add(job);
				return view(s, job, (String) me.get("userId"));
			}
		});
		s.routes.put("/facade/updateJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> job = own(c, job(s, c.need("identity")));
				fill(c, job, JOB_FIELDS, JOB_LEVELS);
				return null;
			}
		});
		s.routes.put("/facade/pastJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				own(c, job(s, c.need("identity"))).put("past", 1);
				return null;
			}
		});
		// the open jobs matching every criterion given
		s.routes.put("/facade/selectJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<Object> found = new ArrayList<Object>();
				for (Map<String, Object> job : newestFirst(s.jobs)) {
					boolean match = job.get("past").equals(0);
					for (String key : new String[] { "salaryLevel", "industryId", "locationCode", "jobCode" })
						if (c.params.get(key) != null && !c.params.get(key).isEmpty())
							match &= c.params.get(key).equals(String.valueOf(job.get(key)));
					if (match)
						found.add(view(s, job, me));
				}
				return found;
			}
		});

		s.routes.put("/facade/publishRecommended", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				Map<String, Object> r = new LinkedHashMap<String, Object>();
				r.put("identity", Integer.valueOf(s.nextId()));
				r.put("posterId", me.get("userId"));
				r.put("poster", me.get("name"));
				for (String key : new String[] { "company1", "company2", "company3" })
					r.put(key, optional(c, key));
				if (companies(r).isEmpty())
					throw new StubServer.Refused("请至少填写一个意向公司");
				fill(c, r, REFERRAL_FIELDS, REFERRAL_LEVELS);
				s.referrals.add(r);
				return r;
			}
		});
		s.routes.put("/facade/getRecommended", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				c.me();
				return referral(s, c.need("recommendedId"));
			}
		});
		s.routes.put("/facade/getRecommendedsByUserId", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String me = (String) c.me().get("userId");
				List<Object> mine = new ArrayList<Object>();
				for (Map<String, Object> r : newestFirst(s.referrals))
					if (me.equals(r.get("posterId")))
						mine.add(r);
				return mine;
			}
		});

		// referees for a job: one's contacts in the job's industry, who may know the people it wants
		s.routes.put("/facade/recommendFriendsByJob", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> job = own(c, job(s, c.need("jobId")));
				List<Object> referees = new ArrayList<Object>();
				for (String friend : s.friendsOf((String) c.me().get("userId")))
					if (job.get("industryId").equals(s.users.get(friend).get("industryId")))
						referees.add(referee(s.users.get(friend)));
				return referees;
			}
		});
		// referees for an internal referral: one's contacts working at the wanted companies (or the job's company)
		s.routes.put("/facade/recommendFriendsByCompany", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				String id = c.need("recommendedId");
				List<String> companies = "1".equals(c.params.get("fromCompany"))
						? Arrays.asList((String) job(s, id).get("company")) : companies(own(c, referral(s, id)));
				List<Object> referees = new ArrayList<Object>();
				for (String friend : s.friendsOf((String) c.me().get("userId")))
					if (companies.contains(s.users.get(friend).get("company")))
						referees.add(referee(s.users.get(friend)));
				return referees;
			}
		});
		// sends each user picked a card in chat: a new job (5, "help find people"), a job (4) or a referral request (3)
		s.routes.put("/facade/recommendToFriends", new StubServer.Handler() {
			public Object handle(StubServer.Call c) {
				Map<String, Object> me = c.me();
				List<String> ids = Arrays.asList(c.need("ids").split(","));
				for (String id : ids)
					if (!s.users.containsKey(id))
						throw new StubServer.Refused("用户不存在");
				Map<String, Object> card = new LinkedHashMap<String, Object>();
				int msgType;
				if (c.params.containsKey("jobId") || "1".equals(c.params.get("fromCompany"))) {
					Map<String, Object> job = job(s, c.params.containsKey("jobId") ? c.need("jobId") : c.need("recommendedId"));
					String title = name(s, "job", job.get("jobCode"));
					card.put("identity", String.valueOf(job.get("identity")));
					if ("1".equals(c.params.get("isFirstRecommend"))) {
						msgType = 5;
						card.put("text", me.get("name") + "发布了职位「" + title + "」，请帮忙推荐合适的人选");
					} else {
						msgType = 4;
						card.put("text", me.get("name") + ("1".equals(c.params.get("fromCompany")) ? "请你帮忙内推这个职位" : "向你推荐了这个职位"));
						card.put("jobTitle", title);
						card.put("jobSalary", level(s, "salary", job.get("salaryLevel")));
						card.put("companys", job.get("company"));
						card.put("city", name(s, "city", job.get("locationCode")));
					}
				} else {
					Map<String, Object> r = own(c, referral(s, c.need("recommendedId")));
					msgType = 3;
					card.put("identity", String.valueOf(r.get("identity")));
					card.put("text", me.get("name") + "请你帮忙内推");
					card.put("jobTitle", name(s, "job", r.get("jobCode")));
					card.put("jobYear", level(s, "years", r.get("howLong")));
					card.put("companys", join(companies(r)));
					card.put("city", name(s, "city", r.get("locationCode")));
				}
				for (String id : ids) {
					if (msgType == 5) {
						List<Object> avatars = new ArrayList<Object>();
						for (String friend : s.friendsOf(id))
							if (avatars.size() < 5 && s.users.get(friend).get("avatar") != null)
								avatars.add(s.users.get(friend).get("avatar"));
						card.put("friendAvatars", avatars);
					}
					s.addMessage((String) me.get("userId"), id, msgType, StubServer.GSON.toJson(card));
				}
				return null;
			}
		});
	}

	/** Copies the text fields (all required but the description) and 1-based levels of a form into item. */
	static void fill(StubServer.Call c, Map<String, Object> item, String[] texts, String[] levels) {
		for (String key : texts)
			item.put(key, key.startsWith("descri") ? optional(c, key) : c.need(key));
		for (String key : levels)
			item.put(key, Integer.parseInt(c.need(key)));
	}

	static String optional(StubServer.Call c, String key) {
		return c.params.get(key) == null ? "" : c.params.get(key).trim();
	}

	/** A referee as the app's UserInfo reads it (no token). */
	static Map<String, Object> referee(Map<String, Object> user) {
		Map<String, Object> r = new LinkedHashMap<String, Object>();
		for (String key : new String[] { "userId", "name", "avatar", "company", "jobCode" })
			r.put(key, user.get(key));
		return r;
	}

	/** A job as the app's PublishJob and JobDetails read it, with its poster and the friends the viewer shares with them. */
	static Map<String, Object> view(StubServer s, Map<String, Object> job, String viewer) {
		Map<String, Object> v = new LinkedHashMap<String, Object>(job);
		Map<String, Object> poster = s.users.get(job.get("posterId"));
		v.put("posterImg", poster.get("avatar"));
		v.put("posterAvatar", poster.get("avatar"));
		v.put("posterCompany", poster.get("company"));
		v.put("posterMail", poster.get("email"));
		List<Object> common = new ArrayList<Object>();
		for (String friend : s.friendsOf(viewer))
			if (s.friendsOf((String) job.get("posterId")).contains(friend))
				common.add(s.users.get(friend).get("avatar"));
		v.put("friendAvatars", common);
		return v;
	}

	static Map<String, Object> job(StubServer s, String identity) {
		for (Map<String, Object> job : s.jobs)
			if (String.valueOf(job.get("identity")).equals(identity))
				return job;
		throw new StubServer.Refused("职位不存在");
	}

	static Map<String, Object> referral(StubServer s, String identity) {
		for (Map<String, Object> r : s.referrals)
			if (String.valueOf(r.get("identity")).equals(identity))
				return r;
		throw new StubServer.Refused("内推信息不存在");
	}

	/** The caller's own job or referral request. */
	static Map<String, Object> own(StubServer.Call c, Map<String, Object> item) {
		if (!item.get("posterId").equals(c.me().get("userId")))
			throw new StubServer.Refused("不是你发布的");
		return item;
	}

	static List<String> companies(Map<String, Object> r) {
		List<String> l = new ArrayList<String>();
		for (String key : new String[] { "company1", "company2", "company3" })
			if (!((String) r.get(key)).isEmpty())
				l.add((String) r.get(key));
		return l;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> items) {
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>(items);
		java.util.Collections.reverse(l);
		return l;
	}

	static List<Object> page(List<Object> all, String pageNo) {
		int from = Integer.parseInt(pageNo) * PAGE_SIZE;
		return from >= all.size() ? new ArrayList<Object>() : all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	/** The name of a code in the backend's code tables (seed "codes"). */
	static String name(StubServer s, String table, Object code) {
		JsonObject names = s.seed.getAsJsonObject("codes").getAsJsonObject(table);
		return names.has(String.valueOf(code)) ? names.get(String.valueOf(code)).getAsString() : "";
	}

	/** The label of a 1-based level. */
	static String level(StubServer s, String table, Object level) {
		return s.seed.getAsJsonObject("codes").getAsJsonArray(table).get((Integer) level - 1).getAsString();
	}

	static String join(List<String> l) {
		StringBuilder b = new StringBuilder();
		for (String x : l)
			b.append(b.length() == 0 ? "" : "、").append(x);
		return b.toString();
	}
}
