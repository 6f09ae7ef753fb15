/*
 * Shared helpers for the app's Robolectric tests. runUntil drives everything asynchronous: it
 * drains the main looper, where Volley delivers its answers, and polls a condition against a
 * wall-clock deadline. whileFailing, pending, home and next build on it to fail one server path,
 * count unanswered requests, wait for the home screen, and follow started screens. signIn creates
 * the user on StubServer and registers it with the account manager, so it must run before any
 * screen that reads the account is built. Provider is a do-nothing base that tests override to
 * stand in a system content provider.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.data.UserInfo;
import com.evrovex.we_linked.mode.RequestManager;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** What the app's tests share: running the main looper while the network answers, and following started screens. */
public final class AppTest {
	private AppTest() {
	}

	/** Runs the main looper until done says so (Volley delivers there), bounded in time. */
	public static boolean runUntil(Callable<Boolean> done, long timeoutMs) throws Exception {
		// The deadline uses real time, because Volley's network threads run for real; the 10 ms
		// sleep gives them that time to answer.
		long deadline = System.currentTimeMillis() + timeoutMs;
		while (System.currentTimeMillis() < deadline) {
			// idle() runs every task already queued on the main looper, so a response posted there
			// is handled before done is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return true;
			Thread.sleep(10);
		}
		// A last check after the deadline counts a condition that became true during the final
		// sleep. On timeout this returns false rather than throwing, and the caller decides
		// whether to assert.
		return done.call();
	}

	/** What a test does, as a lambda that may throw. */
	public interface Step {
		void run() throws Exception;
	}

	/**
	 * Does step while the server fails uri (failure is StubServer's down or refusing), until handled says the app
	 * took the failure in; the server answers uri again afterwards, whatever happened.
	 */
	public static void whileFailing(Set<String> failure, String uri, Step step, Callable<Boolean> handled) throws Exception {
		// The set is the one StubServer reads, so the path fails from the very first request the
		// step sends.
		failure.add(uri);
		try {
			step.run();
			// The assertion message is the latest toast, so a timeout shows what the app told the
			// user instead.
			assertTrue(ShadowToast.getTextOfLatestToast(), runUntil(handled, 10000));
		} finally {
			// This runs even when the assertion throws, so the next test always finds the path
			// working.
			failure.remove(uri);
		}
	}

	/** A photo in the app's cache folder, as the camera or the gallery would hand one over. */
	public static File jpeg(String name, int width, int height) throws Exception {
		// The name is used as given inside the cache folder, so a second call with the same name
		// overwrites the file.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF3366CC);
		FileOutputStream out = new FileOutputStream(f);
		// The JPEG keeps width × height pixels; tests later check the decoded width, for example
		// 800.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f;
	}

	/** Requests of the app's queue not yet answered on the main thread. */
	public static int pending() {
		// A one-element array, because the anonymous filter cannot assign a local variable it
		// captures.
		final int[] n = { 0 };
		// cancelAll calls the filter once for every request the queue still holds. Returning false
		// cancels none, so the number of calls is the count.
		RequestManager.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			public boolean apply(Request<?> request) {
				n[0]++;
				return false;
			}
		});
		return n[0];
	}

	/** The home screen as sign-in opens it, once its requests are answered (counts, the friends list stored). */
	public static HomeActivity home() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The wait's result is ignored, so a screen whose requests never finish is still returned
		// after ten seconds.
		runUntil(() -> pending() == 0, 10000);
		return home;
	}

	/** Opens the screen that "from" started last, as the system would. */
	@SuppressWarnings("unchecked")
	public static <A extends Activity> A next(Activity from) throws Exception {
		// This removes the intent from Robolectric's record of started screens, so each started
		// screen can be followed once.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null)
			throw new AssertionError(from.getClass().getSimpleName() + " started no screen");
		// The class comes from the intent's component. An intent without one, such as an SMS
		// intent, cannot be followed here.
		Class<A> cls = (Class<A>) Class.forName(intent.getComponent().getClassName());
		// The intent is passed on, so the new screen reads the same extras the app put in.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** A user signed up on the server and signed in on the app, as sign-in and the basic-info form leave them. */
	public static UserInfo signIn(String name, String company) {
		Map<String, Object> user = StubServer.started.addUser("wb" + name, name, company, "0101", "44001");
		// A JSON round trip turns the server's map into a UserInfo by matching field names.
		UserInfo account = new Gson().fromJson(new Gson().toJson(user), UserInfo.class);
		// Stored as the current account, so screens built afterwards act as this user.
		WeLinkedAccountManager.getInstace().addAccount(account);
		return account;
	}

	/** A system content provider as a test stands it in: what it answers is the test's, writes change nothing. */
	public static class Provider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns no rows; tests override query to supply their own.
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
