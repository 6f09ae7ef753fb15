/*
 * Tests for the connections screens, driven against the shared StubServer. Each test first builds
 * server state: users made through user(), friendships made with befriend, and friend requests or
 * stored phone books put into the server's maps. It then opens a screen, waits with
 * AppTest.runUntil until lists reach an expected row count, and checks row texts or the intents
 * the screen started. The helpers read rows straight from adapters and identify pages by fragment
 * tags. phoneBook swaps the system contacts provider for a fixed address book.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.activity.AddContactListActivity;
import com.evrovex.we_linked.activity.AddPhoneActivity;
import com.evrovex.we_linked.activity.AppContactsActivity;
import com.evrovex.we_linked.activity.ContactListActivity;
import com.evrovex.we_linked.activity.ContactSearchActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.InternalRecommendActivity;
import com.evrovex.we_linked.activity.NewFrinedNotificationActivity;
import com.evrovex.we_linked.activity.PublishJobActivity;
import com.evrovex.we_linked.activity.SelfProfileActivity;
import com.evrovex.we_linked.activity.WBLoginActivity;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dbutil.SQLiteUtils;
import com.evrovex.we_linked.fragment.ContactsFragment3;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The connections tab (relations, groups, search), friends A–Z, adding contacts, new friends, the address-book upload. */
@RunWith(AppTestRunner.class)
public class ContactsTest {
	/**
	 * The server lives for the whole JVM, so a counter shared by all tests keeps the weibo ids
	 * unique even when tests reuse names.
	 */
	private static int seq;

	private static StubServer server() {
		return StubServer.started;
	}

	private static String user(String name, String company, String jobCode, String phone) {
		// For example, the third call with 李明 gives the weibo id "wb-c3李明".
		Map<String, Object> u = server().addUser("wb-c" + (++seq) + name, name, company, jobCode, "44001");
		// A null phone leaves the user without a number; tests later match users to address-book
		// entries by this value.
		u.put("phone", phone);
		return (String) u.get("userId");
	}

	private static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		// Arguments come in key/value pairs. An odd count throws on the last key, and a key that
		// is not a String fails its cast.
		for (int i = 0; i < keysAndValues.length; i += 2)
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return map;
	}

	private static HomeActivity home() {
		// Unlike AppTest.home this does not wait for requests; the tests wait instead through
		// count().
		return Robolectric.buildActivity(HomeActivity.class).setup().get();
	}

	private static Fragment tab(HomeActivity home) {
		return home.getSupportFragmentManager().findFragmentByTag("home_tab_0");
	}

	/** The list of the connections tab's page i (0 relations, 1 companies, 2 job titles). */
	private static ListView page(HomeActivity home, int i) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>". A page not
		// created yet is not found, and the lookup then fails with a null.
		Fragment page = tab(home).getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + i);
		return (ListView) page.getView().findViewById(R.id.listview);
	}

	/** The fragment shown in a plain screen of its own. */
	private static <F extends Fragment> F host(F fragment) {
		FragmentManager fm = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		fm.beginTransaction().add(android.R.id.content, fragment).commit();
		// Runs the add now, so the fragment's view exists when it is returned.
		fm.executePendingTransactions();
		return fragment;
	}

	/** Taps the list's load-more footer and waits until the page has come in. */
	private static void loadMore(ListView list) throws Exception {
		// The adapter's last position is the load-more footer, and clicking it starts the next
		// page.
		row(list, list.getAdapter().getCount() - 1).performClick();
		// Waits until the footer's progress bar, shown while the page is loading, is hidden again.
		View loading = row(list, list.getAdapter().getCount() - 1).findViewById(R.id.xlistview_footer_progressbar);
		assertTrue(AppTest.runUntil(() -> loading.getVisibility() != View.VISIBLE, 10000));
	}

	private static View row(ListView list, int position) {
		// Passing no view to reuse makes the adapter draw a fresh row from its current data.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static boolean count(ListView list, int n) throws Exception {
		return AppTest.runUntil(() -> list.getAdapter().getCount() == n, 10000);
	}

	/** The profile screen the activity opened last, for the user, in the given mode. */
	private static void opensProfile(Activity from, String userId, int type) {
		// The extra "type" defaults to -1, so a missing extra fails the check instead of matching
		// 0.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(SelfProfileActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(userId, i.getStringExtra("otherUserId"));
		assertEquals(type, i.getIntExtra("type", -1));
	}

	private static String opened(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The phone's address book: {name, number or null}, in the order of the system's contacts provider. */
	private static void phoneBook(final String[]... people) {
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new AppTest.Provider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor c = new MatrixCursor(projection);
				// A path of one segment is the contacts list, and each person gets a row with id
				// i+1. A longer path asks for one contact's numbers; its second segment is that
				// id. Values go in the order of the projection the app asks for. With {张三, number}
				// and {王五, null}, the list has ids 1 and 2, and the number query for id 2 returns
				// an empty cursor.
				List<String> path = uri.getPathSegments();
				for (int i = 0; i < people.length; i++)
					if (path.size() == 1)
						c.addRow(new Object[] { i + 1, 0, people[i][0], people[i][0] });
					else if (path.get(1).equals(String.valueOf(i + 1)) && people[i][1] != null)
						c.addRow(new Object[] { i + 1, people[i][1] });
				return c;
			}
		});
	}

	@Test
	public void relationsTabShowsDegreesAndOpensProfilesSearchAndTheHeaderScreens() throws Exception {
		UserInfo me = AppTest.signIn("关系甲", "微链科技");
		String friend = user("李明", "星河网络", "0201", null);
		String far = user("王芳", "远山资本", "0701", "13700000001");
		// Relations: 李明 is a direct friend; 王芳 is reached only through 李明.
		server().befriend(me.getUserId(), friend);
		server().befriend(friend, far);
		HomeActivity home = home();
		ListView list = page(home, 0);
		assertTrue(count(list, 5)); // pull header, the header row, two relations, load-more footer
		View first = row(list, 2), second = row(list, 3);
		assertEquals("李明", text(first, R.id.info_left_top));
		// A direct friend shows degree 1.
		assertEquals("1度", text(first, R.id.info_left_top_right));
		// The line joins company and job title; code 0201 reads 产品经理.
		assertEquals("星河网络产品经理", text(first, R.id.info_left_mid));
		assertEquals("王芳", text(second, R.id.info_left_top));
		assertEquals("2度", text(second, R.id.info_left_top_right));
		// A second-degree row names the shared friend it is reached through.
		assertEquals("共同好友：李明", text(second, R.id.info_left_bottom));

		list.performItemClick(null, 2, 0);
		// The direct friend's profile opens in mode 1; the second-degree one opens in mode 0.
		opensProfile(home, friend, 1);
		list.performItemClick(null, 3, 0);
		opensProfile(home, far, 0);
		// Row 1 is the header row with the recruit and recommend blocks.
		row(list, 1).findViewById(R.id.recruit_block).performClick();
		assertEquals(PublishJobActivity.class.getName(), opened(home));
		row(list, 1).findViewById(R.id.recommend_block).performClick();
		assertEquals(InternalRecommendActivity.class.getName(), opened(home));
		View search = tab(home).getView().findViewById(R.id.backButton);
		assertEquals(View.VISIBLE, search.getVisibility());
		search.performClick();
		assertEquals(ContactSearchActivity.class.getName(), opened(home));
		tab(home).getView().findViewById(R.id.addButton).performClick();
		assertEquals(AddContactListActivity.class.getName(), opened(home));
	}

	@Test
	public void relationsComeInPagesOfTwentyAndTheFirstPageIsKept() throws Exception {
		UserInfo me = AppTest.signIn("分页甲", "微链科技");
		String friend = user("Hub", "星河网络", "0101", null);
		server().befriend(me.getUserId(), friend);
		// 21 second-degree relations plus the friend make 22 relations, two more than one page.
		for (int i = 0; i < 21; i++)
			server().befriend(friend, user("Far" + i, "远山资本", "0101", null));
		HomeActivity home = home();
		ListView list = page(home, 0);
		// The first page holds 20 relations, plus the pull header, the header row and the footer.
		assertTrue(count(list, 20 + 3));
		// The first load-more brings the last 2 (22 + 3 rows). The second finds nothing, and the
		// count stays 25, so no row is added twice.
		for (int more = 0; more < 2; more++) {
			loadMore(list);
			assertEquals(22 + 3, list.getAdapter().getCount());
		}
		// Only the first page is stored for this account, not the pages loaded later.
		assertEquals(20, SQLiteUtils.getInstance(RuntimeEnvironment.getApplication())
				.query("weibo_contact", UserInfo.class, "accountId=" + me.getUserId(), null, null).size());
	}

	@Test
	public void aFailedRefreshKeepsThePagesShownSoLoadMoreAddsNoneTwice() throws Exception {
		UserInfo me = AppTest.signIn("刷新甲", "微链科技");
		String friend = user("Hub", "星河网络", "0101", null);
		server().befriend(me.getUserId(), friend);
		for (int i = 0; i < 21; i++)
			server().befriend(friend, user("Far" + i, "远山资本", "0101", null));
		// The tab runs alone in a plain activity, so onRefresh can be called on it directly.
		ContactsFragment3 tab = host(ContactsFragment3.newInstance());
		ListView list = (ListView) tab.getView().findViewById(R.id.listview);
		assertTrue(count(list, 20 + 3));
		loadMore(list);
		assertEquals(22 + 3, list.getAdapter().getCount());
		// The refresh fails; the wait ends once the failed request has left the queue.
		AppTest.whileFailing(server().down, "/facade/getRelations", () -> tab.onRefresh(),
				() -> AppTest.pending() == 0);
		loadMore(list);
		// After the failed refresh the 22 shown relations stay, and load-more still adds nothing.
		assertEquals(22 + 3, list.getAdapter().getCount());
	}

	@Test
	public void companyAndJobTitleGroupsCountTheRelationsAndACompanyListsItsPeople() throws Exception {
		UserInfo me = AppTest.signIn("分组甲", "微链科技");
		String a = user("Amy", "星河网络", "0101", null), b = user("Ben", "星河网络", "0201", null);
		server().befriend(me.getUserId(), a);
		server().befriend(me.getUserId(), b);
		// Cat is second degree, at 远山资本 with job 0101. Companies: 星河网络 has Amy and Ben (2), 远山资本
		// has Cat (1). Job titles: 0101 (Amy, Cat) has 2, 0201 (Ben) has 1. Each list has 2 groups
		// plus 2 rows that hold no group, hence 4.
		server().befriend(b, user("Cat", "远山资本", "0101", null));
		HomeActivity home = home();
		tab(home).getView().findViewById(R.id.company_txt).performClick();
		ListView companies = page(home, 1);
		assertTrue(count(companies, 4));
		assertEquals("星河网络", text(row(companies, 1), R.id.info_left));
		assertEquals("2人", text(row(companies, 1), R.id.info_right));
		assertEquals("远山资本", text(row(companies, 2), R.id.info_left));

		tab(home).getView().findViewById(R.id.job_txt).performClick();
		// Tapping the job-title label switches the pager to page 2.
		assertEquals(2, ((ViewPager) tab(home).getView().findViewById(R.id.viewpager)).getCurrentItem());
		ListView jobs = page(home, 2);
		assertTrue(count(jobs, 4));
		assertEquals("软件工程师", text(row(jobs, 1), R.id.info_left));
		assertEquals("2人", text(row(jobs, 1), R.id.info_right));
		assertEquals("产品经理", text(row(jobs, 2), R.id.info_left));

		companies.performItemClick(null, 1, 0);
		ContactListActivity people = AppTest.next(home);
		assertEquals("星河网络", ((TextView) people.findViewById(R.id.bar_title)).getText().toString());
		ListView list = (ListView) people.findViewById(R.id.x_listview);
		// The company screen lists its two people between two rows that hold no person.
		assertTrue(count(list, 4));
		assertEquals("Amy", text(row(list, 1), R.id.info_left_top));
		assertEquals("Ben", text(row(list, 2), R.id.info_left_top));
		list.performItemClick(null, 2, 0);
		opensProfile(people, b, 1);
	}

	@Test
	public void searchRefusesAnEmptyKeywordSaysWhenNothingMatchesAndFindsSecondDegree() throws Exception {
		UserInfo me = AppTest.signIn("搜索甲", "微链科技");
		String friend = user("周杰", "星河网络", "0101", null);
		server().befriend(me.getUserId(), friend);
		String far = user("吴青", "远山资本", "0701", "13700000002");
		server().befriend(friend, far);
		ContactSearchActivity search = Robolectric.buildActivity(ContactSearchActivity.class).setup().get();
		EditText keyword = (EditText) search.findViewById(R.id.search_edit);
		ListView list = (ListView) search.findViewById(R.id.listview);
		// A keyword of spaces only is refused at once with a toast, without a request.
		keyword.setText("  ");
		search.findViewById(R.id.search).performClick();
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		keyword.setText("无此人");
		search.findViewById(R.id.search).performClick();
		// An unmatched keyword needs the server's answer, hence the wait.
		assertTrue(AppTest.runUntil(() -> "没有找到匹配的人脉".equals(ShadowToast.getTextOfLatestToast()), 10000));
		keyword.setText("远山");
		search.findViewById(R.id.search).performClick();
		// The keyword matches the second-degree user's company, and this list has no extra rows.
		assertTrue(count(list, 1));
		assertEquals("吴青", text(row(list, 0), R.id.info_left_top));
		list.performItemClick(null, 0, 0);
		opensProfile(search, far, 0);
	}

	@Test
	public void friendsAtoZShowOnlyMyAccountsFriendsInSectionsWithIndexSearchAndNewFriendsBadge() throws Exception {
		UserInfo me = AppTest.signIn("好友甲", "微链科技");
		List<String> names = new ArrayList<String>(Arrays.asList("张伟", "李雷", "安娜", "Bob", "Bill"));
		for (char c = 'C'; c <= 'T'; c++)
			if (c != 'L')
				names.add(c + "ob");
		for (String name : names)
			server().befriend(me.getUserId(), user(name, "星河网络", "0101", null));
		// One pending request (status 0) makes the new-friends badge read 1.
		server().friendRequests.add(map("fromUserId", user("求友", "远山资本", "0101", null), "toUserId", me.getUserId(), "status", 0));
		UserInfo cachedForOther = new UserInfo();
		cachedForOther.setUserId(user("别人的好友", "远山资本", "0101", null));
		cachedForOther.setName("别人的好友");
		// A contact cached under account key "1". The count below shows it is not listed for the
		// signed-in user.
		SQLiteUtils.getInstance(RuntimeEnvironment.getApplication()).insertData(Arrays.asList(cachedForOther), "contact_table", "1");

		HomeActivity home = home();
		// Waits until the app holds its notification data before the friends screen opens.
		assertTrue(AppTest.runUntil(() -> MainApplication.getInstance().getmGlobalNotifi() != null, 10000));
		home.findViewById(R.id.self).performClick();
		((ListView) home.findViewById(R.id.profile_list)).performItemClick(null, 2, 0);
		AppContactsActivity friends = AppTest.next(home);
		ListView list = (ListView) friends.findViewById(R.id.contact_listview);
		View header = row(list, 0);
		assertEquals("1", text(header, R.id.friend_item));
		assertTrue(count(list, 1 + names.size()));
		// After loading ends, the count is checked again to be sure no rows were added late.
		assertTrue(AppTest.runUntil(() -> friends.findViewById(R.id.networke_status_loading).getVisibility() == View.GONE, 10000));
		assertEquals(1 + names.size(), list.getAdapter().getCount());
		String heads = "AB-CDEFGHIJKLMNOPQRSTZ"; // "-": a second row of its section shows no letter
		for (int i = 0; i < heads.length(); i++) {
			View head = row(list, 1 + i).findViewById(R.id.contact_head_tv);
			assertEquals(heads.charAt(i) == '-' ? View.GONE : View.VISIBLE, head.getVisibility());
			if (heads.charAt(i) != '-')
				assertEquals(heads.substring(i, i + 1), ((TextView) head).getText().toString());
		}
		// Position 1 + 12 is the L section: heads index 12 is 'L', and 李雷 is its only entry.
		assertEquals("李雷", text(row(list, 1 + 12), R.id.contact_name_tv));
		assertEquals("张伟", text(row(list, 1 + 21), R.id.contact_name_tv));

		View sideBar = friends.findViewById(R.id.contact_sidebar);
		// On a bar 540 px high, for example, y = 540 × 12.5 / 27 = 250, the middle of the L slot.
		float y = sideBar.getHeight() * (12 + 0.5f) / 27; // "#A..Z": L is the 13th
		long t = SystemClock.uptimeMillis();
		sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		// The condition is never true, so this only runs the looper for 100 ms and lets the list's
		// scroll take place.
		AppTest.runUntil(() -> false, 100);
		assertEquals(1 + 12, list.getFirstVisiblePosition());

		friends.findViewById(R.id.contact_head_layout).performClick();
		assertEquals(View.VISIBLE, friends.findViewById(R.id.search_layout).getVisibility());
		((EditText) friends.findViewById(R.id.contact_search_edit)).setText("李");
		ListView found = (ListView) friends.findViewById(R.id.search_list);
		// Row 0 of the results is the count line; the matches follow it.
		assertTrue(AppTest.runUntil(() -> "共找到1个结果".equals(((TextView) row(found, 0)).getText().toString()), 10000));
		assertEquals("李雷", text(row(found, 1), R.id.contact_name_tv));

		header.findViewById(R.id.head_layout).performClick();
		assertEquals(NewFrinedNotificationActivity.class.getName(), opened(friends));
		// Opening new friends hides the badge on the same header view.
		assertEquals(View.GONE, header.findViewById(R.id.friend_item).getVisibility());
	}

	@Test
	public void addContactsInvitesPhoneContactsThatAreNoUsersBySmsAndWeiboFriendsThroughTheServer() throws Exception {
		phoneBook(new String[] { "张三", "13800000001" }, new String[] { "李四", "13900000002" }, new String[] { "王五", null });
		UserInfo me = AppTest.signIn("邀请甲", "微链科技");
		// 张三's number belongs to a user, so he is not offered an invite.
		user("张三", "星河网络", "0101", "13800000001");
		Map<String, Object> mine = server().users.get(me.getUserId());
		// The phone book the server holds for this user: 张三 is matched to a user, and 李四 is not.
		mine.put("phoneBook", Arrays.asList(map("phone", "13800000001", "name", "张三"), map("phone", "13900000002", "name", "李四")));
		String onWeibo = user("微博用户", "星河网络", "0101", "13800000009");
		// One Weibo friend is unknown to the server; the other has the weibo id of an app user.
		mine.put("weiboFriends", Arrays.asList(map("weiboId", "wb-stranger", "name", "微博路人"),
				map("weiboId", server().users.get(onWeibo).get("weiboId"), "name", "微博用户")));

		HomeActivity home = home();
		tab(home).getView().findViewById(R.id.addButton).performClick();
		AddContactListActivity add = AppTest.next(home);
		ListView phones = (ListView) add.findViewById(R.id.phone_contact_list);
		assertTrue(count(phones, 2 + 2)); // 张三 uses the app; spacers above and below
		phones.performItemClick(null, 0, 0); // a spacer starts nothing
		// Position 3 is the lower spacer; neither spacer starts a screen.
		phones.performItemClick(null, 3, 0);
		assertNull(shadowOf(add).getNextStartedActivity());
		assertEquals("李四", text(row(phones, 1), R.id.phone_contact_name));
		assertEquals("王五", text(row(phones, 2), R.id.phone_contact_name));
		// Tapping 李四 starts an SMS to his number. The body names the sender and carries their user
		// id, and the row then reads as sent.
		phones.performItemClick(null, 1, 0);
		Intent sms = shadowOf(add).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13900000002", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").contains("我是邀请甲") && sms.getStringExtra("sms_body").contains(me.getUserId()));
		assertEquals("邀请已发送", text(row(phones, 1), R.id.phone_contact_action));

		add.findViewById(R.id.weibo_txt).performClick();
		assertEquals(1, ((ViewPager) add.findViewById(R.id.friend_frame_pager)).getCurrentItem());
		ListView weibo = (ListView) add.findViewById(R.id.wb_friend_list);
		assertTrue(count(weibo, 1 + 2)); // only the friend who does not use the app
		assertEquals("微博路人", text(row(weibo, 1), R.id.contact_name_tv));
		weibo.performItemClick(null, 1, 0);
		// The Weibo invite goes through the server and succeeds with a toast.
		assertTrue(AppTest.runUntil(() -> "发送邀请成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("邀请已发送", text(row(weibo, 1), R.id.other_action));
		// The server recorded the invite for the stranger, addressed with "@" and the name.
		Map<?, ?> invite = (Map<?, ?>) ((List<?>) mine.get("weiboInvites")).get(0);
		assertEquals("wb-stranger", invite.get("weiboId"));
		assertTrue(((String) invite.get("content")).startsWith("@微博路人"));
	}

	@Test
	public void phoneContactsScreenListsTheAddressBook() throws Exception {
		phoneBook(new String[] { "赵六", "13600000006" }, new String[] { "钱七", null });
		ListView list = (ListView) Robolectric.buildActivity(AddPhoneActivity.class).setup().get().findViewById(R.id.phone_contact_list);
		assertTrue(count(list, 1 + 2)); // the search header, then the contacts
		assertEquals("赵六", text(row(list, 1), R.id.phone_contact_name));
		assertEquals("钱七", text(row(list, 2), R.id.phone_contact_name));
	}

	@Test
	public void signingInUploadsTheAddressBook() throws Exception {
		phoneBook(new String[] { "赵六", "13600000006" }, new String[] { "钱七", null });
		// Sets the weibo.uid property before the sign-in screen is built.
		System.setProperty("weibo.uid", "wb-upload");
		WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class).setup().get();
		login.findViewById(R.id.login_button_default).performClick();
		assertTrue(AppTest.runUntil(() -> login.isFinishing(), 10000));
		Map<String, Object> me = server().users.get(WeLinkedAccountManager.getInstace().getAccount().getUserId());
		assertTrue(AppTest.runUntil(() -> me.get("phoneBook") != null, 10000));
		// Only contacts with a number are uploaded: 钱七 has none, so only 赵六 is sent.
		assertEquals(Arrays.asList(map("phone", "13600000006", "name", "赵六")), me.get("phoneBook"));
	}

	@Test
	public void findingAUserByIdOpensTheProfileAndRefusesWhatIsNotDigits() throws Exception {
		AppTest.signIn("查找甲", "微链科技");
		String other = user("被找者", "星河网络", "0101", "13500000005");
		AddContactListActivity add = Robolectric.buildActivity(AddContactListActivity.class).setup().get();
		add.findViewById(R.id.addButton).performClick();
		Activity find = AppTest.next(add);
		EditText id = (EditText) find.findViewById(R.id.input_phone_edit);
		// Letters are refused locally with a toast, and no screen opens.
		id.setText("abc");
		find.findViewById(R.id.addButton).performClick();
		assertEquals("职脉号只能为数字", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(find).getNextStartedActivity());
		// The other user's id is entered as the number to look up.
		id.setText(other);
		find.findViewById(R.id.addButton).performClick();
		// peek leaves the intent in place, so opensProfile can still take it.
		assertTrue(AppTest.runUntil(() -> shadowOf(find).peekNextStartedActivity() != null, 10000));
		opensProfile(find, other, 0);
	}

	@Test
	public void newFriendsListRequestsAndRecommendationsAndConnectAsksOrAccepts() throws Exception {
		UserInfo me = AppTest.signIn("新友甲", "微链科技");
		String asking = user("求友者", "远山资本", "0101", null);
		// Status 0 marks a request not yet answered.
		Map<String, Object> request = map("fromUserId", asking, "toUserId", me.getUserId(), "status", 0);
		server().friendRequests.add(request);
		String friend = user("中间人", "星河网络", "0101", null);
		String far = user("推荐者", "星河网络", "0201", null);
		server().befriend(me.getUserId(), friend);
		server().befriend(friend, far);
		AppContactsActivity friends = Robolectric.buildActivity(AppContactsActivity.class).setup().get();
		row((ListView) friends.findViewById(R.id.contact_listview), 0).findViewById(R.id.head_layout).performClick();
		Activity newFriends = AppTest.next(friends);
		ListView list = (ListView) newFriends.findViewById(R.id.new_friend_list);
		// Two rows: the incoming request, and 推荐者 recommended through the shared friend.
		assertTrue(count(list, 2));
		assertEquals("求友者", text(row(list, 0), R.id.contact_name_tv));
		assertEquals("推荐者", text(row(list, 1), R.id.contact_name_tv));
		// Company and job title are joined by one space; job 0201 reads 产品经理.
		assertEquals("星河网络 产品经理", text(row(list, 1), R.id.contact_content_tv));

		// On the recommendation the action asks for friendship. The server gains a pending request
		// from me to 推荐者.
		row(list, 1).findViewById(R.id.other_action).performClick();
		assertTrue(AppTest.runUntil(() -> "已发送请求".equals(text(row(list, 1), R.id.other_action)), 10000));
		assertEquals("加好友请求发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(server().friendRequests.stream().anyMatch(r -> me.getUserId().equals(r.get("fromUserId"))
				&& far.equals(r.get("toUserId")) && Integer.valueOf(0).equals(r.get("status"))));

		// On the incoming request the same action accepts it. The users become friends, the
		// request's status becomes 1, the asker's friends notice reads 1, and the newest feed
		// (type 5) names the asker.
		row(list, 0).findViewById(R.id.other_action).performClick();
		assertTrue(AppTest.runUntil(() -> "已发送请求".equals(text(row(list, 0), R.id.other_action)), 10000));
		assertTrue(server().friends.get(me.getUserId()).contains(asking));
		assertEquals(1, request.get("status"));
		assertEquals(Integer.valueOf(1), server().notices.get(asking).get("friends"));
		Map<String, Object> feed = server().feeds.get(server().feeds.size() - 1);
		assertEquals(5, feed.get("feedType"));
		assertEquals(asking, feed.get("targetId"));
		list.performItemClick(null, 1, 0);
		// The recommended user's profile opens in mode 1.
		opensProfile(newFriends, far, 1);
	}
}
