/*
 * Drives the conversation list and the one-to-one chat end to end under Robolectric against the
 * in-process StubServer. Each test signs in, seeds users and messages straight into
 * StubServer.started with back-dated createTime values, builds the screens, and waits with
 * AppTest.runUntil for their asynchronous loads before asserting on rendered rows. Private helpers
 * cover three jobs: seeding (user, msg, text, card), navigation (messages, open, chatFromProfile,
 * menu, back) and view inspection (rows, row, shown, text). Row indexes in assertions are data
 * positions, with list headers already subtracted.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evrovex.we_linked.activity.ContactRecordActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.InRecommendJobInfoActivity;
import com.evrovex.we_linked.activity.JobDetailsActivity;
import com.evrovex.we_linked.activity.MessageActivity;
import com.evrovex.we_linked.activity.RecommendJobActivity;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;

/** Conversations (MessageActivity) and the chat with one user (ContactRecordActivity). */
@RunWith(AppTestRunner.class)
public class MessagesTest {

	@Test
	public void conversationsFromTheOwnProfileOpenDeleteAndClearTheHomeCount() throws Exception {
		UserInfo me = AppTest.signIn("会话甲", "甲公司");
		String b = user("王强"), c = user("李梅");
		// Seeded 30, 20 and 10 minutes ago, so 李梅's message is newest and her conversation sorts
		// first. 王强's conversation shows his later line "在吗" with two unread, and the home badge
		// totals all three.
		msg(b, me.getUserId(), 1, text("你好"), 30);
		msg(b, me.getUserId(), 1, text("在吗"), 20);
		msg(c, me.getUserId(), 1, text("周五面试"), 10);
		ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup().visible();
		final TextView count = (TextView) home.get().findViewById(R.id.self_notice_num);
		assertTrue(AppTest.runUntil(() -> "3".equals(count.getText().toString()), 5000));
		home.get().findViewById(R.id.self).performClick();
		ListView profile = (ListView) home.get().findViewById(R.id.profile_list);
		// Position 1 of the profile list is the row that opens the conversation list, which
		// AppTest.next then picks up as the started MessageActivity.
		profile.performItemClick(profile.getChildAt(1), 1, 0);
		MessageActivity messages = AppTest.next(home.get());
		// Home is paused and stopped here so the restart at the end makes it read the unread count
		// again.
		home.pause().stop();
		final ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 2, 5000));
		assertConversation(row(list, 0), "李梅", "周五面试", "1");
		assertConversation(row(list, 1), "王强", "在吗", "2");
		// Loading the list leaves every message addressed to me with status 1 on the stub server,
		// even though the row badges above still show their counts.
		for (Map<String, Object> m : StubServer.started.messages)
			if (me.getUserId().equals(m.get("toUserId")))
				assertEquals(1, m.get("status"));

		// x_listview has a header at position 0, so position 2 is data row 1, 王强's conversation,
		// the same offset that open() applies.
		list.performItemClick(list.getChildAt(2), 2, 0);
		ContactRecordActivity chat = AppTest.next(messages);
		assertEquals("王强", text(chat, R.id.bar_title));
		ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		assertTrue(AppTest.runUntil(() -> rows(history) == 2, 5000));
		assertEquals("你好", text(row(history, 0), R.id.recived_text_id));
		assertEquals("在吗", text(row(history, 1), R.id.recived_text_id));
		// Back on the list, opening the chat has hidden 王强's badge while his last message stays
		// shown.
		assertConversation(row(list, 1), "王强", "在吗", null);
		back(chat);

		menu(list, 1, 1); // 删除
		// Both seeded messages from 王强 must carry my id in deletedBy; the stub marks them rather
		// than removing them.
		assertTrue(AppTest.runUntil(() -> deletedBy(me, b) == 2, 5000));
		assertEquals(1, rows(list));
		assertConversation(row(list, 0), "李梅", "周五面试", "1");
		menu(list, 0, 2); // 删除所有
		assertTrue(AppTest.runUntil(() -> deletedBy(me, c) == 1, 5000));
		assertEquals(0, rows(list));

		// After restart no unread message remains, so the home badge is hidden instead of showing
		// 0.
		home.restart().resume();
		assertEquals(View.GONE, count.getVisibility());
	}

	@Test
	public void chatWithAFriendGetsNewMessagesByPollingAndSends() throws Exception {
		UserInfo me = AppTest.signIn("聊天甲", "甲公司");
		String f = user("赵敏");
		StubServer.started.befriend(me.getUserId(), f);
		ContactRecordActivity chat = chatFromProfile(f);
		assertEquals("赵敏", text(chat, R.id.bar_title));
		assertEquals(View.GONE, chat.findViewById(R.id.alert_layout).getVisibility());
		final ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);

		// Seeded after the chat is open with createTime of now. Advancing the main looper 10
		// seconds lets the chat's periodic fetch bring it in.
		msg(f, me.getUserId(), 1, text("晚上一起吃饭?"), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(AppTest.runUntil(() -> rows(history) == 1, 5000));
		assertEquals("晚上一起吃饭?", text(row(history, 0), R.id.recived_text_id));

		send(chat, "好的");
		// Waiting on both conditions matters: the row appears at once while sending, and the
		// loading spinner hides only when the stub's reply has been handled.
		assertTrue(AppTest.runUntil(() -> rows(history) == 2 && !shown(row(history, 1), R.id.send_status_loading), 5000));
		View sent = row(history, 1);
		assertEquals("好的", text(sent, R.id.send_text_id));
		assertTrue(shown(sent, R.id.send_layout));
		assertFalse(shown(sent, R.id.send_status_id));
		// The stored content is the same JSON wrapper that text(String) builds, so the sent text
		// arrives wrapped exactly as seeded messages are.
		Map<String, Object> stored = last();
		assertEquals(me.getUserId(), stored.get("fromUserId"));
		assertEquals(f, stored.get("toUserId"));
		assertEquals(text("好的"), stored.get("content"));
		back(chat);
	}

	@Test
	public void chatWithSomeoneNotAFriendOffersTheOverlayWhoseRequestMakesFriends() throws Exception {
		UserInfo me = AppTest.signIn("陌生甲", "甲公司");
		String n = user("孙丽"), x = user("周杰");
		msg(me.getUserId(), x, 1, text("我想加你为好友"), 20);
		msg(n, me.getUserId(), 1, text("孙丽想加你为好友"), 10);
		MessageActivity messages = messages();
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 2, 5000));

		ContactRecordActivity asked = open(messages, 0);
		assertTrue(AppTest.runUntil(() -> asked.findViewById(R.id.alert_layout).getVisibility() == View.VISIBLE, 5000));
		assertEquals("孙丽", text(asked, R.id.user_name_alert));
		asked.findViewById(R.id.add_friend).performClick();
		assertTrue(AppTest.runUntil(() -> asked.findViewById(R.id.alert_layout).getVisibility() == View.GONE, 5000));
		assertEquals("申请已经发送", ShadowToast.getTextOfLatestToast());
		// Accepting from the overlay records 孙丽 in my friend set on the stub, not only a pending
		// request.
		assertTrue(StubServer.started.friends.get(me.getUserId()).contains(n));
		back(asked);

		ContactRecordActivity mine = open(messages, 1);
		assertTrue(AppTest.runUntil(() -> !mine.findViewById(R.id.add_friend).isEnabled(), 5000));
		assertEquals("申请已发送", text(mine, R.id.add_friend));
		back(mine);
	}

	@Test
	public void jobAndReferralCardsOpenTheirScreens() throws Exception {
		UserInfo me = AppTest.signIn("卡片甲", "甲公司");
		// All three cards come from the same sender, so they collapse into one conversation. The
		// newest card (1 minute ago) supplies the row text, and the unread count is 3.
		msg("10000", me.getUserId(), 3, card("有人求内推", "j3"), 3);
		msg("10000", me.getUserId(), 4, card("好友推荐了职位", "j4"), 2);
		msg("10000", me.getUserId(), 5, card("职位适合你的好友", "j5"), 1);
		MessageActivity messages = messages();
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 1, 5000));
		assertConversation(row(list, 0), "微链小秘书", "职位适合你的好友", "3");
		ContactRecordActivity chat = open(messages, 0);
		ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		assertTrue(AppTest.runUntil(() -> rows(history) == 3, 5000));
		assertEquals(View.GONE, chat.findViewById(R.id.alert_layout).getVisibility());
		// Indexed by history row, which runs oldest first: type 3, then type 4, then type 5. For
		// example, i = 1 is the type 4 card, expected at child 2, opening JobDetailsActivity with
		// jobId "j4".
		Class<?>[] screens = { InRecommendJobInfoActivity.class, JobDetailsActivity.class, RecommendJobActivity.class };
		int[] cards = { 0, 2, 1 }; // MessageOtherContentView's children: type 3, type 5, type 4
		for (int i = 0; i < 3; i++) {
			ViewGroup content = (ViewGroup) row(history, i).findViewById(R.id.recived_other_content);
			assertEquals(View.VISIBLE, content.getChildAt(cards[i]).getVisibility());
			content.getChildAt(cards[i]).performClick();
			Intent opened = shadowOf(chat).getNextStartedActivity();
			assertEquals(screens[i].getName(), opened.getComponent().getClassName());
			assertEquals("j" + (i + 3), opened.getStringExtra("jobId"));
		}
		// A card row still shows the card's text field in the ordinary received text view.
		assertEquals("有人求内推", text(row(history, 0), R.id.recived_text_id));
		back(chat);
	}

	@Test
	public void conversationsKeepTheNewestMessagePerPersonBothWaysAndOpeningByMenuClearsOnlyTheBadge() throws Exception {
		UserInfo me = AppTest.signIn("分组甲", "甲公司");
		String b = user("钱多");
		// My outgoing message is older than the reply, so the row shows "早". The badge counts only
		// the one incoming message, and the separate sender "10000" forms its own conversation.
		msg(me.getUserId(), b, 1, text("早上好"), 30);
		msg(b, me.getUserId(), 1, text("早"), 20);
		msg("10000", me.getUserId(), 2, text("欢迎加入微链"), 40);
		MessageActivity messages = messages();
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 2, 5000));
		assertConversation(row(list, 0), "钱多", "早", "1");
		assertConversation(row(list, 1), "微链小秘书", "欢迎加入微链", "1");

		// Choosing open from the long-press menu clears the badge and starts the chat just like a
		// tap.
		menu(list, 0, 0); // 打开
		assertConversation(row(list, 0), "钱多", "早", null);
		ContactRecordActivity chat = AppTest.next(messages);
		ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		assertTrue(AppTest.runUntil(() -> rows(history) == 2, 5000));
		View mine = row(history, 0);
		assertEquals("早上好", text(mine, R.id.send_text_id));
		// Messages loaded from history show neither spinner nor resend icon, because they count as
		// already delivered.
		assertFalse(shown(mine, R.id.send_status_loading));
		assertFalse(shown(mine, R.id.send_status_id));
		back(chat);
	}

	@Test
	public void chatDrawsATimeLineAfterMoreThanTwoMinutesAndSystemMessagesAsLines() throws Exception {
		UserInfo me = AppTest.signIn("时间甲", "甲公司");
		String f = user("吴昊");
		// Gaps are 1, 3 and 3 minutes. Row 1 (1 minute after row 0) gets no time line. Row 3 gets
		// one, and row 2, a type 2 message, uses the time line view for its text instead of a
		// bubble.
		msg(f, me.getUserId(), 1, text("一"), 10);
		msg(f, me.getUserId(), 1, text("二"), 9);
		msg(f, me.getUserId(), 2, text("吴昊已成为你的好友"), 6);
		msg(f, me.getUserId(), 1, text("三"), 3);
		MessageActivity messages = messages();
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 1, 5000));
		ContactRecordActivity chat = open(messages, 0);
		ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		assertTrue(AppTest.runUntil(() -> rows(history) == 4, 5000));
		assertTrue(shown(row(history, 0), R.id.time_flag_id));
		assertFalse(shown(row(history, 1), R.id.time_flag_id));
		View system = row(history, 2);
		assertEquals("吴昊已成为你的好友", text(system, R.id.time_flag_id));
		assertFalse(shown(system, R.id.send_layout) || shown(system, R.id.received_layout));
		assertTrue(shown(row(history, 3), R.id.time_flag_id));
		// The time line reads year-month-day hour:minute, with month, day and hour not
		// zero-padded.
		assertTrue(text(row(history, 3), R.id.time_flag_id).matches("\\d{4}-\\d+-\\d+ \\d+:\\d\\d"));
		back(chat);
	}

	@Test
	public void failedSendShowsTheResendIconAndResendingDelivers() throws Exception {
		UserInfo me = AppTest.signIn("重发甲", "甲公司");
		String f = user("郑爽");
		StubServer.started.befriend(me.getUserId(), f);
		ContactRecordActivity chat = chatFromProfile(f);
		final ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		Map<String, Object> account = StubServer.started.users.get(me.getUserId());
		// put returns the valid token, kept for restoring later. Swapping in another value makes
		// the stub answer the send as not signed in.
		Object token = account.put("token", "expired");
		int before = StubServer.started.messages.size();

		send(chat, "明天见");
		assertTrue(AppTest.runUntil(() -> shown(row(history, 0), R.id.send_status_id), 5000));
		assertFalse(shown(row(history, 0), R.id.send_status_loading));
		assertEquals("用户未登录", ShadowToast.getTextOfLatestToast());
		// The failed send stores nothing, so the message count is unchanged.
		assertEquals(before, StubServer.started.messages.size());

		account.put("token", token);
		row(history, 0).findViewById(R.id.send_status_id).performClick();
		// Tapping the resend icon switches the row to its spinner synchronously, before any reply.
		assertTrue(shown(row(history, 0), R.id.send_status_loading));
		assertTrue(AppTest.runUntil(() -> last().get("content").equals(text("明天见")), 5000));
		assertTrue(AppTest.runUntil(() -> !shown(row(history, 0), R.id.send_status_id)
				&& !shown(row(history, 0), R.id.send_status_loading), 5000));
		// Resending reuses the failed row rather than appending a second one.
		assertEquals(1, rows(history));
		back(chat);
	}

	@Test
	public void aChatRecreatedOrDestroyedByTheSystemEndsItsPollingThread() throws Exception {
		AppTest.signIn("销毁甲", "甲公司");
		// A Gson round trip turns the stub's user map into the UserInfo extra the chat expects.
		UserInfo friend = new Gson().fromJson(new Gson().toJson(StubServer.started.users.get(user("冯雪"))), UserInfo.class);
		int before = pollers();
		ActivityController<ContactRecordActivity> chat = Robolectric.buildActivity(ContactRecordActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactRecordActivity.class).putExtra("friend", friend)).setup();
		assertEquals(before + 1, pollers());
		chat.recreate();
		// Recreation stops the old instance's poller and starts a new one. The net count is
		// unchanged, but the old thread exits asynchronously, hence the wait.
		assertTrue(AppTest.runUntil(() -> pollers() == before + 1, 5000));
		chat.pause().stop().destroy();
		assertTrue(AppTest.runUntil(() -> pollers() == before, 5000));
	}

	@Test
	public void aSentMessageRowStillDrawsWithNoAccountSignedIn() throws Exception {
		UserInfo me = AppTest.signIn("登出甲", "甲公司");
		msg(me.getUserId(), user("陈晨"), 1, text("回头聊"), 5);
		MessageActivity messages = messages();
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		assertTrue(AppTest.runUntil(() -> rows(list) == 1, 5000));
		ContactRecordActivity chat = open(messages, 0);
		ListView history = (ListView) chat.findViewById(R.id.contact_communication_list);
		assertTrue(AppTest.runUntil(() -> rows(history) == 1, 5000));
		back(chat);
		// Both the account removal and the null add happen after leaving the chat, so the sent row
		// is rendered below with no account at all.
		WeLinkedAccountManager.getInstace().delAccount(); // as the settings' sign-out leaves it
		WeLinkedAccountManager.getInstace().addAccount(null);
		// row() inflates a fresh view from the adapter, so this rendering runs under the
		// signed-out state rather than reusing the earlier row.
		View sent = row(history, 0);
		assertTrue(shown(sent, R.id.send_layout));
		assertEquals("回头聊", text(sent, R.id.send_text_id));
	}

	/** Live polling threads of chat screens. */
	private static int pollers() {
		// Thread.getAllStackTraces takes a snapshot of current threads, and each chat's poller is
		// recognised by the thread name "ParserHandler".
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.isAlive() && "ParserHandler".equals(t.getName()))
				n++;
		return n;
	}

	private static String user(String name) {
		// addUser returns the stored user map. Every seeded user gets the same company and fixed
		// extra fields, and only the generated userId is kept.
		return (String) StubServer.started.addUser("wb" + name, name, "乙公司", "0101", "44001").get("userId");
	}

	private static Map<String, Object> msg(String from, String to, int type, String content, int minutesAgo) {
		Map<String, Object> m = StubServer.started.addMessage(from, to, type, content);
		// Overwrites the stub's timestamp. With minutesAgo = 30 the message dates 1,800,000 ms
		// before now, and the long literal keeps the product in long arithmetic.
		m.put("createTime", System.currentTimeMillis() - minutesAgo * 60000L);
		return m;
	}

	private static Map<String, Object> last() {
		// Relies on addMessage and sends appending to the end of the list, so the last element is
		// the newest stored message.
		return StubServer.started.messages.get(StubServer.started.messages.size() - 1);
	}

	private static String text(String t) {
		// The content string is inserted unescaped, so callers pass plain text only.
		return "{\"text\":\"" + t + "\"}";
	}

	private static String card(String t, String jobId) {
		// identity carries the job id that the card's click passes on as the "jobId" extra.
		return "{\"text\":\"" + t + "\",\"jobTitle\":\"Android开发\",\"companys\":\"丙公司\",\"identity\":\"" + jobId + "\"}";
	}

	private static int deletedBy(UserInfo me, String other) {
		int n = 0;
		for (Map<String, Object> m : StubServer.started.messages)
			if (Arrays.asList(m.get("fromUserId"), m.get("toUserId")).containsAll(Arrays.asList(me.getUserId(), other))
					&& m.get("deletedBy") != null && ((Collection<?>) m.get("deletedBy")).contains(me.getUserId()))
				n++;
		return n;
	}

	/** The conversation list as the own profile's messages row opens it. */
	private static MessageActivity messages() {
		// Built directly with an explicit Intent, without going through the home screen.
		return Robolectric.buildActivity(MessageActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().visible().get();
	}

	/** Taps a conversation, which opens its chat. */
	private static ContactRecordActivity open(MessageActivity messages, int i) throws Exception {
		ListView list = (ListView) messages.findViewById(R.id.x_listview);
		// Adds 1 for the list header at position 0, so i counts conversations from the first data
		// row.
		list.performItemClick(list.getChildAt(i + 1), i + 1, 0);
		return AppTest.next(messages);
	}

	/** The chat as a friend's profile opens it straight after sign-in, once the home screen has loaded. */
	private static ContactRecordActivity chatFromProfile(String friendId) throws Exception {
		UserInfo friend = new Gson().fromJson(new Gson().toJson(StubServer.started.users.get(friendId)), UserInfo.class);
		HomeActivity home = AppTest.home();
		ContactRecordActivity.startContactRecordFriendActivity(home, friend);
		ContactRecordActivity chat = AppTest.next(home);
		// The condition is never true, so this simply runs queued work for 200 ms and lets the
		// chat finish its first load; the result is ignored.
		AppTest.runUntil(() -> false, 200);
		return chat;
	}

	private static void send(ContactRecordActivity chat, String text) {
		((EditText) chat.findViewById(R.id.send_edit)).setText(text);
		chat.findViewById(R.id.sendButton).performClick();
		// Idling the main looper runs the UI updates the send button posts, so the new row exists
		// on return.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Leaves the chat by its back button, which ends its polling. */
	private static void back(ContactRecordActivity chat) {
		chat.findViewById(R.id.backButton).performClick();
	}

	/** Long-presses a conversation and picks a menu item: 0 open, 1 delete, 2 delete all. */
	private static void menu(ListView list, int i, int item) {
		// getChildAt counts on-screen children, so the data index is shifted by header views and
		// by the first visible position.
		list.getChildAt(i + list.getHeaderViewsCount() - list.getFirstVisiblePosition()).performLongClick();
		// The long press shows an AlertDialog list, and clicking an item index selects that
		// action.
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertConversation(View row, String name, String content, String unread) {
		assertEquals(name, text(row, R.id.user_name));
		assertEquals(content, text(row, R.id.message_cotent));
		// A null unread means the badge must be hidden; otherwise it must be visible with exactly
		// that text.
		assertEquals(unread != null, shown(row, R.id.message_item_unread));
		if (unread != null)
			assertEquals(unread, text(row, R.id.message_item_unread));
	}

	private static int rows(ListView list) {
		// The adapter wraps headers and footers, so both are subtracted to leave only conversation
		// or message rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static View row(ListView list, int i) {
		// Passing a null convertView inflates a new row bound to current adapter data, regardless
		// of what is on screen.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	private static boolean shown(View v, int id) {
		return v.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		// Searches the whole window, so ids in the title bar and content are both found.
		return text(a.getWindow().getDecorView(), id);
	}
}
