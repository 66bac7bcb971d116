/*
 * Robolectric tests for the learning functions on the main menu. They cover today's learning
 * (funid 3), performance (4), the weekly menu (6) and the school video (12), plus the parenting
 * entrance (10) with its articles, videos and web pages, and a server that is down or refuses. A
 * row is read either as the newline-joined text of a freshly built row view or as the adapter's
 * string map. The paging helpers count data rows without footers and expect exactly one end footer
 * afterwards.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.js.JSMainActivity;
import com.galdeto.xuesheng.js.JSNextActivity;
import com.galdeto.xuesheng.js.JSVideoActivity;
import com.galdeto.xuesheng.js.JSWebActivity;
import com.galdeto.xuesheng.jrsx.JRSXNextActivity;
import com.galdeto.xuesheng.mzsp.MZSPShowActivity;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.zysp.ZYSPMainActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import school.Host;
import tech.fentalix.student.R;

public class LearnTest extends AppTest {

	private static ListView list(Activity screen, int id) {
		ListView list = (ListView) screen.findViewById(id);
		// Waits only for the adapter; each test checks the counts it needs.
		Host.await(() -> list.getAdapter() != null);
		return list;
	}

	private static String row(ListView list, int i) {
		// The row's texts come back joined by "\n", as the assertions show.
		return Host.texts(list.getAdapter().getView(i, null, list));
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> item(ListView list, int i) {
		return (Map<String, String>) list.getAdapter().getItem(i);
	}

	/** Taps a row; returns what the screen started. */
	private static Intent tapRow(ListView list, int i) {
		list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		// getNextStartedActivity takes the intent off the queue; callers pass it to Host.show to
		// start that screen.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Scrolls to the last position and lets go, as a finger would. */
	private static void scrollToEnd(Activity screen, ListView list) {
		list.setSelection(list.getCount() - 1);
		// idle runs pending main-looper tasks without moving the clock forward.
		shadowOf(Looper.getMainLooper()).idle();
		((AbsListView.OnScrollListener) screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Pages to the end: the rows grow a page at a time and an empty page shows the end footer. */
	private static void pageToEnd(Activity screen, ListView list, int... counts) {
		for (int n : counts) {
			scrollToEnd(screen, list);
			// Footers are left out of the count, so each value in counts is the running total of
			// data rows after one more page.
			Host.await(() -> list.getCount() - list.getFooterViewsCount() == n);
		}
		scrollToEnd(screen, list);
		// A further scroll past the last page must show the end text in the last row, with exactly
		// one footer present.
		Host.await(() -> row(list, list.getCount() - 1).contains("没有更多了"));
		assertEquals(1, list.getFooterViewsCount());
	}

	private static String texts(Activity screen) {
		return Host.texts(screen.getWindow().getDecorView());
	}

	@Test
	public void todaysLearningOpensItemWithPictureInPager() {
		ListView list = list(open(signIn(), 3), R.id.list1);
		// Three rows; row 1 joins the teacher's name and the subject line.
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(row(list, 1).contains("李老师\n体育：拍皮球"));

		Activity next = Host.show(tapRow(list, 0));
		assertEquals(JRSXNextActivity.class, next.getClass());
		assertTrue(texts(next).contains("王老师\n语言：学习儿歌《小燕子》\n数学：认识10以内的数字\n美术：画一画春天的花"));
		tap(next, R.id.ivImage);
		Activity pager = Host.nextScreen();
		assertEquals(ImagePagerActivity.class, pager.getClass());
		// The pager receives a one-element array holding the row's img value.
		assertArrayEquals(new String[] {item(list, 0).get("img")}, pager.getIntent().getStringArrayExtra("images"));

		Activity noPicture = Host.show(tapRow(list, 2));
		assertTrue(texts(noPicture).contains("手工：折纸船"));
		// Row 2 has no picture, so its image view is hidden.
		assertEquals(View.GONE, noPicture.findViewById(R.id.ivImage).getVisibility());
	}

	@Test
	public void performancePagesByLastIdUntilEndFooter() {
		Activity screen = open(signIn(), 4);
		ListView list = list(screen, R.id.listA);
		// The first page has 10 data rows, then pages reach 20 and 23. Ids are 890 at row 10 and
		// 878 at row 22.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		assertTrue(row(list, 0).contains("小明今天吃饭很认真，光盘了\n2025-06-28"));
		pageToEnd(screen, list, 20, 23);
		assertEquals("890", item(list, 10).get("id"));
		assertEquals("878", item(list, 22).get("id"));
	}

	@Test
	public void listsTellWhenServerIsDown() {
		MainActivity main = signIn();
		// The server is stopped after sign-in, so opening funid 4 must fail with the toast
		// "网络访问失败".
		server.stop();
		open(main, 4);
		Host.await(() -> "网络访问失败".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void weeklyMenuShowsMealsNutritionMemoAndDishPictures() {
		Activity week = open(signIn(), 6);
		tap(week, R.id.monBtn);
		Activity day = Host.nextScreen();
		assertEquals(MZSPShowActivity.class, day.getClass());
		assertTrue(texts(day).contains("星期一"));
		ListView list = list(day, R.id.list1);
		assertEquals(7, list.getAdapter().getCount());
		// Sets are compared because the order of the breakfast row's texts is not fixed. The day
		// has 7 rows: meals, nutrition at 5 and the memo at 6.
		assertEquals(new HashSet<>(Arrays.asList("早餐", "牛奶", "鸡蛋")), new HashSet<>(Arrays.asList(row(list, 0).split("\n"))));
		assertTrue(row(list, 3).contains("加餐1\n苹果"));
		View nutrition = list.getAdapter().getView(5, null, list);
		assertEquals("0.6mg", ((TextView) nutrition.findViewById(R.id.tvVitaminB1)).getText().toString());
		assertEquals("0.7mg", ((TextView) nutrition.findViewById(R.id.tvVitaminB2)).getText().toString());
		assertEquals("45mg", ((TextView) nutrition.findViewById(R.id.tvVitaminC)).getText().toString());
		assertTrue(row(list, 6).contains("本日膳食营养均衡"));

		Map<String, String> lunch = item(list, 1);
		// Tapping lunch's image2 opens the pager on all three images at the second one, showing "2
		// / 3" and caption t2.
		list.getAdapter().getView(1, null, list).findViewById(R.id.image2).performClick();
		Activity pager = Host.nextScreen();
		assertArrayEquals(new String[] {lunch.get("img1"), lunch.get("img2"), lunch.get("img3")}, pager.getIntent().getStringArrayExtra("images"));
		assertTrue(texts(pager).contains(lunch.get("t2")));
		assertTrue(texts(pager).contains("2 / 3"));
	}

	@Test
	public void dayWithoutNutritionShowsOnlyItsMeals() {
		Activity week = open(signIn(), 6);
		tap(week, R.id.satBtn);
		ListView list = list(Host.nextScreen(), R.id.list1);
		assertEquals(5, list.getAdapter().getCount());
		// Saturday has 5 rows: row 0 shows no text, and row 1's exact text ends with a newline.
		assertEquals("", row(list, 0));
		assertEquals("午餐\n周末自理\n", row(list, 1));
	}

	@Test
	public void schoolVideoHandsUrlToSystemViewer() {
		// With the second account the school video list has 3 rows. Tapping row 1 sends
		// ACTION_VIEW with that row's url as data.
		ListView list = list(open(signIn("13800000002", "654321"), 12), R.id.listA);
		assertEquals(3, list.getAdapter().getCount());
		assertTrue(row(list, 0).contains("早操《健康歌》"));
		Intent view = tapRow(list, 1);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(item(list, 1).get("url"), view.getDataString());
		assertTrue(view.getDataString().endsWith("clip3.mp4"));
	}

	@Test
	public void schoolVideoRefusedByServerTellsFailure() {
		// The screen is started straight from an intent under the first account. The server
		// refuses, so the toast shows and the progress view is hidden.
		Activity screen = Host.show(new Intent(signIn(), ZYSPMainActivity.class));
		awaitToast("网络访问失败");
		assertEquals(View.GONE, screen.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void parentingArticlesPageToEndAndOpen() {
		Activity entrance = open(signIn(), 10);
		tap(entrance, R.id.rel_00);
		Activity screen = Host.nextScreen();
		assertEquals(JSMainActivity.class, screen.getClass());
		ListView list = list(screen, R.id.list1);
		assertTrue(row(list, 0).contains("育儿知识第23期：如何培养孩子的阅读习惯"));
		// Articles page the same way, 20 and then 23, and the last id is 2078.
		pageToEnd(screen, list, 20, 23);
		assertEquals("2078", item(list, 22).get("id"));

		Activity article = Host.show(tapRow(list, 1));
		assertEquals(JSNextActivity.class, article.getClass());
		assertTrue(texts(article).contains("育儿知识第22期：幼儿挑食怎么办\n2025-06-27\n本期内容：饭菜做得有趣一些。"));
	}

	@Test
	public void settlingTwiceAtTheEndLoadsEachPageOnce() {
		MainActivity main = signIn();
		tap(open(main, 10), R.id.rel_00);
		// Both screens stay alive. The loop gives each list a double idle callback at its end and
		// then checks that paging still adds each page once.
		Activity[] screens = { Host.nextScreen(), open(main, 4) };
		int[] lists = { R.id.list1, R.id.listA };
		String[] last = { "2078", "878" };
		for (int k = 0; k < 2; k++) {
			ListView list = list(screens[k], lists[k]);
			scrollToEnd(screens[k], list);
			((AbsListView.OnScrollListener) screens[k]).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			pageToEnd(screens[k], list, 20, 23);
			assertEquals(last[k], item(list, 22).get("id"));
		}
	}

	@Test
	public void parentingVideosAndPages() {
		Activity entrance = open(signIn(), 10);
		tap(entrance, R.id.rel_01);
		Activity videos = Host.nextScreen();
		assertEquals(JSVideoActivity.class, videos.getClass());
		ListView list = list(videos, R.id.listA);
		assertEquals(4, list.getAdapter().getCount());
		Intent view = tapRow(list, 0);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("edu1.mp4"));

		String[][] pages = {{"育儿百科", "幼儿每天睡多久合适？"}, {"睡前故事", "小兔子找月亮"}};
		int[] entries = {R.id.rel_02, R.id.rel_03};
		for (int k = 0; k < 2; k++) {
			tap(entrance, entries[k]);
			Activity web = Host.nextScreen();
			assertEquals(JSWebActivity.class, web.getClass());
			assertTrue(texts(web).contains(pages[k][0]));
			// The test takes the URL the WebView last loaded, fetches it directly and checks that
			// the page holds both the heading and the expected entry.
			String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
			String page = NetworkDataLoader.getStringResFromUrl(url);
			assertTrue(page, page.contains(pages[k][0]) && page.contains(pages[k][1]));
		}
	}
}
