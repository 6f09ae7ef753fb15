/*
 * Drives the Weibo sign-in and the basic-info form under Robolectric. signInAs sets the uid that
 * WeiboAuth reads, taps login, waits for the login screen to finish and returns the screen it
 * started. The tests then act on the returned form: pickAvatar and clickText do what a person
 * would, and the gallery, camera, position-picker and crop results are delivered by hand. They
 * check StubServer's stored users and the account that WeiboAuth's sign-in leaves in
 * WeLinkedAccountManager.
 */
package com.evrovex.we_linked;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrovex.we_linked.activity.ClipBitmapActivity;
import com.evrovex.we_linked.activity.FillInUserDataActivity;
import com.evrovex.we_linked.activity.HomeActivity;
import com.evrovex.we_linked.activity.WBLoginActivity;
import com.evrovex.we_linked.stub.StubServer;
import com.evrovex.we_linked.utils.WeLinkedAccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;

/** Signing in with Weibo and filling in the basic info. */
@RunWith(AppTestRunner.class)
public class SignInTest {

	private static Activity signInAs(String weiboUid) throws Exception {
		// The property must be set before the click, because WeiboAuth.authorize reads it when it
		// runs.
		System.setProperty("weibo.uid", weiboUid);
		final WBLoginActivity login = Robolectric.buildActivity(WBLoginActivity.class).setup().get();
		login.findViewById(R.id.login_button_default).performClick();
		// Gives the sign-in up to 10000 ms to finish the login screen; the assert fails the test
		// if it never does.
		assertTrue(AppTest.runUntil(() -> login.isFinishing(), 10000));
		return AppTest.next(login);
	}

	@Test
	public void newUserReachesTheBasicInfoFormAndKnownUserTheHomeScreen() throws Exception {
		Activity first = signInAs("wb-new");
		assertTrue(first instanceof FillInUserDataActivity);
		String userId = WeLinkedAccountManager.getInstace().getAccount().getUserId();
		// The new account's server record keeps the Weibo uid it was created from.
		assertEquals("wb-new", StubServer.started.users.get(userId).get("weiboId"));

		// A user created beforehand with this Weibo id goes straight to HomeActivity and is signed
		// in as that existing user.
		Map<String, Object> known = StubServer.started.addUser("wb-known", "张伟", "微链科技", "0101", "44001");
		Activity next = signInAs("wb-known");
		assertTrue(next instanceof HomeActivity);
		assertEquals(known.get("userId"), WeLinkedAccountManager.getInstace().getAccount().getUserId());
	}

	@Test
	public void basicInfoFormRefusesAnEmptyName() throws Exception {
		FillInUserDataActivity form = (FillInUserDataActivity) signInAs("wb-empty-name");
		((EditText) form.findViewById(R.id.edit_user_name)).setText("");
		// The avatar is checked before the name. With neither, the toast asks for a photo, and
		// only after pickAvatar does the empty name get its own toast.
		form.findViewById(R.id.addButton).performClick();
		assertEquals("请选择头像", ShadowToast.getTextOfLatestToast());
		pickAvatar(form);
		form.findViewById(R.id.addButton).performClick();
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		// Neither refused submit started another screen.
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void filledFormIsSavedOnTheServerAndOpensHome() throws Exception {
		final FillInUserDataActivity form = (FillInUserDataActivity) signInAs("wb-fill");
		pickAvatar(form);
		((EditText) form.findViewById(R.id.edit_user_name)).setText("李娜");
		((EditText) form.findViewById(R.id.edit_company_name)).setText("微链科技");

		// The position picker is a started screen. Its result, with code and name extras, is
		// delivered by hand, and the form must show the name.
		form.findViewById(R.id.position_click).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("code", "0103").putExtra("name", "Android开发工程师"));
		assertEquals("Android开发工程师", ((TextView) form.findViewById(R.id.edit_position_name)).getText().toString());

		form.findViewById(R.id.location_click).performClick();
		// The location picker is a dialog. Confirming its default selection must still fill in a
		// location.
		Dialog wheel = ShadowDialog.getLatestDialog();
		clickText(wheel.getWindow().getDecorView(), "确定");
		assertTrue(((TextView) form.findViewById(R.id.edit_location_name)).getText().length() > 0);

		form.findViewById(R.id.addButton).performClick();
		// If the form never finishes, the latest toast's text becomes the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), AppTest.runUntil(() -> form.isFinishing(), 10000));
		assertTrue(AppTest.next(form) instanceof HomeActivity);
		Map<String, Object> saved = StubServer.started.users.get(WeLinkedAccountManager.getInstace().getAccount().getUserId());
		assertEquals("李娜", saved.get("name"));
		assertEquals("0103", saved.get("jobCode"));
		// The avatar uploaded through pickAvatar is saved as an image address on the started
		// server.
		assertTrue(String.valueOf(saved.get("avatar")).startsWith(StubServer.started.url() + "/image/"));
		assertEquals("李娜", WeLinkedAccountManager.getInstace().getAccount().getName());
	}

	@Test
	public void cameraPhotoGoesToTheCropScreenAndTheTitleBarBackLeavesTheForm() throws Exception {
		FillInUserDataActivity form = (FillInUserDataActivity) signInAs("wb-camera");
		// Registers MediaScanner under the MediaStore authority so that the call made as the
		// camera starts gets an answer.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Index 0 of photo_select_action is the take-photo entry; pickAvatar uses index 1, the
		// gallery entry.
		String takePhoto = form.getResources().getStringArray(R.array.photo_select_action)[0];
		form.findViewById(R.id.edit_user_photo).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), takePhoto);
		Intent camera = shadowOf(form).getNextStartedActivity();
		// A cancelled camera result must not open the crop screen.
		shadowOf(form).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(form).getNextStartedActivity());

		form.findViewById(R.id.edit_user_photo).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), takePhoto);
		camera = shadowOf(form).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		String photo = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		// Writes an actual 200x200 JPEG to the path the camera was told to save to, because that
		// path is what the crop screen is given.
		Files.copy(AppTest.jpeg("camera.jpg", 200, 200).toPath(), Paths.get(photo), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(form).getNextStartedActivity();
		assertEquals(ClipBitmapActivity.class.getName(), crop.getComponent().getClassName());
		assertEquals(photo, crop.getStringExtra("path_img"));

		assertFalse(form.isFinishing());
		form.findViewById(R.id.backButton).performClick();
		assertTrue(form.isFinishing());
	}

	/** The system's media scanner, which the camera's file address passes as the camera starts; it keeps the address. */
	public static class MediaScanner extends AppTest.Provider {
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}
	}

	/** The avatar as a person picks it: the menu, the gallery, then the crop screen. */
	static void pickAvatar(Activity form) throws Exception {
		File jpeg = AppTest.jpeg("gallery.jpg", 200, 200);

		form.findViewById(R.id.edit_user_photo).performClick();
		clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), form.getResources().getStringArray(R.array.photo_select_action)[1]);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpeg)));
		Intent crop = shadowOf(form).getNextStartedActivity();
		// Runs ClipBitmapActivity on the form's own crop Intent. Its result Intent is then handed
		// back to the form as the crop result.
		ClipBitmapActivity clip = Robolectric.buildActivity(ClipBitmapActivity.class, crop).setup().visible().get();
		clip.findViewById(R.id.ok_btn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(clip).getResultCode());
		shadowOf(form).receiveResult(crop, Activity.RESULT_OK, shadowOf(clip).getResultIntent());
	}

	static void clickText(View root, String text) {
		// Depth-first search. Only the branch holding a match stops, so every TextView with this
		// exact text is clicked, Buttons included.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			root.performClick();
			return;
		}
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				clickText(((ViewGroup) root).getChildAt(i), text);
	}
}
