/*
 * Robolectric tests for the settings screens (password change, about and help) and for the push
 * broadcasts that NotifyReceiver handles. The settings helper goes from the main screen's settings
 * icon through SZMainActivity to one entry. The push helper sends a broadcast with a title and
 * message, then runs the main looper so the receiver acts before the assertions. The notification
 * tests read the posted notifications through the Robolectric shadow of NotificationManager, and
 * the single-account tests check the login redirect and the shared-preference mark.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.xuesheng.jzzt.JZZTMainActivity;
import com.galdeto.xuesheng.sz.DesprictionActivity;
import com.galdeto.xuesheng.sz.PWDChangeActivity;
import com.galdeto.xuesheng.sz.SZMainActivity;
import com.galdeto.xuesheng.sz.ViewPagerActivity;
import com.galdeto.xuesheng.xygg.XYGGMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import cn.jpush.android.api.JPushInterface;
import school.Host;
import tech.fentalix.student.R;

public class SettingsTest extends AppTest {
	/**
	 * The application context, used both to send broadcasts and to read system services and
	 * preferences.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Asserts that the settings hub opened, so a failing test points at the navigation step rather
	 * than at the entry screen.
	 */
	private Activity settings(MainActivity main, int entry) {
		tap(main, R.id.ivSetting);
		Activity sz = Host.nextScreen();
		assertEquals(SZMainActivity.class, sz.getClass());
		tap(sz, entry);
		return Host.nextScreen();
	}

	/**
	 * The new password is typed into both id6 and id8, so the confirmation always matches.
	 */
	private static void submitPassword(Activity pwd, String old, String changed) {
		type(pwd, R.id.id4, old);
		type(pwd, R.id.id6, changed);
		type(pwd, R.id.id8, changed);
		tap(pwd, R.id.btnSubmit);
	}

	@Test
	public void passwordChangeNeedsNewPasswordAtNextSignIn() {
		Activity pwd = settings(signIn(), R.id.tvPwd);
		assertEquals(PWDChangeActivity.class, pwd.getClass());
		// The password screen shows the signed-in phone number.
		assertEquals("13800000001", ((TextView) pwd.findViewById(R.id.id2)).getText().toString());
		submitPassword(pwd, "123456", "abc888");
		awaitToast("修改成功");
		assertTrue(pwd.isFinishing());
		assertEquals("abc888", server.recorded("password").get(0).get("pwd"));

		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.etUserName, "13800000001");
		type(login, R.id.etPassword, "123456");
		tap(login, R.id.btnLogin);
		// The first screen started after the attempt is skipped. The second one is the login
		// screen again, showing the wrong-credentials toast. This means the old password no longer
		// works.
		Host.nextScreen();
		assertEquals(LoginActivity.class, Host.nextScreen().getClass());
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		signIn("13800000001", "abc888");
	}

	@Test
	public void passwordChecksInOrderThenServerRefusesWrongOldPassword() {
		Activity pwd = settings(signIn(), R.id.tvPwd);
		// Checks run in order: an empty old password, then an empty confirmation (id8 is still
		// blank), then a confirmation that does not match.
		type(pwd, R.id.id6, "abc888");
		tap(pwd, R.id.btnSubmit);
		assertEquals("请输入原密码", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.id4, "000000");
		tap(pwd, R.id.btnSubmit);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.id8, "abc999");
		tap(pwd, R.id.btnSubmit);
		assertEquals("两次输入的新密码不一致", ShadowToast.getTextOfLatestToast());

		type(pwd, R.id.id8, "abc888");
		tap(pwd, R.id.btnSubmit);
		// Once the form is valid, the server rejects the wrong old password, the screen stays open
		// and no password change is recorded.
		awaitToast("原密码不正确，请重新输入");
		assertFalse(pwd.isFinishing());
		assertTrue(server.recorded("password").isEmpty());
	}

	@Test
	public void aboutShowsServersText() {
		Activity about = settings(signIn(), R.id.tvAbout);
		assertEquals(DesprictionActivity.class, about.getClass());
		awaitText(about, "本应用为幼儿园家园互动平台");
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tvBarTitle)).getText().toString());
		assertEquals(View.GONE, about.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void aboutAndPasswordTellRepliesWithoutTheirFields() throws Exception {
		MainActivity main = signIn();
		// Every server answer is now an empty JSON object. The about screen treats this as a
		// network failure and still hides its progress bar. The password screen treats it as a
		// wrong old password.
		answerAll("{}");
		Activity about = settings(main, R.id.tvAbout);
		awaitToast("网络访问失败");
		assertEquals(View.GONE, about.findViewById(R.id.progress).getVisibility());
		Activity pwd = settings(main, R.id.tvPwd);
		submitPassword(pwd, "123456", "abc888");
		awaitToast("原密码不正确，请重新输入");
		assertFalse(pwd.isFinishing());
	}

	@Test
	public void helpShowsFourPagesAndLastPageButtonCloses() {
		Activity help = settings(signIn(), R.id.tvHelp);
		assertEquals(ViewPagerActivity.class, help.getClass());
		ViewPager pager = (ViewPager) help.findViewById(R.id.helperviewpager);
		assertEquals(4, pager.getAdapter().getCount());
		int[] images = {R.drawable.help_page_1, R.drawable.help_page_2, R.drawable.help_page_3, R.drawable.help_page_4};
		View page = null;
		for (int i = 0; i < 4; i++) {
			// Each page is shown without animation, and the looper is idled so the pager lays out
			// its children.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			for (int c = 0; c < pager.getChildCount(); c++) {
				// Of the children the pager keeps, the visible page is the one whose left edge
				// equals the pager's scroll offset.
				if (pager.getChildAt(c).getLeft() == pager.getScrollX()) page = pager.getChildAt(c);
			}
			ImageView image = (ImageView) page.findViewById(R.id.ivImage);
			Host.await(() -> image.getDrawable() instanceof BitmapDrawable);
			Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
			Bitmap expected = BitmapFactory.decodeResource(help.getResources(), images[i]);
			// Comparing a single pixel at (5, 5) with the decoded help drawable is enough to tell
			// the four images apart.
			assertEquals("page " + i, expected.getPixel(5, 5), shown.getPixel(5, 5));
			// Only the last page shows the close button. After the loop, page holds that last
			// page.
			assertEquals(i == 3 ? View.VISIBLE : View.INVISIBLE, page.findViewById(R.id.ivImageBtn).getVisibility());
		}
		page.findViewById(R.id.ivImageBtn).performClick();
		assertTrue(help.isFinishing());
	}

	private void push(String action, String title, String message) {
		Intent intent = new Intent(action);
		// The app's package name is added as a category, as the receiver's filter expects it.
		intent.addCategory(app.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_TITLE, title);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		app.sendBroadcast(intent);
		// Runs the main looper so the broadcast is delivered and handled before the caller
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void noticeAndEntrustPostNotificationsOpeningTheirScreens() {
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "校园公告", "明天上午举行运动会");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "家长嘱托", "老师已回复您的嘱托");
		// Each row gives the notification id, its title, its text and the screen it opens. Notices
		// use id 3 and entrusts use id 4, and the ticker prefixes the title with "收到了新的".
		Object[][] expected = {{3, "校园公告", "明天上午举行运动会", XYGGMainActivity.class}, {4, "家长嘱托", "老师已回复您的嘱托", JZZTMainActivity.class}};
		for (Object[] e : expected) {
			Notification n = notification((Integer) e[0]);
			assertEquals("收到了新的" + e[1], n.tickerText.toString());
			assertEquals(e[1], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(e[2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(((Class<?>) e[3]).getName(), opens.getComponent().getClassName());
		}
	}

	@Test
	public void singleAccountShowsLoginAndClosesOpenScreens() {
		MainActivity main = signIn();
		tap(main, R.id.ivSetting);
		Activity sz = Host.nextScreen();
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "单账号", "您的账号已在其他设备登录");
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// In the foreground, the single-account push starts LoginActivity with flag 2. The login
		// screen then shows the message and closes every screen that is open.
		assertEquals(2, started.getIntExtra("flag", 0));
		Activity login = Host.show(started);
		assertEquals("您的账号已在其他设备登录", ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing() && sz.isFinishing());
		assertFalse(login.isFinishing());
	}

	@Test
	public void singleAccountInBackgroundOnlyMarksAndOtherPushesAreOnlyLogged() {
		MainActivity main = signIn();
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
		// The process is reported as running in the background before the push arrives.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "单账号", "您的账号已在其他设备登录");
		// In the background, the push only stores check = 1 in the "info" preferences and leaves
		// the main screen open.
		assertEquals(1, app.getSharedPreferences("info", Context.MODE_PRIVATE).getInt("check", 0));
		assertFalse(main.isFinishing());

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "班级相册", "新上传了照片");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, null, "没有标题的消息");
		push(JPushInterface.ACTION_NOTIFICATION_OPENED, null, null);
		// Pushes with other titles, with no title, or of the notification-opened action start
		// nothing and post no notification. The opened action is written to the receiver's log
		// tag.
		assertTrue(ShadowLog.getLogsForTag(NotifyReceiver.TAG).stream()
				.anyMatch(l -> l.msg.equals("onReceive - " + JPushInterface.ACTION_NOTIFICATION_OPENED)));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}
}
