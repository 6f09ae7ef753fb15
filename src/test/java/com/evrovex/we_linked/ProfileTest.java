/*
 * Exercises the profile screens end to end under Robolectric against one in-process StubServer,
 * whose maps (users, practice, education, feeds, messages, weiboMessages) are both the seed and
 * the place the checks read. Each test signs in, which stores the user id in `me`, then opens
 * either the home screen's self tab or a SelfProfileActivity for someone else, and waits with
 * AppTest.runUntil for the asynchronous load. Rows are read and clicked through the profile
 * ListView's adapter by position. Editors are driven by hand, and their results are fed back with
 * shadowOf(...).receiveResult, because Robolectric never delivers activity results on its own. The
 * helpers text, row and click need `host` and `list` to have been set by openSelfTab or profileOf
 * first.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.activity.ClipBitmapActivity;
import com.evrovex.we_linked.activity.CommonFriendsActivity;
import com.evrovex.we_linked.activity.ContactRecordActivity;
import com.evrovex.we_linked.activity.EditEducationActivity;
import com.evrovex.we_linked.activity.EditWorkExpActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.data.PracticeBean;
import com.evrovex.we_linked.data.UserEducation;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.network.response.NetWorkProfileData;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.evrovex.we_linked.wheel.WheelView;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** Profiles: the own profile on the home screen's self tab, its editors, and other users' profiles. */
@RunWith(AppTestRunner.class)
public class ProfileTest {
	/**
	 * The tests seed and check this single started instance; its maps are the server's state.
	 */
	private static final StubServer S = StubServer.started;
	/**
	 * Set by openSelfTab or profileOf and replaced on every call, so a test that opens a second
	 * screen reads from the newer one.
	 */
	private Activity host;
	private ListView list;
	private String me;

	/**
	 * Returns the stub's own user map rather than a copy, so a test can put fields into it before
	 * a screen loads and the server will answer with them.
	 */
	private Map<String, Object> signIn(String name) {
		me = AppTest.signIn(name, "微链科技").getUserId();
		return S.users.get(me);
	}

	/** Opens the home screen's self tab, as the app does after sign-in. */
	private void openSelfTab() {
		// setup() runs the activity through create, start and resume, so the tab bar exists before
		// the click.
		host = Robolectric.buildActivity(HomeActivity.class).setup().get();
		host.findViewById(R.id.self).performClick();
		// The tab's fragment is looked up by its tag only after the click has added it; before
		// that the lookup would yield null.
		list = (ListView) ((HomeActivity) host).getSupportFragmentManager().findFragmentByTag("home_tab_4").getView()
				.findViewById(R.id.profile_list);
	}

	private void selfTab(String name) throws Exception {
		signIn(name);
		openSelfTab();
		// user_name stays empty until the profile request answers, so a non-empty name marks the
		// end of the load.
		assertTrue(AppTest.runUntil(() -> text(R.id.user_name).length() > 0, 10000));
	}

	private void profileOf(Map<String, Object> other, int type) throws Exception {
		// The "self" extra is false, and "type" is passed through unchanged; tests use 0, and 1
		// for a user reached through Weibo.
		host = Robolectric.buildActivity(SelfProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				SelfProfileActivity.class).putExtra("self", false).putExtra("type", type).putExtra("otherUserId",
						(String) other.get("userId"))).setup().get();
		list = (ListView) host.findViewById(R.id.profile_list);
		// The wait is for the other user's own name, not just any text, so a stale or empty header
		// cannot pass.
		assertTrue(AppTest.runUntil(() -> text(R.id.user_name).equals(other.get("name")), 10000));
	}

	private String text(int id) {
		// Searches only the list's current child views, so this suits the header views that are
		// laid out with the list.
		return ((TextView) list.findViewById(id)).getText().toString();
	}

	private String row(int position) {
		// Builds a fresh row view from the adapter instead of reading an on-screen child, so rows
		// past the visible area can be read too; it shows the adapter's data at the moment of the
		// call.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.profile_item_content)).getText()
				.toString();
	}

	private void click(int position) {
		// Hands the listener a freshly built view and an id of 0; the screens under test go by
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/** Presses a button of an editor and hands its result back to the screen that opened it. */
	private static void finish(Activity from, Activity editor, int button) throws Exception {
		editor.findViewById(button).performClick();
		// The latest toast is the failure message, so a save refused by validation shows its
		// reason.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppTest.runUntil(editor::isFinishing, 10000));
		// editor.getIntent() is the request, so the shadow can find the request code under which
		// `from` started the editor; the editor must have been built from that same started
		// intent.
		shadowOf(from).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
	}

	private static void pick(Activity from, String code, String name) {
		// Consumes the activity that `from` started last (the picker its preceding click opened)
		// and answers it with RESULT_OK and the code/name extras a picker returns, so call it once
		// per click.
		shadowOf(from).receiveResult(shadowOf(from).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("code", code).putExtra("name", name));
	}

	private static void set(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Turns the latest picker's first wheel by some entries, as a finger would, and confirms. */
	private static void wheel(int entries) {
		// The picker just opened is the latest dialog; only its first WheelView, found
		// depth-first, is turned.
		Dialog d = ShadowDialog.getLatestDialog();
		View w = find(d.getWindow().getDecorView(), WheelView.class);
		// item is taken as one entry's height in pixels; the drag length below is measured in it.
		float item = 2.2f * TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, w.getResources().getDisplayMetrics());
		long t = SystemClock.uptimeMillis();
		// Every event uses x = 10 and starts at y = 500, and the moves run upward.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 500, 0));
		for (int i = 1; i <= 4; i++)
			w.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 1000, MotionEvent.ACTION_MOVE, 10, 500 - i * (entries + 0.4f) * item / 4, 0));
		// The release comes two seconds after the last move, at the full distance.
		w.dispatchTouchEvent(MotionEvent.obtain(t, t + 6000, MotionEvent.ACTION_UP, 10, 500 - (entries + 0.4f) * item, 0));
		d.findViewById(R.id.ok).performClick();
	}

	/**
	 * Depth-first, in child order; the first view of the class wins, and null comes back when none
	 * is found.
	 */
	private static View find(View v, Class<?> cls) {
		if (cls.isInstance(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (find(((ViewGroup) v).getChildAt(i), cls) != null)
				return find(((ViewGroup) v).getChildAt(i), cls);
		return null;
	}

	private static NetWorkProfileData cached(String userId) {
		// userId is concatenated into the selection unquoted.
		List<Object> rows = SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).query(null, NetWorkProfileData.class,
				"accountId=" + userId, null, null);
		// Takes the last row the query returns, or null when the account has no cached profile
		// yet.
		return rows.isEmpty() ? null : (NetWorkProfileData) rows.get(rows.size() - 1);
	}

	private static Map<String, Object> entry(String... kv) {
		// Key/value strings are taken in pairs into an insertion-ordered map; an odd number of
		// arguments throws at kv[i + 1].
		Map<String, Object> m = new java.util.LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	@Test
	public void ownProfileShowsCardCountsAndSectionsAndIsCached() throws Exception {
		// The friend signs in first, because the next signIn overwrites `me`; the friend's id is
		// kept for the message below.
		String friend = signIn("何平").get("userId").toString();
		Map<String, Object> user = signIn("周敏");
		user.put("industryId", "5302");
		user.put("tags", "java,android");
		user.put("jobLevel", 2);
		S.practice.put(me, Arrays.asList(entry("id", "1", "companyName", "微链科技", "jobCode", "0101", "year", "2020-至今")));
		S.education.put(me, Arrays.asList(entry("id", "2", "school", "北京大学", "year", "2012-2016")));
		// One unread message from the friend, expected as the count "1" on row 1.
		S.addMessage(friend, me, 1, "你好");
		openSelfTab();
		// Waits both for the global notification state and for the profile's write to SQLite, so
		// the cache checks at the end do not race the load.
		assertTrue(AppTest.runUntil(() -> MainApplication.getInstance().getmGlobalNotifi() != null && cached(me) != null, 10000));

		assertEquals("周敏", text(R.id.user_name));
		assertEquals("微链科技", text(R.id.user_company));
		assertEquals("软件工程师", text(R.id.user_industry));
		assertTrue(text(R.id.welink_id).contains(me));
		assertEquals("1", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.profile_item_unread)).getText());
		// Row positions: 4 industry, 5 job level, 8 work experience, 10 education, 11 tags.
		List<String> rows = Arrays.asList(row(4), row(5), row(8), row(10), row(11));
		// jobLevel 2 is shown as levels_type[1], so the stored value is one more than the array
		// index; the summaries take the first entry plus a count.
		assertEquals(Arrays.asList("计算机软件", host.getResources().getStringArray(R.array.levels_type)[1], "微链科技等1家公司",
				host.getString(R.string.profile_school_alert, "北京大学", 1), "java等2个标签"), rows);
		assertEquals(View.GONE, list.findViewById(R.id.other_action_layout).getVisibility());
		assertEquals("周敏", cached(me).getOther().getName());
		assertEquals(1, cached(me).getPractice().size());
	}

	@Test
	public void cachedProfileShowsForItsOwnAccountOnlyWhenTheServerDoesNotAnswer() throws Exception {
		// Loads the first account once, so its profile is cached.
		selfTab("吴昊");
		String first = me;
		// An expired token makes the server refuse the second account; the header must stay empty
		// and must not show the first account's cached profile.
		signIn("郑洁").put("token", "expired");
		openSelfTab();
		assertTrue(AppTest.runUntil(() -> ShadowToast.showedToast("用户未登录"), 10000));
		// The condition is never true, so this just lets pending work run for 300 ms and ignores
		// the result.
		AppTest.runUntil(() -> false, 300);
		assertEquals("", text(R.id.user_name));

		// Round-trips the stub's map through Gson into a UserInfo, to make the first user the
		// current account again.
		UserInfo account = new Gson().fromJson(new Gson().toJson(S.users.get(first)), UserInfo.class);
		WeLinkedAccountManager.getInstace().addAccount(account);
		// With its token expired as well, the server cannot answer, so the name that appears can
		// only come from that account's cache.
		S.users.get(first).put("token", "expired");
		openSelfTab();
		assertTrue(AppTest.runUntil(() -> text(R.id.user_name).equals("吴昊"), 10000));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		selfTab("冯雪");
		File jpeg = AppTest.jpeg("me.jpg", 300, 300);

		list.findViewById(R.id.user_photo).performClick();
		// Entry 1 of photo_select_action is the gallery choice; the intent it starts is checked
		// next.
		SignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				host.getResources().getStringArray(R.array.photo_select_action)[1]);
		Intent gallery = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		shadowOf(host).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		// The crop screen is built from the intent the host started, and made visible so its views
		// are attached and laid out.
		ClipBitmapActivity clip = Robolectric.buildActivity(ClipBitmapActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().visible().get();
		finish(host, clip, R.id.ok_btn);
		assertTrue(((ImageView) list.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable);
		// Waits until the server holds an avatar and the cached profile carries the same URL.
		assertTrue(AppTest.runUntil(() -> S.users.get(me).get("avatar") != null && cached(me) != null
				&& S.users.get(me).get("avatar").equals(cached(me).getOther().getAvatar()), 10000));
		assertTrue(((String) S.users.get(me).get("avatar")).startsWith(S.url() + "/image/"));
	}

	@Test
	public void careerFieldsAreEditedInPlaceWithTheirPickers() throws Exception {
		selfTab("陈晨");
		// Row 4 opens the industry picker, answered directly through pick.
		click(4);
		pick(host, "5302", "计算机软件");
		assertTrue(AppTest.runUntil(() -> "5302".equals(S.users.get(me).get("industryId")), 10000));
		int[] rows = { 5, 6, 7, 9 };
		String[] keys = { "jobLevel", "jobYear", "jobSalary", "education" };
		int[] arrays = { R.array.levels_type, R.array.ages_limit, R.array.salarys_type, R.array.education_type };
		for (int i = 0; i < rows.length; i++) {
			final int row = rows[i];
			// Turning the wheel by 2 from the first entry selects index 2, and the server stores
			// 3, one more than the index, as with jobLevel above.
			final String value = host.getResources().getStringArray(arrays[i])[2];
			click(row);
			wheel(2);
			assertTrue(keys[i], AppTest.runUntil(() -> row(row).equals(value), 10000));
			assertEquals(3, ((Number) S.users.get(me).get(keys[i])).intValue());
		}
		assertEquals("计算机软件", row(4));
		// The signed-in account held by WeLinkedAccountManager is updated too, not just the
		// server.
		assertEquals(3, WeLinkedAccountManager.getInstace().getAccount().getEducation());
	}

	@Test
	public void baseInfoIsEditedAndSaved() throws Exception {
		selfTab("林峰");
		list.findViewById(R.id.other_userdata).performClick();
		// The base-info editor is the activity the host started.
		Activity edit = AppTest.next(host);
		assertEquals("林峰", ((TextView) edit.findViewById(R.id.edit_user_name)).getText().toString());
		set(edit, R.id.edit_user_name, "林小峰");
		set(edit, R.id.edit_company_name, "微链网络");
		edit.findViewById(R.id.position_click).performClick();
		// The position picker is answered on the editor, since the editor started it.
		pick(edit, "0102", "前端开发工程师");
		set(edit, R.id.edit_phone_number, "13800138000");
		set(edit, R.id.edit_email_name, "lin@example.com");
		// Saving returns to the host, which redraws its header from the result.
		finish(host, edit, R.id.addButton);
		assertEquals("林小峰", text(R.id.user_name));
		assertEquals("前端开发工程师", text(R.id.user_industry));
		Map<String, Object> saved = S.users.get(me);
		assertEquals(Arrays.asList("林小峰", "微链网络", "0102", "13800138000", "lin@example.com"), Arrays.asList(saved.get("name"),
				saved.get("company"), saved.get("jobCode"), saved.get("phone"), saved.get("email")));
	}

	@Test
	public void baseInfoOutOfItsBoundsIsRefusedWithItsMessage() throws Exception {
		selfTab("黄蕾");
		list.findViewById(R.id.other_userdata).performClick();
		Activity edit = AppTest.next(host);
		set(edit, R.id.edit_company_name, "微");
		edit.findViewById(R.id.addButton).performClick();
		assertTrue(AppTest.runUntil(() -> ShadowToast.showedToast("公司名称 2-40字符"), 10000));
		// After the refusal the editor stays open, and the server keeps the company set at
		// sign-in.
		assertFalse(edit.isFinishing());
		assertEquals("微链科技", S.users.get(me).get("company"));
	}

	/** Adds an entry in the list the profile row opens, edits it, then deletes it, checking profile and server. */
	private void addEditDelete(int row, int nameId, int deleteId, Map<String, List<Map<String, Object>>> store, String key,
			Consumer<Activity> fill) throws Exception {
		// click opens the entry list, add_workexp opens an empty editor, and fill supplies the
		// fields that editor also requires.
		click(row);
		Activity entries = AppTest.next(host);
		entries.findViewById(R.id.add_workexp).performClick();
		Activity edit = AppTest.next(entries);
		set(edit, nameId, "第一个名称");
		fill.accept(edit);
		// The editor's result goes to the entry list, not the profile; the server must hold the
		// first entry afterwards.
		finish(entries, edit, R.id.addButton);
		assertEquals("第一个名称", store.get(me).get(0).get(key));
		ListView rows = (ListView) entries.findViewById(R.id.work_exp_list);
		// A null view is enough; the list's listener opens the editor for the entry at position 0.
		rows.performItemClick(null, 0, 0);
		edit = AppTest.next(entries);
		set(edit, nameId, "第二个名称");
		finish(entries, edit, R.id.addButton);
		assertEquals("第二个名称", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.work_item_name)).getText());
		// Pressing back on the entry list returns it to the profile, which rebuilds the row
		// summary, for example "第二个名称等1…".
		finish(host, entries, R.id.backButton);
		assertTrue(row(row).startsWith("第二个名称等1"));

		click(row);
		entries = AppTest.next(host);
		((ListView) entries.findViewById(R.id.work_exp_list)).performItemClick(null, 0, 0);
		// Deleting from the editor and then going back leaves the row at tobeadded and the server
		// list empty.
		finish(entries, AppTest.next(entries), deleteId);
		finish(host, entries, R.id.backButton);
		assertEquals(host.getString(R.string.tobeadded), row(row));
		assertTrue(store.get(me).isEmpty());
	}

	@Test
	public void workExperienceIsListedAddedEditedAndDeleted() throws Exception {
		selfTab("马超");
		addEditDelete(8, R.id.edit_company_name, R.id.del_workexp, S.practice, "companyName", edit -> {
			edit.findViewById(R.id.position_click).performClick();
			pick(edit, "0103", "Android开发工程师");
			edit.findViewById(R.id.time_click).performClick();
			// Confirms the time dialog with whatever it preselects.
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		});
		// Because this is still the last feed, the edit and the delete added no newer one; adding
		// posted feedType 4 with the first name.
		Map<String, Object> feed = S.feeds.get(S.feeds.size() - 1);
		assertEquals(Arrays.asList(me, 4, "添加了工作经历: 第一个名称"), Arrays.asList(feed.get("userId"), feed.get("feedType"), feed.get("content")));
	}

	@Test
	public void educationIsListedAddedEditedAndDeleted() throws Exception {
		selfTab("宋雨");
		addEditDelete(10, R.id.edit_school_name, R.id.del_eduexp, S.education, "school", edit -> {
			edit.findViewById(R.id.edu_bg_name_click).performClick();
			// Education background is picked by turning its wheel one entry.
			wheel(1);
			edit.findViewById(R.id.in_school_time_click).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		});
	}

	@Test
	public void editorsCheckTheNameLength() throws Exception {
		selfTab("唐宁");
		// 24 characters, within bounds; doubled, it is 48.
		String school = "中国科学院大学计算机科学与技术学院人工智能研究所";
		Activity entries = null, edit = null;
		// Both editors are opened in turn, but entries and edit keep only the second (education)
		// pair, so only the school is saved at the end.
		for (int row : new int[] { 8, 10 }) {
			click(row);
			entries = AppTest.next(host);
			entries.findViewById(R.id.add_workexp).performClick();
			edit = AppTest.next(entries);
			int name = row == 8 ? R.id.edit_company_name : R.id.edit_school_name;
			set(edit, name, "学");
			edit.findViewById(R.id.addButton).performClick();
			// Each editor refuses one character with its own message.
			assertEquals(row == 8 ? "公司名称 2-40字符" : "学校名称 2-40字符", ShadowToast.getTextOfLatestToast());
			set(edit, name, school + school);
			// The field stops input at 40 characters, so the 48-character text is cut to 40.
			assertEquals(40, ((TextView) edit.findViewById(name)).getText().length());
			set(edit, name, school);
		}
		finish(entries, edit, R.id.addButton);
		assertEquals(school, S.education.get(me).get(0).get("school"));
	}

	/** An editor given the list and a position past its end (add mode) saves a new entry and hands back the list with it. */
	private static List<?> addPastTheEnd(Class<? extends Activity> editor, Serializable entry, int nameId) throws Exception {
		// Position 1 equals the list's size, which the editor treats as add mode.
		Activity edit = Robolectric.buildActivity(editor, new Intent(RuntimeEnvironment.getApplication(), editor)
				.putExtra("data", new ArrayList<Object>(Arrays.asList(entry))).putExtra("position", 1)).setup().get();
		set(edit, nameId, "云图科技");
		// The work editor also needs a position before it will save.
		if (editor == EditWorkExpActivity.class) {
			edit.findViewById(R.id.position_click).performClick();
			pick(edit, "0103", "Android开发工程师");
		}
		edit.findViewById(R.id.addButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast(), AppTest.runUntil(edit::isFinishing, 10000));
		// Reads the result intent straight from the editor; no caller receives it here.
		return (List<?>) shadowOf(edit).getResultIntent().getSerializableExtra("data");
	}

	@Test
	public void editorsInAddModeWithAListAppendTheSavedEntry() throws Exception {
		signIn("邱实");
		Gson gson = new Gson();
		// One JSON object carries both company and school fields, so the same seed deserializes
		// into a PracticeBean and into a UserEducation; Gson skips fields a class lacks.
		String old = gson.toJson(entry("id", "1", "companyName", "微链科技", "jobCode", "0101", "school", "北京大学"));
		List<?> practice = addPastTheEnd(EditWorkExpActivity.class, gson.fromJson(old, PracticeBean.class), R.id.edit_company_name);
		assertEquals(Arrays.asList("微链科技", "云图科技"), Arrays.asList(((PracticeBean) practice.get(0)).getCompanyName(),
				((PracticeBean) practice.get(1)).getCompanyName()));
		List<?> education = addPastTheEnd(EditEducationActivity.class, gson.fromJson(old, UserEducation.class), R.id.edit_school_name);
		assertEquals(Arrays.asList("北京大学", "云图科技"), Arrays.asList(((UserEducation) education.get(0)).getSchool(),
				((UserEducation) education.get(1)).getSchool()));
		// The seeded entry never reached the server, so one stored entry per store means only the
		// new entry was sent.
		assertEquals(1, S.practice.get(me).size());
		assertEquals(1, S.education.get(me).size());
	}

	@Test
	public void tagsAreAddedAndRemovedOnTheServerAndShownOnTheProfile() throws Exception {
		signIn("韩梅").put("tags", "java");
		openSelfTab();
		assertTrue(AppTest.runUntil(() -> text(R.id.user_name).length() > 0, 10000));
		click(11);
		Activity labels = AppTest.next(host);
		ViewGroup flow = (ViewGroup) labels.findViewById(R.id.flowlayout);
		// Clicking the only existing tag, "java", removes it; the server ends up with only the
		// added tag.
		flow.getChildAt(0).performClick();
		// The view with this id opens the dialog for a new tag.
		labels.findViewById(1314).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext)).setText("产品经理");
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		// The layout holds three children after the add; after the save, the server has only the
		// new tag.
		assertEquals(3, flow.getChildCount());
		finish(host, labels, R.id.ok_btn);
		assertEquals("产品经理", S.users.get(me).get("tags"));
		assertEquals("产品经理等1个标签", row(11));
	}

	@Test
	public void tagsClearedWhileTheProfileNeverLoadedAreSavedAndTheTabStays() throws Exception {
		signIn("韦青");
		// The profile request is refused while the tab opens, so the tab never loads a profile.
		AppTest.whileFailing(S.refusing, "/user/user-profile", () -> openSelfTab(),
				() -> ShadowToast.showedToast("refused"));
		click(11);
		Activity labels = AppTest.next(host);
		labels.findViewById(1314).performClick();
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_edittext)).setText("产品经理");
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		((ViewGroup) labels.findViewById(R.id.flowlayout)).getChildAt(0).performClick();
		finish(host, labels, R.id.ok_btn);
		assertEquals("", S.users.get(me).get("tags"));
		// Saving tags on a profile that never loaded still leaves the host open.
		assertFalse(host.isFinishing());
	}

	@Test
	public void friendsProfileShowsCardPhoneTagsCommonFriendsAndOpensTheChat() throws Exception {
		// The shared company and codes give the two users the same card fields; phoneStatus 0 lets
		// the number show to a friend.
		Map<String, Object> other = S.addUser("wb-pro-f", "罗静", "云图科技", "0102", "44001");
		Map<String, Object> common = S.addUser("wb-pro-c", "萧然", "云图科技", "0101", "44001");
		other.put("phone", "13912345678");
		other.put("phoneStatus", 0);
		other.put("tags", "java,android");
		other.put("industryId", "5302");
		me = AppTest.signIn("许可", "微链科技").getUserId();
		S.befriend(me, (String) other.get("userId"));
		S.befriend(me, (String) common.get("userId"));
		// These befriend calls make `common` a friend of both sides, hence one common friend.
		S.befriend((String) other.get("userId"), (String) common.get("userId"));
		AppTest.home();
		profileOf(other, 0);

		assertEquals("云图科技", text(R.id.user_company));
		// The phone appears only once the friendship is known, so it is awaited rather than read
		// at once.
		assertTrue(AppTest.runUntil(() -> row(1).equals("13912345678"), 10000));
		assertEquals("计算机软件", row(4));
		// Two tags, "java" and "android", become two children.
		assertEquals(2, ((ViewGroup) list.findViewById(R.id.flowlayout)).getChildCount());
		assertEquals(View.VISIBLE, list.findViewById(R.id.samefriend_layout).getVisibility());
		list.findViewById(R.id.indicator).performClick();
		Intent commons = shadowOf(host).getNextStartedActivity();
		assertEquals(CommonFriendsActivity.class.getName(), commons.getComponent().getClassName());
		assertEquals(1, ((List<?>) commons.getSerializableExtra("common_user_list")).size());
		// For a friend the action opens the chat, with the friend passed as a UserInfo extra.
		list.findViewById(R.id.other_action_layout).performClick();
		Intent chat = shadowOf(host).getNextStartedActivity();
		assertEquals(ContactRecordActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(other.get("userId"), ((UserInfo) chat.getSerializableExtra("friend")).getUserId());

		// The same profile handed over in the intent, as the user search opens it: shown at once, the phone once the friendship is known.
		NetWorkProfileData given = new NetWorkProfileData();
		given.setOther(new Gson().fromJson(new Gson().toJson(other), UserInfo.class));
		host = Robolectric.buildActivity(SelfProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), SelfProfileActivity.class)
				.putExtra("self", false).putExtra("otherUserId", (String) other.get("userId")).putExtra("bean", given)).setup().get();
		list = (ListView) host.findViewById(R.id.profile_list);
		// Read without waiting: the bean in the intent fills the header before any request
		// answers.
		assertEquals("罗静", text(R.id.user_name));
		assertTrue(AppTest.runUntil(() -> row(1).equals("13912345678"), 10000));
	}

	@Test
	public void strangerIsAskedToConnectAndAWeiboContactGetsAWeiboMessage() throws Exception {
		Map<String, Object> stranger = S.addUser("wb-pro-s", "邓佳", "云图科技", "0102", "44001");
		stranger.put("phone", "13900000000");
		stranger.put("phoneStatus", 0);
		me = AppTest.signIn("袁野", "微链科技").getUserId();
		profileOf(stranger, 0);
		// A stranger's phone row shows the of_friends text instead of the number, and with no
		// industry row 4 shows tobeadded.
		assertEquals(host.getString(R.string.of_friends), row(1));
		assertEquals(host.getString(R.string.tobeadded), row(4));
		list.findViewById(R.id.other_action_layout).performClick();
		assertTrue(AppTest.runUntil(() -> ShadowToast.showedToast(host.getString(R.string.connecting)), 10000));
		// The latest stub message is the connect request, sent from me to the stranger, with my
		// name in its text.
		Map<String, Object> request = S.messages.get(S.messages.size() - 1);
		assertEquals(Arrays.asList(me, stranger.get("userId")), Arrays.asList(request.get("fromUserId"), request.get("toUserId")));
		assertTrue(String.valueOf(request.get("content")).contains("袁野"));

		Map<String, Object> weibo = S.addUser("wb-pro-w", "曹雪", "云图科技", "0102", "44001");
		// type 1 leaves the WeLinked id empty.
		profileOf(weibo, 1);
		assertEquals("", text(R.id.welink_id));
		list.findViewById(R.id.other_action_layout).performClick();
		// Once the Weibo message is sent, the action turns unclickable, which marks completion.
		assertTrue(AppTest.runUntil(() -> !list.findViewById(R.id.other_action_layout).isClickable(), 10000));
		Map<String, Object> left = S.weiboMessages.get(S.weiboMessages.size() - 1);
		// The first argument given to addUser is stored as the message's weiboId.
		assertEquals(Arrays.asList(me, "wb-pro-w"), Arrays.asList(left.get("fromUserId"), left.get("weiboId")));
	}

	@Test
	public void hiddenPhoneStaysSecretEvenForFriendsAndOwnIdHasNoActions() throws Exception {
		Map<String, Object> other = S.addUser("wb-pro-h", "蒋涛", "云图科技", "0102", "44001");
		other.put("phone", "13911112222");
		// phoneStatus 1 hides the number even from a friend, who still sees the action.
		other.put("phoneStatus", 1);
		me = AppTest.signIn("沈冰", "微链科技").getUserId();
		S.befriend(me, (String) other.get("userId"));
		AppTest.home();
		profileOf(other, 0);
		assertEquals(host.getString(R.string.secrecy), row(1));
		assertEquals(View.VISIBLE, list.findViewById(R.id.other_action_layout).getVisibility());

		// Opening one's own profile through the other-user path shows neither actions nor common
		// friends.
		profileOf(S.users.get(me), 0);
		assertEquals(View.GONE, list.findViewById(R.id.other_action_layout).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.samefriend_layout).getVisibility());
	}
}
