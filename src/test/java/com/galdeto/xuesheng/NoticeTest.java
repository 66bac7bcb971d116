/*
 * Robolectric tests for the notice tabs, the morning health check and the paid camera monitor,
 * driven against the recording test server inherited from AppTest. Each test signs in, opens a
 * screen and acts on its views, then checks what is shown and what the server recorded. The
 * monitor tests advance the main looper in five-second steps to simulate minutes of viewing, while
 * a real-time limit keeps a stuck loop from running forever. The morning-check tests open
 * CJCWNextActivity directly through a shared helper that passes the day as a "date" extra.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.xygg.CJCWNextActivity;
import com.galdeto.xuesheng.xygg.MJSKListAdapter;
import com.galdeto.xuesheng.xygg.XYGGListAdapter;
import com.galdeto.xuesheng.xygg.XYGGNextActivity;
import com.galdeto.xuesheng.zyjk.RTMPVideoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import school.Host;
import tech.fentalix.student.R;

public class NoticeTest extends AppTest {
	/**
	 * Base of the picture URLs that the morning-check record for 2025-06-27 is expected to hand to
	 * the image pager.
	 */
	private static final String FILES = "http://www.school-app.example:8000/files/";

	@Test
	public void noticeTabsSwapListsColoursAndBadgesAndANoticeOpens() {
		Activity screen = open(signIn(), 9);
		ListView list = (ListView) screen.findViewById(R.id.mListView);
		View tz = screen.findViewById(R.id.tzTv), sk = screen.findViewById(R.id.skTv);
		// The notice tab is the default, so the notice adapter with its three rows has to appear
		// before anything is tapped. Host.texts joins each text with a trailing newline, which
		// gives the title-then-date form checked below.
		Host.await(() -> list.getAdapter() instanceof XYGGListAdapter && list.getCount() == 3);
		assertEquals("端午节放假通知\n2025-05-28\n", Host.texts(list.getAdapter().getView(0, null, list)));
		// The badge over the notice tab shows one unread notice when the screen opens.
		Host.await(() -> screen.findViewById(R.id.redRl1).getVisibility() == View.VISIBLE);
		assertEquals("1", ((TextView) screen.findViewById(R.id.redTv1)).getText().toString());

		tap(screen, R.id.skTv);
		Host.await(() -> list.getAdapter() instanceof MJSKListAdapter && list.getCount() == 3);
		assertEquals("小明 入园刷卡（妈妈送）\n2025-06-27 07:52\n", Host.texts(list.getAdapter().getView(0, null, list)));
		// The tab colours swap: the tab that is not selected turns white and the selected one
		// turns newblue.
		assertEquals(screen.getColor(R.color.white), ((ColorDrawable) tz.getBackground()).getColor());
		assertEquals(screen.getColor(R.color.newblue), ((ColorDrawable) sk.getBackground()).getColor());
		// Showing the card-swipe tab clears its own badge.
		Host.await(() -> screen.findViewById(R.id.redRl0).getVisibility() == View.GONE);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Card-swipe rows open nothing: no activity is started after the click.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		tap(screen, R.id.tzTv);
		Host.await(() -> list.getAdapter() instanceof XYGGListAdapter && list.getCount() == 3);
		assertEquals(screen.getColor(R.color.newblue), ((ColorDrawable) tz.getBackground()).getColor());
		// The notice badge clears only after the notice tab has been shown again.
		Host.await(() -> screen.findViewById(R.id.redRl1).getVisibility() == View.GONE);
		// Row 1 is the second notice. Opening it shows its title, date and body together on the
		// detail screen.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Activity notice = Host.nextScreen();
		assertEquals(XYGGNextActivity.class, notice.getClass());
		assertTrue(Host.texts(notice.getWindow().getDecorView())
				.contains("夏季防暑提醒\n2025-06-05\n天气炎热，请给孩子带好水杯和帽子。"));
	}

	/**
	 * Opens the check for one day and waits until its temperature text appears, so the caller
	 * reads a fully loaded screen.
	 */
	private Activity morningCheck(MainActivity main, String date, String temperature) {
		Activity screen = Host.show(new Intent(main, CJCWNextActivity.class).putExtra("date", date));
		awaitText(screen, temperature);
		return screen;
	}

	@Test
	public void morningCheckShowsTemperaturePicturesWithEmptyPlacesAndOpensAPicture() {
		Activity screen = morningCheck(signIn(), "2025-06-27", "36.6℃");
		// A normal temperature is drawn in the ordinary dark text colour.
		assertEquals(screen.getColor(R.color.text_dark), ((TextView) screen.findViewById(R.id.tvResult)).getCurrentTextColor());
		LinearLayout icons = (LinearLayout) screen.findViewById(R.id.llIcons);
		assertEquals(3, icons.getChildCount());
		// There are three picture slots, but the day has only two pictures, so slot 2 is left
		// without a click listener. With no conditions listed, the grid gets no adapter.
		assertFalse(icons.getChildAt(2).hasOnClickListeners());
		assertNull(((GridView) screen.findViewById(R.id.mGridView)).getAdapter());

		icons.getChildAt(1).performClick();
		Activity pager = Host.nextScreen();
		assertEquals(ImagePagerActivity.class, pager.getClass());
		// The pager receives every picture of the day in order, not just the one that was tapped.
		// Tapping slot 1 therefore opens at index 1, and the counter shows "2 / 2".
		assertArrayEquals(new String[] { FILES + "yellow.png", FILES + "green.png" }, pager.getIntent().getStringArrayExtra("images"));
		assertTrue(Host.texts(pager.getWindow().getDecorView()).contains("2 / 2"));
	}

	@Test
	public void morningCheckColoursFeverAndListsConditions() {
		MainActivity main = signIn();
		// Each row gives the text colour, the border drawable and how many icon slots are
		// clickable. 37.8℃ gives yellow with no pictures, and 38.4℃ gives red with one.
		int[][] expected = { { Color.YELLOW, R.drawable.border_yellow, 0 }, { Color.RED, R.drawable.border_red, 1 } };
		String[][] days = { { "2025-06-26", "37.8℃", "咳嗽", "流鼻涕" }, { "2025-06-25", "38.4℃", "发热", "咽喉红肿" } };
		for (int k = 0; k < 2; k++) {
			Activity screen = morningCheck(main, days[k][0], days[k][1]);
			assertEquals(expected[k][0], ((TextView) screen.findViewById(R.id.tvResult)).getCurrentTextColor());
			ImageView border = (ImageView) screen.findViewById(R.id.ivIcon);
			assertEquals(expected[k][1], shadowOf(border.getDrawable()).getCreatedFromResId());
			LinearLayout icons = (LinearLayout) screen.findViewById(R.id.llIcons);
			assertEquals(3, icons.getChildCount());
			for (int i = 0; i < 3; i++) {
				// Slots before the count take clicks. With a count of 1, only slot 0 is clickable
				// and slots 1 and 2 are not.
				assertEquals(i < expected[k][2], icons.getChildAt(i).hasOnClickListeners());
			}
			GridView grid = (GridView) screen.findViewById(R.id.mGridView);
			assertEquals(2, grid.getAdapter().getCount());
			// The grid lists the day's two conditions in the order the test data gives them.
			assertEquals(days[k][2], grid.getAdapter().getItem(0));
			assertEquals(days[k][3], grid.getAdapter().getItem(1));
		}
	}

	@Test
	public void monitorOnBalancePlaysACameraChecksEveryMinuteAndThenRefuses() {
		MainActivity main = signIn();
		Activity monitor = open(main, 8);
		awaitText(monitor, "设备2");
		String shown = Host.texts(monitor.getWindow().getDecorView());
		// A pay-per-hour account shows its balance and hourly rate, then each device, then "无" for
		// each.
		assertTrue(shown, shown.contains("当前余额：1.00元\n每小时金额：6.00元\n设备1\n设备2\n无\n无\n"));

		tap(monitor, R.id.rl1);
		Activity video = Host.nextScreen();
		assertEquals(RTMPVideoActivity.class, video.getClass());
		// Starting the video closes the monitor list.
		assertTrue(monitor.isFinishing());
		assertTrue(ShadowLog.getLogsForTag("IjkMediaPlayer").stream()
				.anyMatch(l -> l.msg.equals("started rtmp://live.school-app.example/class11/cam1")));

		// 1.00元 at 6.00元 an hour pays ten minutes; each check of the player pays one.
		long start = SystemClock.uptimeMillis();
		// A wall-clock limit bounds the loop, while idleFor moves only the simulated clock. The 10
		// ms real sleep gives work on other threads time to finish between idles.
		long end = System.currentTimeMillis() + 60000;
		while (!video.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		assertTrue(video.isFinishing());
		// The refusal toast says the time is outside the viewing period or the balance is too low.
		assertEquals("不在观看时间段或余额不足", ShadowToast.getTextOfLatestToast());
		List<Map<String, Object>> checks = server.recorded("watch");
		// Twelve checks in all. Check 0 is made on the tap with min 0. Checks 1 to 10 each charge
		// one minute and pass. Check 11 is refused with Result 0.
		assertEquals(12, checks.size());
		assertEquals("0", checks.get(0).get("min"));
		for (int i = 1; i < 12; i++) {
			assertEquals("1", checks.get(i).get("min"));
			assertEquals(i < 11 ? "1" : "0", checks.get(i).get("Result"));
		}
		// Ten paid minutes mean at least ten minutes of simulated uptime went by.
		assertTrue(SystemClock.uptimeMillis() - start >= 10 * 60000);

		Activity again = open(main, 8);
		awaitText(again, "当前余额：0.00元");
		// The earlier refusal toast is cleared, so the wait below can only be satisfied by a new
		// toast from this tap.
		ShadowToast.reset();
		tap(again, R.id.rl2);
		Host.await(() -> server.recorded("watch").size() == 13);
		// After a refused check, the device row stays tappable, the list stays open and no player
		// is started.
		Host.await(() -> "不在观看时间段或余额不足".equals(ShadowToast.getTextOfLatestToast()) && again.findViewById(R.id.rl2).hasOnClickListeners());
		assertEquals("0", server.recorded("watch").get(12).get("Result"));
		assertFalse(again.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void monitorPlayingInTheBackgroundIsStillCheckedAndEndsWhenRefused() {
		// Background play is switched on through the default shared preferences before the monitor
		// opens.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("enable_background_play", true).commit();
		Activity monitor = open(signIn(), 8);
		awaitText(monitor, "设备1");
		tap(monitor, R.id.rl1);
		Intent[] started = new Intent[1];
		// A one-element array lets the lambda store the started intent, because locals captured by
		// a lambda must be effectively final.
		Host.await(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		// The player is built from that intent by hand, so the test can drive its pause, stop and
		// restart itself.
		ActivityController<RTMPVideoActivity> video = Robolectric.buildActivity(RTMPVideoActivity.class, started[0]).setup();
		Host.await(() -> server.recorded("watch").size() == 2);
		video.pause().stop();
		// While the player is stopped, sixty simulated seconds still produce another watch check,
		// so viewing in the background is still charged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Host.await(() -> server.recorded("watch").size() == 3);
		video.restart().resume();
		long end = System.currentTimeMillis() + 60000;
		while (!video.get().isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// The total matches the foreground test, so minutes spent in the background count against
		// the same balance.
		assertEquals(12, server.recorded("watch").size());
		video.pause().stop().destroy();
		List<ShadowLog.LogItem> player = ShadowLog.getLogsForTag("IjkMediaPlayer");
		// After destroy, the player's last log line reports that it was released.
		assertTrue(player.get(player.size() - 1).msg.startsWith("released"));
	}

	@Test
	public void monitorCheckThatFailsLeavesTheDevicesTappable() {
		Activity monitor = open(signIn(), 8);
		awaitText(monitor, "设备2");
		// With the server stopped, the check made on a tap fails. The row must still accept taps
		// afterwards.
		server.stop();
		tap(monitor, R.id.rl1);
		awaitToast("网络访问失败");
		assertTrue(monitor.findViewById(R.id.rl1).hasOnClickListeners());
	}

	@Test
	public void monitorOnTimeWindowShowsTheWindow() {
		// The second account is billed by time window rather than balance, so its screen shows
		// start and end times in place of money.
		Activity monitor = open(signIn("13800000002", "654321"), 8);
		awaitText(monitor, "设备1");
		assertTrue(Host.texts(monitor.getWindow().getDecorView()).contains("开始时段：08:00\n结束时段：17:00\n设备1\n无\n"));
	}
}
