/*
 * Drives the app in Robolectric the way a user would. It resolves and starts the launcher
 * activity, swipes through the guide, taps the default sign-in button, and fills in the profile
 * form if it appears. It then prints the visible text of the final screen and saves a picture of
 * it. Each step waits for the previous screen to finish before taking the next one from
 * AppTest.next, and show prints every screen reached.
 */
package com.evrovex.we_linked;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.we_linked.activity.FillInUserDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Not a test (its name matches no surefire pattern): RunApp runs it to start the app as a person would, from the
 * manifest's launcher through the guide and Weibo sign-in to the home screen, printing each screen that shows
 * and saving the last one as a PNG (system property app.screenshot).
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The first activity matching MAIN and LAUNCHER in this package; setup runs it through
		// create, start and resume.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
		main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity screen = show(Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), main).setup().get());

		screen = show(AppTest.next(screen)); // the guide, on the first start
		View pager = screen.findViewById(R.id.viewpager);
		// At most four swipes, stopping early once the guide finishes.
		for (int page = 0; page < 4 && !screen.isFinishing(); page++) {
			long t = SystemClock.uptimeMillis();
			// Each swipe starts 10 px from the right edge, at half height.
			float x = pager.getWidth() - 10, y = pager.getHeight() / 2f;
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
			// Eight moves of 40 px, 20 ms apart, then a release 320 px to the left at 200 ms, so
			// the gesture is long and fast enough to turn the page.
			for (int i = 1; i <= 8; i++)
				pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - i * 40, y, 0));
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x - 320, y, 0));
			// Idles the main looper for a second so the page settles before the next swipe.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}

		final Activity login = show(AppTest.next(screen));
		login.findViewById(R.id.login_button_default).performClick();
		// Sign-in is over once the login screen finishes.
		AppTest.runUntil(() -> login.isFinishing(), 10000);
		screen = show(AppTest.next(login));

		if (screen instanceof FillInUserDataActivity) {
			final Activity form = screen;
			// Fills in the avatar, then name and company with sample values.
			SignInTest.pickAvatar(form);
			((EditText) form.findViewById(R.id.edit_user_name)).setText("王芳");
			((EditText) form.findViewById(R.id.edit_company_name)).setText("微链科技");
			form.findViewById(R.id.position_click).performClick();
			// Position picking starts another activity; its result, with a code and a name, is
			// delivered straight back to the form, so that activity never runs.
			shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("code", "0201").putExtra("name", "产品经理"));
			form.findViewById(R.id.location_click).performClick();
			// The location dialog is confirmed by clicking its button by label.
			SignInTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
			form.findViewById(R.id.addButton).performClick();
			AppTest.runUntil(() -> form.isFinishing(), 10000);
			screen = show(AppTest.next(form));
			// The condition never holds, so this only lets the home screen run for the full time.
			AppTest.runUntil(() -> false, 1500);
		}
		dump(screen.getWindow().getDecorView(), "  ");
		screenshot(screen);
	}

	private static Activity show(Activity screen) {
		System.out.println("[app] screen: " + screen.getClass().getSimpleName());
		return screen;
	}

	private static void dump(View v, String indent) {
		// Views that are not visible are skipped along with their children.
		if (v.getVisibility() != View.VISIBLE)
			return;
		// Only text views with text are printed, indented one more space per level.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("[app]" + indent + v.getClass().getSimpleName() + " \"" + ((TextView) v).getText() + "\"");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				dump(((ViewGroup) v).getChildAt(i), indent + " ");
	}

	private static void screenshot(Activity screen) throws Exception {
		View decor = screen.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path comes from the app.screenshot property and defaults to a file under target.
		String file = System.getProperty("app.screenshot", "target/app-start.png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("[app] screenshot: " + file);
	}
}
