/*
 * Robolectric tests for how the app starts and signs in. They cover the welcome screen's choice
 * between login and automatic sign-in, what the main screen loads after signing in, and the login
 * form's checks. The launch helper runs WelActivity and advances the main looper two seconds
 * before taking the screen it starts.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.galdeto.xuesheng.sz.SZMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import school.Host;
import tech.fentalix.student.R;

public class SignInTest extends AppTest {

	/**
	 * Returns the screen that WelActivity starts after two seconds of simulated time.
	 */
	private Activity launch() {
		Robolectric.buildActivity(WelActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		return Host.nextScreen();
	}

	@Test
	public void startWithoutSavedAccountShowsLogin() {
		assertEquals(LoginActivity.class, launch().getClass());
	}

	@Test
	public void startWithSavedAccountSignsInByItself() {
		// Signing in leaves the account saved. The main screen is finished so the launch below
		// starts from the welcome screen.
		signIn().finish();
		Activity main = launch();
		assertEquals(MainActivity.class, main.getClass());
		awaitText(main, "成长档案");
	}

	@Test
	public void signInShowsServersFunctionsBadgesNoticeAndRecordsToken() {
		MainActivity main = signIn();
		FuncAdapter menu = (FuncAdapter) ((GridView) main.findViewById(R.id.mGridview)).getAdapter();
		assertEquals(12, menu.getCount());
		for (int i = 0; i < menu.getCount(); i++) {
			// The function with funid 12 is left out of the menu, so twelve entries remain.
			assertFalse("hidden function shown", menu.getItem(i).get("funid").equals("12"));
		}
		assertEquals("成长档案", menu.getItem(0).get("funname"));
		// getRedNum is indexed like the menu, so function 0 has four unread items and function 1
		// has two.
		assertEquals("4", menu.getRedNum(0).get("rednum"));
		assertEquals("2", menu.getRedNum(1).get("rednum"));
		awaitText(main, "小明");

		// The latest dialog is the notice shown after sign-in. Its text arrives later, so the test
		// waits for it.
		TextView notice = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent);
		Host.await(() -> notice.getText().toString().contains("家长开放日"));

		// After sign-in, the push token is sent with the account's artid, and the token is not
		// empty.
		Host.await(() -> server.recorded("token").stream()
				.anyMatch(q -> "1001".equals(q.get("artid")) && !"".equals(q.get("token"))));

		tap(main, R.id.ivSetting);
		assertEquals(SZMainActivity.class, Host.nextScreen().getClass());
	}

	@Test
	public void emptyBadgeAndNoticeRepliesCloseTheNotice() throws Exception {
		MainActivity main = signIn();
		// Every server answer is now empty. Showing the main screen again with those answers must
		// close the notice dialog rather than leave it open.
		answerAll("");
		Host.show(main.getIntent());
		Dialog notice = ShadowDialog.getLatestDialog();
		Host.await(() -> !notice.isShowing());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		tap(login, R.id.btnLogin);
		// The empty username is reported before the password is looked at.
		assertEquals(login.getString(R.string.login_username_empty), ShadowToast.getTextOfLatestToast());
		((TextView) login.findViewById(R.id.etUserName)).setText("13800000001");
		tap(login, R.id.btnLogin);
		assertEquals(login.getString(R.string.login_password_empty), ShadowToast.getTextOfLatestToast());

		((TextView) login.findViewById(R.id.etPassword)).setText("000000");
		tap(login, R.id.btnLogin);
		Host.nextScreen();
		// After a wrong password, the second screen started is the login screen again, showing the
		// wrong-credentials toast.
		assertEquals(LoginActivity.class, Host.nextScreen().getClass());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
	}
}
