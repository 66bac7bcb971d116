/*
 * Robolectric tests for the class forum, funid 2: the class list with its badges, each class's
 * posts paged newest first, pull-down refresh, publishing with a photo, and replies with face
 * images, pictures and videos. Paging is driven by selecting the last row, idling the looper and
 * then calling the screen's own OnScrollListener with SCROLL_STATE_IDLE. The end of a list is
 * recognised when the last row reads "没有更多了". Refresh is driven by a synthetic drag from near the
 * top of the list. Touch mode is switched on before each test, so the list keeps its refresh
 * header at the top.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.galdeto.xuesheng.jygy.JYGYNextActivity;
import com.galdeto.xuesheng.jygy.JYGYShowActivity;
import com.galdeto.xuesheng.jygy.JYGYVideIOSActivity;
import com.galdeto.xuesheng.jygy.JYGYVideoActivity;
import com.galdeto.xuesheng.picupload.Bimp;
import com.galdeto.xuesheng.picupload.PublishedActivity;
import com.galdeto.xuesheng.utils.NetworkDataLoader;
import com.galdeto.xuesheng.utils.URLTool;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import school.Host;
import tech.fentalix.student.R;

public class JYGYTest extends AppTest {

	/** A phone being touched is in touch mode: the list then keeps its refresh header at the top. */
	@Before
	public void touchMode() {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	private static ListView list(Activity screen, int id, int rows) {
		ListView list = (ListView) screen.findViewById(id);
		// The check is ">=" because the list may hold rows beyond the data, such as an end row.
		// Callers only need row i to exist.
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() >= rows);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int i) {
		return (Map<String, String>) list.getAdapter().getItem(i);
	}

	private static View rowView(ListView list, int i) {
		// Builds a fresh view from the adapter instead of reading an on-screen child. That
		// reflects the current data even for rows that are not laid out.
		return list.getAdapter().getView(i, null, list);
	}

	private static void click(ListView list, int i) {
		// The built row view is passed as the clicked view, and id equals position.
		list.performItemClick(rowView(list, i), i, i);
	}

	private static Activity openRow(Activity screen, int listId, int i) {
		// Waits for i + 1 rows so that row i exists before it is clicked.
		click(list(screen, listId, i + 1), i);
		return Host.nextScreen();
	}

	/** Flings to the end of the list; the scroll listener sees the list come to rest there. */
	private static void scrollToEnd(Activity screen, ListView list) {
		// Idling 200 ms lets the selection scroll and layout settle before the screen, which
		// registers itself as the scroll listener, is told the list is at rest.
		list.setSelection(list.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((AbsListView.OnScrollListener) screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The list settles at its end twice before the page asked for comes back. */
	private static void settleTwiceAtEnd(Activity screen, ListView list) {
		scrollToEnd(screen, list);
		((AbsListView.OnScrollListener) screen).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	private static void pullDown(ListView list) {
		// The touch goes down at y 5, moves to y 250 and lifts within 200 ms: a 245-pixel drag
		// starting near the top edge.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 250, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 250, 0));
	}

	private static void assertEnd(ListView list) {
		// Only the last row is checked for the end marker.
		Host.await(() -> Host.texts(rowView(list, list.getAdapter().getCount() - 1)).contains("没有更多了"));
	}

	private static Activity publish(Activity from, String text, File photo) {
		tap(from, R.id.btnSubmit);
		Activity pub = Host.nextScreen();
		assertEquals(PublishedActivity.class, pub.getClass());
		((TextView) pub.findViewById(R.id.etContent)).setText(text);
		if (photo != null) {
			// The photo path goes straight into Bimp's static list, with no trip through the
			// picker.
			Bimp.photoPaths.add(photo.getPath());
		}
		tap(pub, R.id.btnSubmit);
		Host.await(pub::isFinishing);
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		return pub;
	}

	@Test
	public void classesShowOwnClassFirstWithBadgesAndTapClearsIt() {
		// The second account's own class, 大二班, comes first with badge 2 and the "mine" marker.
		// Other classes have no marker, and row 2's badge is hidden.
		Activity classes = open(signIn("13800000002", "654321"), 2);
		ListView list = list(classes, R.id.list1, 3);
		View mine = rowView(list, 0);
		assertTrue(Host.texts(mine).startsWith("大二班\n2\n"));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.myclassImage).getVisibility());
		assertEquals("大一班", row(list, 1).get("classname"));
		assertEquals(View.GONE, rowView(list, 1).findViewById(R.id.myclassImage).getVisibility());
		assertEquals(View.GONE, rowView(list, 2).findViewById(R.id.redRl).getVisibility());

		Activity next = openRow(classes, R.id.list1, 0);
		assertEquals(JYGYNextActivity.class, next.getClass());
		awaitText(next, "大二班六一演出视频");
		assertEquals(View.VISIBLE, next.findViewById(R.id.btnSubmit).getVisibility());
		// Opening the class clears its badge in the list. The submit button shows only inside
		// one's own class, so row 2 hides it.
		assertEquals(View.GONE, rowView(list, 0).findViewById(R.id.redRl).getVisibility());
		assertEquals(View.GONE, openRow(classes, R.id.list1, 2).findViewById(R.id.btnSubmit).getVisibility());
	}

	@Test
	public void postsPageNewestFirstToTheEndWhereRefreshPagesAgain() {
		Activity next = openRow(open(signIn(), 2), R.id.list1, 0);
		ListView list = list(next, R.id.list1, 12);
		// The first page holds 12 rows, and row 1 is post 123. Rows 1 and 6 show the picture icon
		// and row 2 does not.
		assertEquals("123", row(list, 1).get("id"));
		assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.picImage).getVisibility());
		assertEquals(View.GONE, rowView(list, 2).findViewById(R.id.picImage).getVisibility());
		assertEquals(View.VISIBLE, rowView(list, 6).findViewById(R.id.picImage).getVisibility());
		// Pulling down at the top with nothing new gives the toast "没有新帖子".
		pullDown(list);
		awaitToast("没有新帖子");

		scrollToEnd(next, list);
		// Paging goes 12, then 22 (ten more), then 25 (three more). Ids run 113 at row 11 and 101
		// at row 23, and dates strictly decrease from row 1 through row 23.
		Host.await(() -> list.getAdapter().getCount() == 22);
		assertEquals("113", row(list, 11).get("id"));
		scrollToEnd(next, list);
		Host.await(() -> list.getAdapter().getCount() == 25);
		assertEquals("101", row(list, 23).get("id"));
		for (int i = 2; i < 24; i++) {
			assertTrue(row(list, i - 1).get("date").compareTo(row(list, i).get("date")) > 0);
		}
		scrollToEnd(next, list);
		assertEnd(list);
		// Tapping the end row must start no activity.
		click(list, list.getAdapter().getCount() - 1);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// The list is brought back to the top before pulling down. Refresh resets it to the first
		// 12 rows, and paging then starts over at 22.
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		((AbsListView.OnScrollListener) next).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		pullDown(list);
		awaitToast("更新成功");
		assertEquals(12, list.getAdapter().getCount());
		scrollToEnd(next, list);
		Host.await(() -> list.getAdapter().getCount() == 22);
	}

	@Test
	public void settlingTwiceAtTheEndLoadsThePageOnceAndPagingGoesOn() {
		MainActivity main = signIn();
		// Nine replies are posted to post 123 straight through NetworkDataLoader before the screen
		// opens. That raises its reply list from 14 rows to 23, which pages as 12, 22, 23 and then
		// the end row.
		for (int i = 0; i < 9; i++) {
			NetworkDataLoader.getStringResFromUrl(URLTool.parse("stu_3_3.aspx", new String[] { "xsid", "1002" },
					new String[] { "starflag", "3" }, new String[] { "artid", "123" }, new String[] { "content", "ok" }));
		}
		Activity next = openRow(open(main, 2), R.id.list1, 0);
		ListView posts = list(next, R.id.list1, 12);
		// Two idle callbacks at the end must still add a single page, giving 22 and not 32.
		settleTwiceAtEnd(next, posts);
		Host.await(() -> posts.getAdapter().getCount() == 22);
		scrollToEnd(next, posts);
		Host.await(() -> posts.getAdapter().getCount() == 25);

		Activity show = openRow(next, R.id.list1, 1);
		ListView replies = list(show, R.id.listA, 12);
		settleTwiceAtEnd(show, replies);
		Host.await(() -> replies.getAdapter().getCount() == 22);
		scrollToEnd(show, replies);
		Host.await(() -> replies.getAdapter().getCount() == 23);
		scrollToEnd(show, replies);
		assertEnd(replies);
	}

	@Test
	public void publishedPostWithTextAndPhotoShowsOnRefresh() throws Exception {
		Activity next = openRow(open(signIn(), 2), R.id.list1, 0);
		ListView list = list(next, R.id.list1, 12);
		tap(next, R.id.btnSubmit);
		Activity empty = Host.nextScreen();
		tap(empty, R.id.btnSubmit);
		assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());

		// A copy of red.png is posted as the photo. After refresh, row 1 carries the title, the
		// poster's name and the picture icon, and its imgurl1 serves exactly the same bytes.
		File photo = new File(next.getCacheDir(), "photo.png");
		Files.copy(Paths.get("stubs/server/files/red.png"), photo.toPath());
		publish(next, "今天的画画作业", photo);
		pullDown(list);
		awaitToast("更新成功");
		assertEquals("今天的画画作业", row(list, 1).get("title"));
		assertTrue(Host.texts(rowView(list, 1)).contains("小明家长"));
		assertEquals(View.VISIBLE, rowView(list, 1).findViewById(R.id.picImage).getVisibility());
		try (InputStream in = new URL(row(list, 1).get("imgurl1")).openStream()) {
			assertArrayEquals(Files.readAllBytes(photo.toPath()), in.readAllBytes());
		}
	}

	@Test
	public void repliesPageAndNewReplyWithFaceShowsOnReturn() {
		MainActivity main = signIn();
		ListView posts = list(openRow(open(main, 2), R.id.list1, 0), R.id.list1, 12);
		// Clicking the post sets its isnew to "0". The started intent is rebuilt into a controller
		// so the test can drive pause and resume.
		click(posts, 1);
		assertEquals("0", row(posts, 1).get("isnew"));
		ActivityController<JYGYShowActivity> controller = Robolectric.buildActivity(JYGYShowActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		JYGYShowActivity show = controller.get();
		awaitText(show, "春游通知");
		ListView list = list(show, R.id.listA, 12);
		// Row 0 is the post body. Replies follow newest first, so row 1 is reply 12, and after
		// paging to 14 rows, row 12 is reply 1.
		assertEquals("各位家长好，春游通知，详情请看图片。", row(list, 0).get("content"));
		assertEquals("回复第12条：收到，谢谢老师！", row(list, 1).get("content"));
		scrollToEnd(show, list);
		Host.await(() -> list.getAdapter().getCount() == 14);
		assertEquals("回复第1条：收到，谢谢老师！", row(list, 12).get("content"));
		scrollToEnd(show, list);
		assertEnd(list);

		// The reply contains the face code [微笑]. After pause and resume it is row 1, and its text
		// has one ImageSpan starting at index 4, right after the four characters of "谢谢老师".
		publish(show, "谢谢老师[微笑]", null);
		controller.pause().resume();
		Host.await(() -> "谢谢老师[微笑]".equals(row(list, 1).get("content")));
		Spanned text = (Spanned) ((TextView) rowView(list, 1).findViewById(R.id.nrText)).getText();
		assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
		assertEquals(4, text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]));
		scrollToEnd(show, list);
		Host.await(() -> list.getAdapter().getCount() == 15);

		// Reopening the class list shows rednum "1" on the first class.
		ListView classes = list(open(main, 2), R.id.list1, 3);
		assertEquals("1", row(classes, 0).get("rednum"));
	}

	@Test
	public void pictureTileOpensPagerAtItAndVideoRowsOpenPlayers() {
		Activity classes = open(signIn(), 2);
		Activity next = openRow(classes, R.id.list1, 0);
		Activity show = openRow(next, R.id.list1, 4);
		// Post 4's image3 opens the pager at its third of four pictures, shown as "3 / 4".
		rowView(list(show, R.id.listA, 1), 0).findViewById(R.id.image3).performClick();
		awaitText(Host.nextScreen(), "3 / 4");

		// Post 6's video opens JYGYVideoActivity on the clip URL. The video row in class 1's post
		// 1 opens JYGYVideIOSActivity, which finishes at once with a toast.
		show = openRow(next, R.id.list1, 6);
		rowView(list(show, R.id.listA, 1), 0).findViewById(R.id.imagev).performClick();
		Activity player = Host.nextScreen();
		assertEquals(JYGYVideoActivity.class, player.getClass());
		assertEquals("http://www.school-app.example:8000/files/clip1.mp4",
				shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());

		show = openRow(openRow(classes, R.id.list1, 1), R.id.list1, 1);
		rowView(list(show, R.id.listA, 1), 0).findViewById(R.id.imagev).performClick();
		player = Host.nextScreen();
		assertEquals(JYGYVideIOSActivity.class, player.getClass());
		assertTrue(player.isFinishing());
		assertEquals("该视频不存在或已删除", ShadowToast.getTextOfLatestToast());
	}
}
