/*
 * Drives the home screen, settings, about, privacy and push handling through Robolectric against
 * the shared StubServer.started. Each test signs in a fresh user, seeds the server where needed,
 * builds an activity and taps views by id. It then runs the main looper with AppTest.runUntil
 * until the stub's replies have landed. Robolectric does not launch activities started by a tap,
 * so tests read the intent from the shadow or take the next screen with AppTest.next. Results are
 * handed back by hand with receiveResult.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.evrovex.we_linked.activity.AboutActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.LauncherActivity;
import com.evrovex.we_linked.activity.PrivacyActivity;
import com.evrovex.we_linked.activity.UserSettingsActivity;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.dialog.UpdateVersions;
import com.evrovex.we_linked.fragment.DynamicFragment;
import com.evrovex.we_linked.fragment.InfoFragment;
import com.evrovex.we_linked.fragment.JobsFragment;
import com.evrovex.we_linked.fragment.SelfProfileFragment;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.NotificationEngine;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/** The home screen, settings, about and the update, phone privacy, sign-out and push messages. */
@RunWith(AppTestRunner.class)
public class HomeTest {

	/**
	 * Signs in under that name and takes HomeActivity through setup() to the resumed state; the
	 * controller is returned so a caller can pause and resume it later.
	 */
	private static ActivityController<HomeActivity> home(String name) {
		AppTest.signIn(name, "微链科技");
		return Robolectric.buildActivity(HomeActivity.class).setup();
	}

	/** Opens settings as the own profile's settings button does; answers the request. */
	private static Intent openSettings(HomeActivity home) throws Exception {
		// The settings button belongs to the own-profile tab, so that tab is selected first.
		home.findViewById(R.id.self).performClick();
		// The result of runUntil is ignored here, so a timeout after 5000 ms does not fail at this
		// line; it shows up only in later assertions.
		AppTest.runUntil(() -> AppTest.pending() == 0, 5000); // the profile has loaded
		home.findViewById(R.id.operBtn).performClick();
		// Peeking leaves the intent queued, so AppTest.next can still take it, and the sign-out
		// test can pass the same intent to receiveResult.
		return shadowOf(home).peekNextStartedActivity();
	}

	@Test
	public void tabsSwitchFragmentsAndBadgesShowTheServersCounts() throws Exception {
		// One feed, one message and one pending friend request (status 0) are seeded before
		// HomeActivity is built, so its first load already sees them.
		UserInfo me = AppTest.signIn("home-badges", "微链科技");
		Map<String, Object> friend = StubServer.started.addUser("wb-home-friend", "王芳", "微链科技", "0101", "44001");
		String friendId = (String) friend.get("userId");
		StubServer.started.befriend(me.getUserId(), friendId);
		StubServer.started.addFeed(friend, 1, "新动态", null, null);
		StubServer.started.addMessage(friendId, me.getUserId(), 1, "你好");
		Map<String, Object> request = new HashMap<String, Object>();
		request.put("fromUserId", friendId);
		request.put("toUserId", me.getUserId());
		request.put("status", 0);
		StubServer.started.friendRequests.add(request);

		ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
		final HomeActivity home = c.get();
		final TextView feeds = (TextView) home.findViewById(R.id.dynamic_notice_num);
		final TextView self = (TextView) home.findViewById(R.id.self_notice_num);
		// The profile badge turns visible only after the counts arrive, so it is what the test
		// waits on.
		assertTrue(AppTest.runUntil(() -> self.getVisibility() == View.VISIBLE, 10000));
		assertEquals("1", feeds.getText().toString());
		// The profile badge adds the unread message to the pending request: 1 + 1 = 2.
		assertEquals("2", self.getText().toString());

		// The conns tab is checked only as a plain Fragment, so any fragment type passes for it.
		// Fragments are looked up by tag "home_tab_" plus their index in this array.
		int[] tabs = { R.id.conns, R.id.jobs, R.id.info, R.id.dynamic, R.id.self };
		Class<?>[] shown = { Fragment.class, JobsFragment.class, InfoFragment.class, DynamicFragment.class, SelfProfileFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			home.findViewById(tabs[i]).performClick();
			for (int j = 0; j < tabs.length; j++) {
				Fragment f = home.getSupportFragmentManager().findFragmentByTag("home_tab_" + j);
				// After each tap exactly one tab's fragment is visible; the others are either not
				// yet added or hidden.
				assertEquals(i == j, f != null && f.isVisible());
				if (i == j)
					assertTrue(shown[i].isInstance(f));
			}
		}

		// The counts are changed while paused so that resume() redraws the badges from the global
		// notifier.
		c.pause();
		MainApplication.getInstance().getmGlobalNotifi().setMsg(0); // as the messages screen does
		MainApplication.getInstance().getmGlobalNotifi().setFeeds(0);
		c.resume();
		// With messages cleared, only the friend request is left: 2 - 1 = 1. A feed count of zero
		// hides its badge instead of showing "0".
		assertEquals("1", self.getText().toString());
		assertEquals(View.GONE, feeds.getVisibility());
	}

	@Test
	public void settingsOpenAboutAndPhonePrivacy() throws Exception {
		HomeActivity home = home("home-settings").get();
		openSettings(home);
		UserSettingsActivity settings = AppTest.next(home);
		settings.findViewById(R.id.aboutapp).performClick();
		// getNextStartedActivity takes the intent off the queue, so the next check sees only what
		// the privacy row started.
		assertEquals(AboutActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		settings.findViewById(R.id.privacy).performClick();
		assertEquals(PrivacyActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aboutShowsTheVersionAndDownloadsANewerOne() throws Exception {
		AppTest.signIn("home-update", "微链科技");
		final AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals("1.0", ((TextView) about.findViewById(R.id.version)).getText().toString());
		about.findViewById(R.id.update_btn).performClick();
		// The check for a new version is asynchronous. The wait is for a dialog that has an ok
		// button, which is the notice dialog and not some other dialog.
		assertTrue(AppTest.runUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null, 10000));
		Dialog notice = ShadowDialog.getLatestDialog();
		assertEquals("新版本: V1.1\n修复已知问题，优化职位推荐", ((TextView) notice.findViewById(R.id.title_tv)).getText().toString());

		notice.findViewById(R.id.ok).performClick();
		// Tapping ok replaces the notice, so the newest dialog is now the UpdateVersions progress
		// dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof UpdateVersions);
		// The install intent comes only after the download ends, so waiting for it also lets the
		// progress texts reach their final values.
		assertTrue(AppTest.runUntil(() -> shadowOf(about).peekNextStartedActivity() != null, 10000));
		// 5000 bytes is 4 KB with 904 bytes left over, and 904 × 10 / 1024 truncates to 8, which
		// gives "4.8KB".
		assertEquals("总大小:4.8KB", ((TextView) progress.findViewById(R.id.load_totale)).getText().toString());
		assertEquals("进度：100/100", ((TextView) progress.findViewById(R.id.load_progress)).getText().toString());
		Intent install = shadowOf(about).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file on disk holds all 5000 bytes.
		assertEquals(5000, new File(install.getData().getPath()).length());
	}

	@Test
	public void aboutSaysSoWhenNoVersionIsNewer() throws Exception {
		AppTest.signIn("home-no-update", "微链科技");
		Context app = RuntimeEnvironment.getApplication();
		// Raising the installed versionCode to 2 means the version offered by the stub is no
		// longer newer, so the check ends in a toast instead of a dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
		about.findViewById(R.id.update_btn).performClick();
		assertTrue(AppTest.runUntil(() -> "没有可更新的版本".equals(ShadowToast.getTextOfLatestToast()), 10000));
	}

	@Test
	public void phonePrivacyIsKeptAndSentToTheServer() throws Exception {
		UserInfo me = AppTest.signIn("home-privacy", "微链科技");
		final PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.invisible_img).getVisibility());
		privacy.findViewById(R.id.visible_block).performClick();
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.visible_img).getVisibility());
		// The choice is written to preferences at once, before the server answers.
		assertEquals(0, privacy.getSharedPreferences("we_link_sp", Context.MODE_PRIVATE).getInt("privacy_phone", 1));
		assertTrue(AppTest.runUntil(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals("0", StubServer.started.users.get(me.getUserId()).get("phoneStatus"));

		// A new screen reads the kept value, which shows the choice survives the activity.
		PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		assertEquals(View.VISIBLE, again.findViewById(R.id.visible_img).getVisibility());
		again.findViewById(R.id.invisible_block).performClick();
		assertTrue(AppTest.runUntil(() -> "1".equals(StubServer.started.users.get(me.getUserId()).get("phoneStatus")), 10000));
		// Draining outstanding requests keeps this test's traffic from reaching the next test.
		assertTrue(AppTest.runUntil(() -> AppTest.pending() == 0, 10000));
	}

	@Test
	public void phonePrivacyGoesBackAndSaysSoWhenTheServerIsDown() throws Exception {
		AppTest.signIn("home-privacy-down", "微链科技");
		PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
		// While the stub fails that path, the tap is made and the looper runs until no request is
		// pending. The screen then reverts both the shown choice and the stored value to 1.
		AppTest.whileFailing(StubServer.started.down, "/user/update-user-info",
				() -> privacy.findViewById(R.id.visible_block).performClick(), () -> AppTest.pending() == 0);
		assertEquals(View.VISIBLE, privacy.findViewById(R.id.invisible_img).getVisibility());
		assertEquals(1, privacy.getSharedPreferences("we_link_sp", Context.MODE_PRIVATE).getInt("privacy_phone", 0));
		assertEquals(privacy.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void signOutClearsTheAccountAndClosesHome() throws Exception {
		HomeActivity home = home("home-signout").get();
		Intent started = openSettings(home);
		UserSettingsActivity settings = AppTest.next(home);
		settings.findViewById(R.id.exit_app).performClick();
		// Sign-out finishes settings with a result, and Robolectric does not deliver it. The test
		// passes it to home itself, and home then finishes and the account is cleared.
		assertTrue(settings.isFinishing());
		shadowOf(home).receiveResult(started, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
		assertTrue(home.isFinishing());
		assertNull(WeLinkedAccountManager.getInstace().getAccount());
	}

	@Test
	public void pushMessageIsShownAndATapOpensTheSplash() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The broadcast is limited to the app's package so the app's own receiver gets it. The
		// JSON carries the title, msg and name fields that the notification is built from.
		app.sendBroadcast(new Intent("com.baidu.android.pushservice.action.MESSAGE").setPackage(app.getPackageName())
				.putExtra("message_string", "{\"title\":\"发来一条消息\",\"msg\":\"明天见\",\"name\":\"王芳\"}"));
		// The receiver runs on the main looper, so idling delivers the broadcast before the
		// notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(NotificationEngine.NOTIFICATION_ID);
		// The title joins the name and the pushed title with a comma. The pushed msg becomes both
		// the text and the ticker.
		assertEquals("王芳,发来一条消息", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals("明天见", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)));
		assertEquals("明天见", String.valueOf(n.tickerText));
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
	}

	@Test
	public void sizeTextHasOneTruncatedDecimalFromTheRemainder() {
		// Each unit step divides by 1024 and keeps one truncated decimal from the remainder.
		// 5500000 is 5 MB with 257120 left over, and 257120 × 10 / 1048576 truncates to 2, giving
		// "5.2MB". 2147483647 leaves 1073741823 over 1 G, and its tenth truncates to 9, so the
		// result is "1.9G" rather than a rounded "2.0G".
		assertEquals("1000B", UpdateVersions.getTotal(1000));
		assertEquals("1.0KB", UpdateVersions.getTotal(1024));
		assertEquals("5.2MB", UpdateVersions.getTotal(5500000));
		assertEquals("1.9G", UpdateVersions.getTotal(2147483647L));
	}
}
