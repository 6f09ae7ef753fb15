/*
 * Builds one Intent for each way a screen is started, with extras shaped like its callers' extras:
 * a signed-in account, a befriended second user, a job and a referral posted on StubServer, and
 * beans parsed from JSON. It checks that the started classes equal the manifest's activities, then
 * launches each Intent in turn. Each launch runs setup, waits for pending work to drain, checks
 * that the screen did not finish itself, and tears it down. Exceptions from the launch or from any
 * other thread are collected in one list and reported against that screen, so every problem
 * appears in a single failure message.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.evrovex.we_linked.activity.*;
import com.evrovex.we_linked.data.*;
import com.evrovex.we_linked.network.response.NetWorkProfileData;
import com.evrovex.we_linked.stub.StubServer;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Every screen of the manifest opens as its callers start it (their extras, a signed-in account). */
@RunWith(AppTestRunner.class)
public class ScreensTest {
	/**
	 * Every Intent built by open, in call order. The coverage check and the launch loop both read
	 * it. A class opened twice with different extras is launched twice but counted once in the
	 * coverage set.
	 */
	private final List<Intent> screens = new ArrayList<Intent>();
	private final Gson gson = new Gson();

	/** A screen as a caller starts it: extras in key/value pairs (String, int, boolean or Serializable). */
	private Intent open(Class<? extends Activity> cls, Object... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls);
		// Extras come in key/value pairs, so k steps by 2. An odd count makes extras[k + 1] throw
		// ArrayIndexOutOfBoundsException, and a key that is not a String throws
		// ClassCastException.
		for (int k = 0; k < extras.length; k += 2) {
			String key = (String) extras[k];
			Object v = extras[k + 1];
			// The casts choose the typed putExtra overloads, so getIntExtra or getBooleanExtra
			// finds the value; an Integer passed as Serializable would not be found that way.
			// Anything else, the ArrayLists included, goes in as Serializable, and a value that
			// isn't Serializable throws ClassCastException.
			if (v instanceof String)
				i.putExtra(key, (String) v);
			else if (v instanceof Integer)
				i.putExtra(key, (int) (Integer) v);
			else if (v instanceof Boolean)
				i.putExtra(key, (boolean) (Boolean) v);
			else
				i.putExtra(key, (Serializable) v);
		}
		// The same Intent object is recorded and returned, so flags a caller adds afterwards, as
		// for LauncherActivity, are part of what gets launched.
		screens.add(i);
		return i;
	}

	/**
	 * Gson's fromJson reads leniently, which is why the single-quoted strings and unquoted names
	 * below parse. Fields missing from the text keep their defaults.
	 */
	private <T> T bean(Class<T> cls, String json) {
		return gson.fromJson(json, cls);
	}

	/**
	 * Copies into a resizable ArrayList, because Arrays.asList alone returns a fixed-size view of
	 * the array.
	 */
	private static <T> ArrayList<T> list(T... items) {
		return new ArrayList<T>(Arrays.asList(items));
	}

	@Test
	public void everyScreenOfTheManifestOpensAsItsCallersStartIt() throws Exception {
		// The server data is created first, so that screens given these user, job and referral ids
		// have records to load.
		UserInfo me = AppTest.signIn("屏幕测试", "微链科技");
		Map<String, Object> o = StubServer.started.addUser("wb屏幕好友", "王芳", "星河网络", "0103", "44001");
		String other = (String) o.get("userId");
		StubServer.started.befriend(me.getUserId(), other);
		int jobId = JobsTest.publish(o, "星河网络", "5302", "0103", 2);
		String referralId = ReferralTest.referral(o, "微链科技", "星河网络");
		// The second user's map goes through JSON into UserInfo, so its fields are filled from the
		// map's keys by name.
		UserInfo friend = bean(UserInfo.class, gson.toJson(o));
		String image = StubServer.started.url() + "/image/1";
		File jpeg = AppTest.jpeg("camera.jpg", 120, 90);

		InfoArticleSourceBean source = bean(InfoArticleSourceBean.class, "{id:'3',title:'互联网',img:'" + image + "',isSubscribe:1}");
		ArticleInfoBean article = bean(ArticleInfoBean.class, "{id:'301',title:'移动互联网的下一站',image:'" + image
				+ "',via:'互联网',content:'<p>正文</p>',publishTime:" + System.currentTimeMillis() + ",likeNum:2,commentNum:1,showType:1}");
		LikeInfoBean liker = bean(LikeInfoBean.class, "{userId:'" + other + "',userName:'王芳',userCompany:'星河网络',userJob:'0103'}");
		FeedBean feed = bean(FeedBean.class, gson.toJson(StubServer.started.addFeed(o, 3, "今天加入微链", "401",
				"{id:'401',image:'" + image + "'}")));
		PublishJob job = bean(PublishJob.class, "{identity:" + jobId + ",posterId:'" + other + "',poster:'王芳',company:'星河网络',industryId:'1',"
				+ "jobCode:'0103',locationCode:'44001',salaryLevel:2,jobLevel:1,howLong:2,education:3,describes:'Android 开发'}");
		// JobDetails is built from the same job. Renaming posterImg to posterAvatar carries that
		// field across under the other bean's name.
		JobDetails details = bean(JobDetails.class, gson.toJson(job).replace("posterImg", "posterAvatar"));
		InRecommendJob referral = bean(InRecommendJob.class, "{identity:" + referralId + ",poster:'王芳',company1:'微链科技',industryId:'1',jobCode:'0103',"
				+ "locationCode:'44001',currentCompany:'星河网络',currentJob:'0103',currentLevel:1,howLong:2,education:3,descriptions:'想换工作'}");
		UnReadMessage message = bean(UnReadMessage.class, "{id:1,userId:'" + me.getUserId() + "',otherUserId:'" + other
				+ "',otherName:'王芳',content:'你好',msgType:1,createTime:" + System.currentTimeMillis() + ",status:1}");
		ArrayList<UserEducation> education = list(bean(UserEducation.class, "{id:'71',school:'中山大学',department:'计算机',education:3,year:'2008-2012'}"));
		ArrayList<PracticeBean> practice = list(bean(PracticeBean.class, "{id:'81',companyName:'星河网络',jobCode:'0103',jobDesc:'客户端',year:'2012-2014'}"));
		NetWorkProfileData profile = bean(NetWorkProfileData.class, "{other:" + gson.toJson(o) + ",practice:" + gson.toJson(practice)
				+ ",education:" + gson.toJson(education) + ",sameFriends:[]}");

		// CLEAR_TOP is set only on the launcher, which is also the one screen allowed to finish at
		// once in the loop below.
		open(LauncherActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		open(GuideActivity.class);
		open(WBLoginActivity.class);
		open(FillInUserDataActivity.class);
		open(HomeActivity.class);
		open(UserSettingsActivity.class);
		open(AboutActivity.class);
		open(PrivacyActivity.class);
		open(AddPhoneActivity.class);
		open(MyDynamicActivity.class);
		open(RecommendActivity.class);
		open(SelectSubscriptionTypeActivity.class);
		open(AddSubscriptionDetailActivity.class, "subscription_parent_bean", source);
		open(ArticleListActivity.class, "article_parent_bean", source);
		open(ArticleInfoActivity.class, "article_info_bean", article, "article_source_title", source.getTitle());
		open(ArticleCommentActivity.class, "article_info_bean", article, "article_source_title", article.getVia());
		open(ArticleLikeListActivity.class, "article_info_bean_zan_list", list(liker), "article_source_title", article.getVia());
		// A second opening with only a title and no like list covers callers that leave the list
		// out.
		open(ArticleLikeListActivity.class, "article_source_title", "");
		open(WebViewActivity.class, "url", StubServer.started.url() + "/article/301");
		open(PostDynamicActivity.class);
		open(FeedCommentActivity.class, "article_info_bean", feed, "article_source_title", "");
		open(PicDetailActivity.class, "pic_url", image);
		open(CommonFriendsActivity.class, "common_user_list", list(friend));
		open(ClipBitmapActivity.class, "path_img", jpeg.getAbsolutePath(), "degree", 90);
		open(AppContactsActivity.class);
		open(AddContactListActivity.class);
		open(SearchWeLinkUserActivity.class);
		open(ContactSearchActivity.class);
		open(NewFrinedNotificationActivity.class);
		open(ContactListActivity.class, "company", "星河网络");
		open(MessageActivity.class);
		open(ContactRecordActivity.class, "message", message);
		open(ContactRecordActivity.class, "friend", friend);
		// Own profile by id, another user's profile by id, and that profile again with a
		// ready-made NetWorkProfileData bean.
		open(SelfProfileActivity.class, "self", true, "type", 0, "otherUserId", me.getUserId());
		open(SelfProfileActivity.class, "self", false, "type", 1, "otherUserId", other);
		open(SelfProfileActivity.class, "self", false, "type", 1, "bean", profile, "otherUserId", other);
		open(EditUserBaseInfoActivity.class, "bean", me);
		open(LabelActivity.class, "label", "Android,Java");
		open(EduExpActivity.class, "data", education);
		open(EduExpActivity.class, "data", education, "isSelf", false);
		open(EditEducationActivity.class);
		open(EditEducationActivity.class, "data", education, "position", 0, "isSelf", true);
		open(WrokeExpActivity.class, "data", practice);
		open(WrokeExpActivity.class, "data", practice, "isSelf", false);
		open(EditWorkExpActivity.class);
		open(EditWorkExpActivity.class, "data", practice, "position", 0, "isSelf", true);
		open(SelectParentListActivity.class, "table_name", "job_code", "code", "0103");
		open(SelectParentListActivity.class, "table_name", "industry_code");
		open(FiltrateActivity.class);
		open(FiltrateResultActivity.class, "beans", list(job));
		open(JobPostingActivity.class);
		open(JobDetailsActivity.class, "bean", job, "type", 0);
		open(JobDetailsActivity.class, "jobId", String.valueOf(jobId));
		open(PublishJobActivity.class);
		open(PublishJobActivity.class, "bean", details);
		open(InternalRecommendActivity.class);
		open(InRecommendJobInfoActivity.class, "bean", referral);
		open(InRecommendJobInfoActivity.class, "jobId", referralId);
		open(RecommendJobActivity.class, "jobId", String.valueOf(jobId));
		open(RequestRecommendActivity.class, "type", 0, "jobId", jobId);
		open(RequestRecommendActivity.class, "type", 1, "recommendedId", Integer.parseInt(referralId), "fromCompany", 1);

		// Both sets hold class names and must be equal. Adding a manifest activity without an open
		// call here fails the test, and so does opening a class the manifest lacks.
		TreeSet<String> manifest = new TreeSet<String>(), covered = new TreeSet<String>();
		for (ActivityInfo a : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
				RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_ACTIVITIES).activities)
			manifest.add(a.name);
		for (Intent i : screens)
			covered.add(i.getComponent().getClassName());
		assertEquals(manifest, covered);

		// A default handler catches exceptions thrown on other threads during a launch and charges
		// them to the screen being launched. The previous handler is put back after the loop.
		final List<Throwable> background = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				background.add(e);
			}
		});
		StringBuilder failures = new StringBuilder();
		for (Intent intent : screens) {
			// The label is the short class name followed by the extras Bundle's string form, so
			// two openings of the same class are told apart in the report.
			String name = intent.getComponent().getShortClassName() + intent.getExtras();
			try {
				@SuppressWarnings("unchecked")
				Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				// setup() takes the screen through create, start, postCreate, resume and visible.
				ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, intent).setup();
				// Waits until AppTest.pending() reaches 0, with 3000 as the time limit, before the
				// screen is judged.
				AppTest.runUntil(() -> AppTest.pending() == 0, 3000);
				// A screen that has finished itself right after setup counts as a failure.
				// LauncherActivity is exempt because, as StartTest shows, it finishes when it
				// opens the next screen.
				if (screen.get().isFinishing() && cls != LauncherActivity.class)
					failures.append(name).append(": finished at once\n");
				// The screen is torn down and the queue drained again before the next launch, so
				// work left over from this screen is not charged to the next one.
				screen.pause().stop().destroy();
				AppTest.runUntil(() -> AppTest.pending() == 0, 1000);
			} catch (Throwable t) {
				background.add(t);
			}
			// Everything collected for this screen is reported and then cleared, so none of it is
			// charged to the next screen.
			for (Throwable t : background)
				failures.append(name).append(": ").append(trace(t)).append('\n');
			background.clear();
		}
		Thread.setDefaultUncaughtExceptionHandler(before);
		// One assertion at the end lists every screen's problems instead of stopping at the first.
		assertTrue(failures.toString(), failures.length() == 0);
	}

	/**
	 * Reports the innermost cause, since wrapping exceptions hide the app's own error, and keeps
	 * only the stack frames of com.evrovex classes. For example, a RuntimeException wrapping a
	 * NullPointerException prints the NullPointerException and its app frames.
	 */
	private static String trace(Throwable t) {
		while (t.getCause() != null)
			t = t.getCause();
		StringBuilder s = new StringBuilder(t.toString());
		for (StackTraceElement e : t.getStackTrace())
			if (e.getClassName().startsWith("com.evrovex"))
				s.append("\n    at ").append(e);
		return s.toString();
	}
}
