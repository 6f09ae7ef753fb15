/*
 * Robolectric tests that drive the jobs tab of the home screen, the job details screen, the
 * publish form, the my-posts screen and the filter against the running StubServer. Each test signs
 * in a new user, seeds other users, friendships and jobs straight on the server through HTTP
 * posts, and then works the real activities and fragments. The helpers wait on the main looper
 * until a condition holds, reach list rows through the adapter behind any header, and turn the
 * wheel pickers by sending touch events. Results are checked on screen, in started intents, in the
 * local SQLite table and in the server's own job list.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.evrovex.we_linked.activity.*;
import com.evrovex.we_linked.data.PublishJob;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.fragment.JobChildFragment;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.SharedPreferencesUtil;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.WheelView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.*;
import java.util.concurrent.Callable;

/** The jobs tab: the job lists, a job's details, publishing and editing, my posts, the filter. */
@RunWith(AppTestRunner.class)
public class JobsTest {

	@Test
	public void jobsTabListsContactJobsAndCompanyJobs() throws Exception {
		// Of the three seeded posters, ListB is a friend at another company, ListC is a non-friend
		// at the user's company, and ListD is neither. So each page ends up with exactly one row
		// and ListD's job appears on neither page.
		Map<String, Object> me = signIn("ListA", "ListCo");
		publish(user("ListB", "OtherCo", true), "OtherCo", "5301", "0103", 5);
		publish(user("ListC", "ListCo", false), "ListCo", "5302", "0201", 7);
		publish(user("ListD", "OtherCo", false), "OtherCo", "5301", "0103", 5);
		ActivityController<HomeActivity> home = jobsTab();
		ListView contacts = page(home, 0), company = page(home, 1);
		count(contacts, 1);
		count(company, 1);
		View row = row(contacts, 0);
		assertEquals("Android开发工程师", text(row, R.id.job_name));
		assertEquals("广东省 广州市  OtherCo", text(row, R.id.job_campay));
		assertEquals("6000-7999/月", text(row, R.id.job_smalary));
		assertEquals("发布人:ListB", text(row, R.id.recomment_friend));
		assertEquals("发布人:ListC", text(row(company, 0), R.id.recomment_friend));
		// The contact page also keeps its jobs in the job_contact_tab table under the signed-in
		// account's id. One stored row matches the single job shown.
		assertEquals(1, SQLiteUtils.getInstance(RuntimeEnvironment.getApplication())
				.query("job_contact_tab", PublishJob.class, "accountId=" + me.get("userId"), null, null).size());
	}

	@Test
	public void jobDetailsShowJobAndPosterToMailOrChatWithAndCompanyJobsAreRecommended() throws Exception {
		signIn("ShowA", "ShowCo");
		Map<String, Object> friend = user("ShowB", "ShowCo", true);
		friend.put("email", "b@example.com");
		publish(friend, "ShowCo", "5302", "0201", 7);
		ActivityController<HomeActivity> home = jobsTab();
		// The details screen below looks up the poster among the stored friends, so every request
		// still pending must be done before a job is opened.
		until(() -> AppTest.pending() == 0); // the friends list is stored
		ListView contacts = page(home, 0), company = page(home, 1);
		count(contacts, 1);
		count(company, 1);
		// ListView positions count the pull header, so position 1 is the first data row, which is
		// index 0 of rows().
		contacts.performItemClick(null, 1, 0);
		JobDetailsActivity details = AppTest.next(home.get());
		until(() -> text(details, R.id.user_name).equals("ShowB"));
		assertEquals("产品经理", text(details, R.id.bar_title));
		assertEquals("ShowCo  计算机软件", text(details, R.id.task_action_two));
		assertEquals("10000-14999", text(details, R.id.edit_payment_name));
		click(details, R.id.send_emial);
		// getNextStartedActivity consumes the intent, so the chat intent checked next is the only
		// one left in the queue.
		assertEquals("mailto:b@example.com", shadowOf(details).getNextStartedActivity().getDataString());
		click(details, R.id.request_friend);
		// The intent is peeked before started() consumes it, so its extras can still be read
		// afterwards.
		Intent chat = shadowOf(details).peekNextStartedActivity();
		assertEquals(ContactRecordActivity.class.getName(), started(details));
		assertEquals(friend.get("userId"), ((UserInfo) chat.getSerializableExtra("friend")).getUserId());

		company.performItemClick(null, 1, 0);
		JobDetailsActivity companyJob = AppTest.next(home.get());
		// For a company job the block for contacting the poster is hidden and only the recommend
		// button is used.
		assertEquals(View.GONE, companyJob.findViewById(R.id.connect_block).getVisibility());
		click(companyJob, R.id.recommend_btn);
		Intent recommend = shadowOf(companyJob).peekNextStartedActivity();
		assertEquals(RequestRecommendActivity.class.getName(), started(companyJob));
		assertEquals(1, recommend.getIntExtra("fromCompany", 0));
		// The recommend intent carries the identity of the job in row 0 of the company page, and
		// fromCompany is 1.
		assertEquals(((PublishJob) rows(company).getItem(0)).getIdentity(), recommend.getIntExtra("recommendedId", -1));
	}

	@Test
	public void posterEditsTheirJobInPlaceAndExpiresIt() throws Exception {
		Map<String, Object> me = signIn("EditA", "EditCo");
		// A second job by a friend makes the contact list hold two rows. After the user's own job
		// is expired, EditB's job is left as the only one.
		publish(user("EditB", "EditCo", true), "EditBCo", "5301", "0103", 5);
		int identity = publish(me, "EditCo", "5301", "0103", 5);
		ActivityController<HomeActivity> home = jobsTab();
		ListView contacts = page(home, 0);
		count(contacts, 2);
		contacts.performItemClick(null, 1, 0);
		Intent opened = shadowOf(home.get()).getNextStartedActivity();
		// The details screen is built by hand from a parcelled copy of the intent, so it never
		// shares extras objects with the home activity.
		JobDetailsActivity details = Robolectric.buildActivity(JobDetailsActivity.class, parcelled(opened)).setup().get();
		until(() -> text(details, R.id.user_name).equals("EditA"));
		// On the user's own job the same button opens the edit form, not a chat.
		click(details, R.id.request_friend);
		Intent edit = shadowOf(details).peekNextStartedActivity();
		PublishJobActivity form = AppTest.next(details);
		assertEquals("编辑职位", text(form, R.id.bar_title));
		type(form, R.id.company_edit, "NewCo");
		click(form, R.id.addButton);
		until(() -> form.isFinishing());
		assertEquals("NewCo", job(identity).get("company"));
		// The form's result is handed back by hand, since Robolectric does not deliver results
		// between activities it does not link.
		shadowOf(details).receiveResult(edit, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
		assertEquals("NewCo", text(details, R.id.edit_company_name));
		click(details, R.id.backButton);
		// The details result travels back to home the same way, parcelled, and the contact row
		// then shows the edited company without a reload.
		shadowOf(home.get()).receiveResult(opened, shadowOf(details).getResultCode(), parcelled(shadowOf(details).getResultIntent()));
		assertEquals("广东省 广州市  NewCo", text(row(contacts, 0), R.id.job_campay));

		// The refresh flag is cleared first, so the row that drops out after the resume below
		// comes from the expiry and not from a leftover flag.
		SharedPreferencesUtil.saveIntVal("refresh_job", 0);
		contacts.performItemClick(null, 1, 0);
		JobDetailsActivity again = AppTest.next(home.get());
		until(() -> text(again, R.id.user_name).length() > 0);
		// On the user's own job this button expires the job and closes the screen. The server then
		// marks it past = 1.
		click(again, R.id.send_emial);
		until(() -> again.isFinishing());
		assertEquals(1, job(identity).get("past"));
		home.pause().resume();
		count(contacts, 1);
		assertEquals("发布人:EditB", text(row(contacts, 0), R.id.recomment_friend));
	}

	@Test
	public void publishedJobIsStoredAfterTheEmailIsAskedForAndShowsInTheList() throws Exception {
		// The account is given industry 5301 up front, and the stored job is expected to carry it.
		signIn("PubA", "PubCo", "industryId", "5301");
		ActivityController<HomeActivity> home = jobsTab();
		jobsView(home).findViewById(R.id.addButton).performClick();
		PublishJobActivity form = AppTest.next(home.get());
		assertEquals("PubCo", text(form, R.id.company_edit));
		fillJobForm(form);
		click(form, R.id.addButton);
		// With no email on the account, pressing publish first opens a dialog for it. The job is
		// sent only after the email is given.
		giveEmail("pub@example.com");
		assertEquals("pub@example.com", WeLinkedAccountManager.getInstace().getAccount().getEmail());
		// A successful publish goes on to the referee screen, and the new job's identity arrives
		// as the jobId extra.
		Intent referees = waitForStart(form);
		assertEquals(RequestRecommendActivity.class.getName(), referees.getComponent().getClassName());
		Map<String, Object> job = job(referees.getIntExtra("jobId", -1));
		assertEquals("0103", job.get("jobCode"));
		assertEquals(3, job.get("salaryLevel")); // the third bracket, picked on the wheel
		assertEquals("11001", job.get("locationCode")); // the wheel's first city
		assertEquals("5301", job.get("industryId"));
		// The pause and resume reloads the contact page, where the user's own job now shows.
		home.pause().resume();
		ListView contacts = page(home, 0);
		count(contacts, 1);
		assertEquals("2000-3999/月", text(row(contacts, 0), R.id.job_smalary));
	}

	@Test
	public void myPostsFromTheOwnProfileListMyJobsAndReferralRequestsWhichOpen() throws Exception {
		Map<String, Object> me = signIn("MineA", "MineCo");
		publish(me, "MineCo", "5301", "0103", 5);
		ReferralTest.referral(me, "WishCo", "");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		click(home, R.id.self);
		((ListView) home.findViewById(R.id.profile_list)).performItemClick(null, 3, 0);
		JobPostingActivity posts = AppTest.next(home);
		// lists() returns ListViews in view-tree order, so the jobs list comes before the
		// referrals list in this layout.
		ListView jobs = lists(posts).get(0), referrals = lists(posts).get(1);
		count(jobs, 1);
		assertEquals("Android开发工程师", text(row(jobs, 0), R.id.job_name));
		jobs.performItemClick(null, 1, 0);
		assertEquals(JobDetailsActivity.class.getName(), started(posts));
		// recommend_txt switches to the referral requests, and their list fills only then.
		click(posts, R.id.recommend_txt);
		count(referrals, 1);
		referrals.performItemClick(null, 1, 0);
		ReferralTest.showsReferral(AppTest.next(posts), "MineA", "WishCo");
	}

	@Test
	public void filterShowsTheAccountsBracketFindsMatchesWithThePickedOneAndAStrangersPosterIsAskedToBeAFriend() throws Exception {
		// The account's jobSalary of 4 becomes the filter's default bracket, brackets[3], so
		// bracket entries are indexed by level minus 1.
		signIn("FindA", "FindCo", "industryId", "5302", "jobSalary", 4);
		Map<String, Object> stranger = user("FindB", "FindCo", false);
		// Only Band4 matches the defaults: Band6 has another salary level and OtherJob another job
		// code.
		publish(stranger, "Band4", "5302", "0101", 4);
		publish(stranger, "Band6", "5302", "0101", 6);
		publish(stranger, "OtherJob", "5302", "0102", 4);
		ActivityController<HomeActivity> home = jobsTab();
		jobsView(home).findViewById(R.id.backButton).performClick();
		FiltrateActivity filter = AppTest.next(home.get());
		String[] brackets = filter.getResources().getStringArray(R.array.salarys_type);
		assertEquals(brackets[3], text(filter, R.id.edit_payment_name));
		assertEquals("计算机软件", text(filter, R.id.edit_industry_name));
		assertEquals("软件工程师", text(filter, R.id.edit_position_name));
		ListView list = filter(filter);
		count(list, 1);
		assertEquals("广东省 广州市  Band4", text(row(list, 0), R.id.job_campay));
		click(filter, R.id.payment_click);
		// Turning the salary wheel up by two entries moves from level 4 to level 6, so brackets[5]
		// is shown and only Band6 matches.
		turnWheel(0, 2);
		assertEquals(brackets[5], text(filter, R.id.edit_payment_name));
		list = filter(filter);
		count(list, 1);
		assertEquals("广东省 广州市  Band6", text(row(list, 0), R.id.job_campay));

		list.performItemClick(null, 0, 0);
		JobDetailsActivity details = AppTest.next((Activity) list.getContext());
		until(() -> text(details, R.id.user_name).equals("FindB"));
		// The poster is not a friend, so this button sends a friend request instead of opening a
		// chat.
		click(details, R.id.request_friend);
		until(() -> "申请已经发送".equals(ShadowToast.getTextOfLatestToast()));
		List<Map<String, Object>> requests = StubServer.started.friendRequests;
		// The last request the server recorded must be addressed to the stranger.
		assertEquals(stranger.get("userId"), requests.get(requests.size() - 1).get("toUserId"));
	}

	// ---- rules ----

	@Test
	public void refreshFlagReloadsTheContactJobsFromTheFirstPage() throws Exception {
		signIn("PageA", "PageCo");
		Map<String, Object> friend = user("PageB", "PageCo", true);
		// Twelve jobs go over the first page, which the count below shows holds 10 rows.
		for (int i = 0; i < 12; i++)
			publish(friend, "PageCo" + i, "5301", "0103", 5);
		ActivityController<HomeActivity> home = jobsTab();
		ListView contacts = page(home, 0);
		count(contacts, 10);
		child(home, 0).onLoadMore();
		count(contacts, 12);
		// The newest job comes first, so the first one published, PageCo0, ends up last at index
		// 11.
		assertEquals("广东省 广州市  PageCo0", text(row(contacts, 11), R.id.job_campay));

		publish(friend, "PageNew", "5301", "0103", 5);
		SharedPreferencesUtil.saveIntVal("refresh_job", 1);
		// With refresh_job set to 1, the resume reloads from the first page. That drops the second
		// page, puts PageNew on top and sets the flag back to 0.
		home.pause().resume();
		until(() -> text(row(contacts, 0), R.id.job_campay).endsWith("PageNew"));
		assertEquals(10, rows(contacts).getCount());
		assertEquals(0, SharedPreferencesUtil.getIntVal("refresh_job", 0));
		child(home, 0).onLoadMore();
		// After the reload, loading more continues from page two: 10 + 3 = 13 rows.
		count(contacts, 13);
	}

	@Test
	public void refusedLoadMoreAsksForTheSamePageAgain() throws Exception {
		signIn("MoreA", "MoreCo");
		Map<String, Object> friend = user("MoreB", "MoreCo", true);
		for (int i = 0; i < 12; i++)
			publish(friend, "MoreCo" + i, "5301", "0103", 5);
		ActivityController<HomeActivity> home = jobsTab();
		ListView contacts = page(home, 0);
		count(contacts, 10);
		// The refused request shows the server's message as a toast. The next load then asks for
		// the same page again, so none of the 12 rows are skipped.
		AppTest.whileFailing(StubServer.started.refusing, "/facade/getJobs", () -> child(home, 0).onLoadMore(),
				() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
		child(home, 0).onLoadMore();
		count(contacts, 12);
	}

	@Test
	public void publishRefusedByTheServerLeavesTheFormOpen() throws Exception {
		signIn("NoPubA", "NoPubCo", "industryId", "5301", "email", "a@example.com");
		PublishJobActivity form = Robolectric.buildActivity(PublishJobActivity.class).setup().get();
		fillJobForm(form);
		AppTest.whileFailing(StubServer.started.refusing, "/facade/publishJob", () -> click(form, R.id.addButton),
				() -> "refused".equals(ShadowToast.getTextOfLatestToast()));
		// A refused publish starts nothing and does not close the form, so the user can try again.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertFalse(form.isFinishing());
	}

	@Test
	public void publishFormAsksForTheEmailAndRefusesMissingFieldsAndAnEmptyCompany() throws Exception {
		signIn("FormA", "FormCo", "industryId", "5301");
		int jobs = StubServer.started.jobs.size();
		PublishJobActivity form = Robolectric.buildActivity(PublishJobActivity.class).setup().get();
		click(form, R.id.addButton);
		// Cancelling the email dialog stops the publish quietly, so no toast is shown.
		click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.cancel);
		assertNull(ShadowToast.getTextOfLatestToast());
		click(form, R.id.addButton);
		giveEmail("form@example.com");
		assertEquals("请填写完整职位信息再发布...", ShadowToast.getTextOfLatestToast());
		fillJobForm(form);
		// A company of only a space counts as empty and is refused with the same toast as missing
		// fields.
		type(form, R.id.company_edit, " ");
		ShadowToast.reset();
		click(form, R.id.addButton);
		assertEquals("请填写完整职位信息再发布...", ShadowToast.getTextOfLatestToast());
		// Running the looper for 300 ms lets any request that was sent reach the server, so an
		// unchanged job count shows that none was sent.
		AppTest.runUntil(() -> false, 300);
		assertEquals(jobs, StubServer.started.jobs.size());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	// ---- helpers ----

	static void until(Callable<Boolean> done) throws Exception {
		// The latest toast text is the failure message, which often tells why the condition never
		// held within 10 seconds.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppTest.runUntil(done, 10000));
	}

	static void count(ListView list, int n) throws Exception {
		until(() -> rows(list).getCount() == n);
	}

	/** Signs in a new user with these profile fields (key, value...); answers the server's user. */
	static Map<String, Object> signIn(String name, String company, Object... fields) {
		// Extra fields are key, value pairs; an odd count fails on fields[i + 1]. The map goes
		// through Gson JSON to become the UserInfo of the signed-in account.
		Map<String, Object> u = StubServer.started.addUser("wb" + name, name, company, "0101", "44001");
		for (int i = 0; i < fields.length; i += 2)
			u.put((String) fields[i], fields[i + 1]);
		WeLinkedAccountManager.getInstace().addAccount(new Gson().fromJson(new Gson().toJson(u), UserInfo.class));
		return u;
	}

	/** Another user, a friend of the one signed in or not. */
	static Map<String, Object> user(String name, String company, boolean friend) {
		Map<String, Object> u = StubServer.started.addUser("wb" + name, name, company, "0101", "44001");
		// This needs an account already signed in, since it reads the current user's id to make
		// the friendship.
		if (friend)
			StubServer.started.befriend((String) u.get("userId"), WeLinkedAccountManager.getInstace().getAccount().getUserId());
		return u;
	}

	/** Publishes a job in Guangzhou as the app would; answers its identity. */
	static int publish(Map<String, Object> poster, String company, String industry, String jobCode, int salary) throws Exception {
		// The salary is sent as a string, since post() takes only string values. The answer's data
		// object must hold an integer identity.
		return post(poster, "/facade/publishJob", "company", company, "industryId", industry, "jobCode", jobCode, "locationCode",
				"44001", "salaryLevel", "" + salary, "jobLevel", "2", "howLong", "3", "education", "3").get("identity").getAsInt();
	}

	/** Posts a form to the server as the user; answers the data. */
	static JsonObject post(Map<String, Object> user, String path, String... params) throws Exception {
		// Only the parameter values are URL-encoded; userId, token and the keys go in as they are.
		StringBuilder body = new StringBuilder("userId=" + user.get("userId") + "&token=" + user.get("token"));
		for (int i = 0; i < params.length; i += 2)
			body.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(StubServer.started.url() + path).openConnection();
		// Writing a body to an HttpURLConnection sends the request as a POST.
		c.setDoOutput(true);
		c.getOutputStream().write(body.toString().getBytes("UTF-8"));
		// The response is parsed as JSON and its data object is returned. A reply without one
		// gives null.
		return new Gson().fromJson(new String(c.getInputStream().readAllBytes(), "UTF-8"), JsonObject.class).getAsJsonObject("data");
	}

	static Map<String, Object> job(int identity) {
		// The server's jobs are scanned in order. identity is compared with an Integer, so the
		// stored value must be boxed the same way to match.
		for (Map<String, Object> job : StubServer.started.jobs)
			if (job.get("identity").equals(identity))
				return job;
		throw new AssertionError("no job " + identity);
	}

	static ActivityController<HomeActivity> jobsTab() {
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
		click(home.get(), R.id.jobs);
		// Idling the main looper lets the tab's fragment transaction run, so the child pages and
		// their views exist for page() and child().
		shadowOf(Looper.getMainLooper()).idle();
		return home;
	}

	static View jobsView(ActivityController<HomeActivity> home) {
		return home.get().getSupportFragmentManager().findFragmentByTag("home_tab_1").getView();
	}

	static JobChildFragment child(ActivityController<HomeActivity> home, int type) {
		// The jobs tab fragment is found by the tag home_tab_1. Its children are told apart by
		// getCurType: 0 is the contact page and 1 the company page.
		for (Fragment f : home.get().getSupportFragmentManager().findFragmentByTag("home_tab_1").getChildFragmentManager().getFragments())
			if (f instanceof JobChildFragment && ((JobChildFragment) f).getCurType() == type)
				return (JobChildFragment) f;
		throw new AssertionError("no jobs page " + type);
	}

	static ListView page(ActivityController<HomeActivity> home, int type) {
		// The cast assumes the pull list with id x_listview is a ListView.
		return (ListView) child(home, type).getView().findViewById(R.id.x_listview);
	}

	/** Presses the filter's OK; answers the list of the result screen. */
	static ListView filter(FiltrateActivity filter) throws Exception {
		// OK opens the result screen. waitForStart only peeks, so AppTest.next can still take that
		// intent.
		click(filter, R.id.addButton);
		waitForStart(filter);
		return (ListView) AppTest.next(filter).findViewById(R.id.profile_list);
	}

	static List<ListView> lists(Activity a) {
		List<ListView> found = new ArrayList<ListView>();
		// The search starts at the decor view, so lists from all of the screen are found.
		collect(a.getWindow().getDecorView(), ListView.class, found);
		return found;
	}

	@SuppressWarnings("unchecked")
	static <V> void collect(View v, Class<V> type, List<V> found) {
		// The walk is depth-first and pre-order, so a parent comes before its children and
		// siblings keep layout order.
		if (type.isInstance(v))
			found.add((V) v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			collect(((ViewGroup) v).getChildAt(i), type, found);
	}

	/** The list's own rows, without pull header and footer. */
	static ListAdapter rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Without unwrapping, counts and indices would include the header and footer.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static View row(ListView list, int i) {
		// A fresh row view is built from the adapter each time, without a convertView. It reflects
		// the data now held, not what is drawn on screen.
		return rows(list).getView(i, null, list);
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static String text(View v, int id) {
		// The view must be a TextView (EditText included), or the cast fails.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		click(a.getWindow().getDecorView(), id);
	}

	static void click(View v, int id) {
		// performClick runs the click listener at once, with no touch events.
		v.findViewById(id).performClick();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void giveEmail(String email) {
		// The email prompt is taken to be the latest dialog shown.
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) dialog.findViewById(R.id.dialog_edittext)).setText(email);
		click(dialog, R.id.ok);
	}

	/** A copy of the intent as the system hands it over, through a parcel (no shared extras). */
	static Intent parcelled(Intent i) {
		Parcel p = Parcel.obtain();
		i.writeToParcel(p, 0);
		// The read position is moved back to the start. Reading from where writing ended would
		// fail to find the intent.
		p.setDataPosition(0);
		return Intent.CREATOR.createFromParcel(p);
	}

	static String started(Activity a) {
		// This consumes the next started intent, so a later peek or get sees the one after it.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	static Intent waitForStart(Activity a) throws Exception {
		// Peeking leaves the intent queued for the caller and for started().
		until(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).peekNextStartedActivity();
	}

	/** Fills the publish form: job title from the list, city, salary (third bracket), level, years, education. */
	static void fillJobForm(PublishJobActivity form) {
		click(form, R.id.position_block);
		// Choosing a job title opens another activity. Its answer is faked with job code 0103 and
		// its name, and handed back through the started intent.
		shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("code", "0103").putExtra("name", "Android开发工程师"));
		for (int id : new int[] { R.id.working_place_block, R.id.level_block, R.id.working_year_block, R.id.education_block }) {
			click(form, id);
			// Turning by zero entries keeps each picker's first entry, which for the city is the
			// 11001 checked in the publish test.
			turnWheel(0, 0);
		}
		click(form, R.id.salary_block);
		turnWheel(0, 1);
	}

	/** Drags wheel number `wheel` of the picker shown on by `items` entries, then presses OK. */
	static void turnWheel(int wheel, int items) {
		View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<WheelView> wheels = new ArrayList<WheelView>();
		collect(picker, WheelView.class, wheels);
		WheelView w = wheels.get(wheel);
		// The drag distance is the entry count times 2.2 times 18sp in pixels. At a scale of 1 and
		// two entries, that is 2 × 2.2 × 18 = 79.2, so the finger goes from 500 up to 420.8.
		float y = 500, to = y - items * 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, w.getResources().getDisplayMetrics());
		// The finger moves upward, which brings later entries into the middle. The event times are
		// spread over seconds, so the drag is slow.
		w.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, y, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, to, 0));
		w.dispatchTouchEvent(MotionEvent.obtain(0, 3000, MotionEvent.ACTION_UP, 10, to, 0));
		// The picker is closed with its 确定 button, found by its text.
		SignInTest.clickText(picker, "确定");
	}
}
