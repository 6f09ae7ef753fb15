/*
 * Drives the referral flows: publishing a job and picking referees, requesting an internal
 * referral, viewing a referral from a chat card, and passing a job on to contacts. It relies on
 * the static helpers imported from JobsTest and on StubServer.started, whose referrals and
 * messages lists are read after each action. Chat messages carry a JSON card in their content;
 * messagesTo selects a user's messages and card parses them, so the checks read msgType and card
 * fields. Forms start RequestRecommendActivity, and the test returns its result by hand with
 * receiveResult so that the form can finish.
 */
package com.evrovex.we_linked;

import static com.evrovex.we_linked.JobsTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evrovex.we_linked.activity.*;
import com.evrovex.we_linked.adapter.ContactAdapter;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.stub.StubServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

/** Referrals: referees and the recommendation sent them, internal-referral requests, recommending a job on. */
@RunWith(AppTestRunner.class)
public class ReferralTest {

	@Test
	public void newJobsRefereesArePickedAndGetTheRecommendation() throws Exception {
		// The extra pairs are put on the signed-in user; the same industry is given to both
		// referees below.
		signIn("RefA", "RefCo", "industryId", "5301", "email", "a@example.com");
		Map<String, Object> b = user("RefB", "BCo", true), c = user("RefC", "CCo", true);
		b.put("industryId", "5301");
		c.put("industryId", "5301");
		PublishJobActivity form = Robolectric.buildActivity(PublishJobActivity.class).setup().get();
		fillJobForm(form);
		click(form, R.id.addButton);
		// The intent the form started is kept so the referee screen's result can be returned to
		// the form later.
		Intent open = waitForStart(form);
		RequestRecommendActivity referees = AppTest.next(form);
		ListView list = (ListView) referees.findViewById(R.id.listview);
		count(list, 2);
		assertEquals("有2位好友可以为你推荐人选", text(referees, R.id.rs_num));
		assertEquals("RefC", text(row(list, 1), R.id.info_left_top));
		list.performItemClick(null, 2, 0); // drops RefC
		click(referees, R.id.recommend_btn);
		until(() -> referees.isFinishing());
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		// A job recommendation is msgType 5, and its card's identity equals the jobId the form
		// passed on.
		assertEquals(5, messagesTo(b).get(0).get("msgType"));
		assertEquals("" + open.getIntExtra("jobId", 0), card(messagesTo(b).get(0)).get("identity").getAsString());
		assertEquals(0, messagesTo(c).size());
		// Only after the referees' result comes back does the form open the job's details and
		// finish.
		shadowOf(form).receiveResult(open, shadowOf(referees).getResultCode(), shadowOf(referees).getResultIntent());
		assertEquals(JobDetailsActivity.class.getName(), started(form));
		assertTrue(form.isFinishing());
	}

	@Test
	public void internalReferralRequestIsPublishedFromContactsAndSentToTheReferees() throws Exception {
		// jobLevel 3 reappears as the referral's currentLevel.
		signIn("InA", "InNowCo", "industryId", "5301", "jobLevel", 3);
		Map<String, Object> insider = user("InB", "DreamCo", true);
		user("InC", "ElseCo", true);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Idling the main looper lets the home tabs fill their lists before the contacts list is
		// searched for.
		shadowOf(Looper.getMainLooper()).idle();
		// The contacts list is told apart by its adapter type, and its first row's recommend block
		// opens the referral form.
		for (ListView l : lists(home))
			if (rows(l) instanceof ContactAdapter)
				click(row(l, 0), R.id.recommend_block);
		InternalRecommendActivity form = AppTest.next(home);
		assertEquals("InNowCo", text(form, R.id.my_company_edit));
		type(form, R.id.company_one_edit, "DreamCo");
		click(form, R.id.job_title_block);
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("code", "0201").putExtra("name", "产品经理"));
		click(form, R.id.addr_block);
		turnWheel(1, 1);
		assertEquals("北京市 西城区", text(form, R.id.addr_txt));
		click(form, R.id.addButton);

		Intent open = waitForStart(form);
		// The latest stored referral; its identity must equal the recommendedId the form hands to
		// the referee screen.
		Map<String, Object> r = StubServer.started.referrals.get(StubServer.started.referrals.size() - 1);
		assertEquals(open.getIntExtra("recommendedId", -1), r.get("identity"));
		assertEquals("0201", r.get("jobCode"));
		assertEquals(3, r.get("currentLevel"));
		RequestRecommendActivity referees = AppTest.next(form);
		count((ListView) referees.findViewById(R.id.listview), 1);
		assertEquals("有1位好友可以帮你内推", text(referees, R.id.rs_num));
		click(referees, R.id.recommend_btn);
		until(() -> referees.isFinishing());
		// An internal referral is msgType 3; the card's city holds only the district part of the
		// address shown.
		assertEquals(3, messagesTo(insider).get(0).get("msgType"));
		JsonObject card = card(messagesTo(insider).get(0));
		assertEquals("产品经理", card.get("jobTitle").getAsString());
		assertEquals("DreamCo", card.get("companys").getAsString());
		assertEquals("西城区", card.get("city").getAsString());
		shadowOf(form).receiveResult(open, shadowOf(referees).getResultCode(), shadowOf(referees).getResultIntent());
		assertTrue(form.isFinishing());
	}

	@Test
	public void referralRequestIsShownFromAChatCard() throws Exception {
		// The referral is posted straight to the server, then shown through the screen a chat card
		// opens.
		String identity = referral(signIn("ViewA", "ViewCo"), "WishOne", "WishTwo");
		Activity info = open(InRecommendJobInfoActivity.class, identity);
		until(() -> text(info, R.id.bar_title).length() > 0);
		showsReferral(info, "ViewA", "WishOne");
		assertEquals("WishTwo", text(info, R.id.company_two_txt));
	}

	@Test
	public void jobFromAChatCardIsRecommendedToOnesContacts() throws Exception {
		signIn("PassA", "PassCo");
		int identity = publish(user("PassB", "PassBCo", false), "PassBCo", "5301", "0103", 5);
		List<Map<String, Object>> contacts = Arrays.asList(user("PassC", "SomeCo", true), user("PassD", "SomeCo", true));
		Robolectric.buildActivity(AppContactsActivity.class).setup(); // the friends screen stores them
		// Waits until no request is pending, so the stored friends are in place before the
		// recommend screen reads them.
		until(() -> AppTest.pending() == 0);
		Activity screen = open(RecommendJobActivity.class, "" + identity);
		count((ListView) screen.findViewById(R.id.listview), 2);
		until(() -> text(screen, R.id.job_title).equals("Android开发工程师"));
		assertEquals("帮PassB推荐合适的人选", text(screen, R.id.help_title_txt));
		assertEquals("广东省 广州市 PassBCo", text(screen, R.id.job_company));
		click(screen, R.id.recommend_btn);
		// Each listed contact gets a msgType 4 card carrying the job's identity.
		until(() -> "职位信息已经成功推荐给好友了.".equals(ShadowToast.getTextOfLatestToast()));
		for (Map<String, Object> contact : contacts) {
			Map<String, Object> m = messagesTo(contact).get(0);
			assertEquals(4, m.get("msgType"));
			assertEquals("" + identity, card(m).get("identity").getAsString());
			assertEquals("6000-7999", card(m).get("jobSalary").getAsString());
		}
		click(screen, R.id.job_info_block);
		assertEquals(JobDetailsActivity.class.getName(), started(screen));
	}

	// ---- rules ----

	@Test
	public void referralFormRefusesNoCompanyAndMissingFields() throws Exception {
		signIn("MissA", "MissCo", "industryId", ""); // unset, as the backend sends it
		// The count before the attempts, so any referral sent by them would show up.
		int before = StubServer.started.referrals.size();
		InternalRecommendActivity form = Robolectric.buildActivity(InternalRecommendActivity.class).setup().get();
		click(form, R.id.addButton);
		assertTrue(ShadowToast.showedToast("请至少填写一个意向公司"));
		// Clears recorded toasts, so the later check sees only toasts raised after this point.
		ShadowToast.reset();
		type(form, R.id.company_three_edit, "SomeCo");
		click(form, R.id.addButton); // no industry
		assertEquals("请填写完整相关信息", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowToast.showedToast("请至少填写一个意向公司"));
		// Waits 300 ms so that any request sent by mistake would have reached the stub before the
		// count is compared.
		AppTest.runUntil(() -> false, 300);
		assertEquals(before, StubServer.started.referrals.size());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void referralRefusedByTheServerLeavesTheFormOpen() throws Exception {
		signIn("NoRefA", "NoRefCo", "industryId", "5301");
		InternalRecommendActivity form = Robolectric.buildActivity(InternalRecommendActivity.class).setup().get();
		type(form, R.id.company_one_edit, "DreamCo");
		// The publish path is refused while the button is pressed; the form must then stay open
		// and start nothing.
		AppTest.whileFailing(StubServer.started.refusing, "/facade/publishRecommended", () -> click(form, R.id.addButton),
				() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	// ---- helpers ----

	/** Publishes a request to be referred as an Android engineer in Shenzhen, as the app would; answers its identity. */
	static String referral(Map<String, Object> poster, String company1, String company2) throws Exception {
		// Answers the identity from the JSON reply as a string.
		return post(poster, "/facade/publishRecommended", "company1", company1, "company2", company2, "industryId", "5301",
				"jobCode", "0103", "locationCode", "44002", "currentCompany", "SomeCo", "currentJob", "0101", "currentLevel", "2",
				"howLong", "3", "education", "3").get("identity").getAsString();
	}

	static void showsReferral(Activity info, String poster, String company1) {
		assertEquals(poster, text(info, R.id.bar_title));
		assertEquals(company1, text(info, R.id.company_one_txt));
		// Expects the third company block hidden, matching the two companies referral() sends.
		assertEquals(View.GONE, info.findViewById(R.id.company_three_block).getVisibility());
		assertEquals("Android开发工程师", text(info, R.id.job_title_txt));
		assertEquals("广东省 深圳市", text(info, R.id.addr_txt));
		assertEquals("1-3年", text(info, R.id.working_year_txt));
	}

	/** A screen a chat card opens, with its jobId. */
	static Activity open(Class<? extends Activity> screen, String jobId) {
		// jobId always travels as a String extra; numeric ids are converted by the caller.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("jobId", jobId);
		return Robolectric.buildActivity(screen, i).setup().get();
	}

	static List<Map<String, Object>> messagesTo(Map<String, Object> user) {
		// Keeps the stub's order; empty when the user received nothing.
		List<Map<String, Object>> l = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> m : StubServer.started.messages)
			if (user.get("userId").equals(m.get("toUserId")))
				l.add(m);
		return l;
	}

	static JsonObject card(Map<String, Object> message) {
		// The message content is parsed as a JSON object; content that is not JSON makes Gson
		// throw.
		return new Gson().fromJson((String) message.get("content"), JsonObject.class);
	}
}
