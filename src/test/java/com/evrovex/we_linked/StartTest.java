/*
 * Checks the app's start under Robolectric: the application object and its code database, the
 * splash screen's choice between the guide and login, and the guide's pager. The launcher's choice
 * depends on the first_start value in the we_link_sp preferences, which markStartedBefore writes.
 * The delayed open of login is driven by advancing the main looper's clock.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evrovex.we_linked.activity.GuideActivity;
import com.evrovex.we_linked.activity.LauncherActivity;
import com.evrovex.we_linked.activity.WBLoginActivity;
import com.evrovex.we_linked.data.DBBaseBean;
import com.evrovex.we_linked.utils.ReadLoaclDbFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** The app's start: the application, the splash and the first-run guide. */
@RunWith(AppTestRunner.class)
public class StartTest {

	@Test
	public void applicationSetsUpTheCodeDatabase() {
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof MainApplication);
		// Code 00000 gives the provinces. The first province's code then gives its cities, and a
		// city's full name must begin with the province's name.
		List<DBBaseBean> provinces = ReadLoaclDbFile.getBaseData(app, ReadLoaclDbFile.CITY_CODE, "00000");
		assertFalse(provinces.isEmpty());
		String cityCode = ReadLoaclDbFile.getBaseData(app, ReadLoaclDbFile.CITY_CODE, provinces.get(0).getCode()).get(0).getCode();
		assertTrue(ReadLoaclDbFile.getFullName(app, ReadLoaclDbFile.CITY_CODE, cityCode, "fullName").startsWith(provinces.get(0).getName()));
	}

	@Test
	public void firstStartOpensTheGuide() {
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void laterStartOpensLoginAfterTheDelayOrAtOnceOnATapOnlyOnce() {
		markStartedBefore();
		LauncherActivity splash = Robolectric.buildActivity(LauncherActivity.class).setup().get();
		// Nothing is started at once; login opens only after the main looper idles for 800 ms.
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
		assertEquals(WBLoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());

		ActivityController<LauncherActivity> tapped = Robolectric.buildActivity(LauncherActivity.class).setup();
		tapped.get().findViewById(R.id.luancher_button).performClick();
		assertEquals(WBLoginActivity.class.getName(), shadowOf(tapped.get()).getNextStartedActivity().getComponent().getClassName());
		tapped.pause().stop().destroy(); // what the system does after finish()
		// Idling past the delay after destroy shows that the pending timed start was dropped, so
		// login opens once, not a second time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertNull(shadowOf(tapped.get()).getNextStartedActivity());
	}

	@Test
	public void guideShowsFourPagesWithDotsAndDraggingPastTheLastOpensLogin() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().visible().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.viewpager);
		ViewGroup dots = (ViewGroup) guide.findViewById(R.id.dot_container);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, dots.getChildCount());
		// The current page's dot is disabled and the others are enabled; moving to page 3 moves
		// the disabled dot.
		assertFalse(dots.getChildAt(0).isEnabled());
		pager.setCurrentItem(3, false);
		assertFalse(dots.getChildAt(3).isEnabled());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertNull(shadowOf(guide).getNextStartedActivity());

		float y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// On the last page, a drag leftwards from the right edge in five steps of 40 px, 200 px in
		// all over 100 ms, must open login.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 10, y, 0));
		for (int i = 1; i <= 5; i++)
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, pager.getWidth() - 10 - i * 40, y, 0));
		Intent login = shadowOf(guide).getNextStartedActivity();
		assertEquals(WBLoginActivity.class.getName(), login.getComponent().getClassName());
		// A second start would show up here; only one is allowed.
		assertNull(shadowOf(guide).getNextStartedActivity());
	}

	/**
	 * commit writes the value before it returns, so the launcher built right after sees
	 * first_start as 1.
	 */
	private static void markStartedBefore() {
		RuntimeEnvironment.getApplication().getSharedPreferences("we_link_sp", Context.MODE_PRIVATE).edit()
				.putInt("first_start", 1).commit();
	}
}
