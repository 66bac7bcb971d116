/*
 * Robolectric tests for the screens that send text or form data: instructions, suggestions, the
 * award-entry form and the pickup notice. Two helpers read list rows: one waits for an adapter and
 * the other renders a single row as joined text. Each test checks what the screen shows, then
 * checks the toasts and what the test server recorded after submitting. The entry-form test steps
 * through its validation one field at a time to fix the order of the checks.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdeto.xuesheng.jsxt.JSXTActivity;
import com.galdeto.xuesheng.yjhd.YJHDMainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import school.Host;
import tech.fentalix.student.R;

public class SendTest extends AppTest {

	/**
	 * Waits until the list has an adapter before returning it, because the rows arrive from the
	 * server after the screen opens.
	 */
	private static ListAdapter rows(Activity screen, int list) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		Host.await(() -> view.getAdapter() != null);
		return (ListAdapter) view.getAdapter();
	}

	/**
	 * Renders row i without a recycled view and joins its texts. It does not wait, so rows should
	 * be called first.
	 */
	private static String row(Activity screen, int list, int i) {
		AdapterView<?> view = (AdapterView<?>) screen.findViewById(list);
		return Host.texts(((ListAdapter) view.getAdapter()).getView(i, null, view));
	}

	@Test
	public void instructionsShowReplyAndSendAddsFirstRow() {
		Activity screen = open(signIn(), 5);
		assertEquals(2, rows(screen, R.id.list1).getCount());
		// A row with a reply adds the reply heading and the reply text after the content and its
		// two dates.
		assertEquals("孩子这两天有点咳嗽，请提醒他多喝水。\n2025-06-25\n2025-06-25\n回复：\n好的，已提醒孩子多喝水，午睡时也会注意。\n",
				row(screen, R.id.list1, 0));
		assertEquals("今天下午奶奶来接。\n2025-06-20\n2025-06-20\n", row(screen, R.id.list1, 1));

		// Input of only spaces counts as empty and is refused with the forgot-to-fill-in toast.
		type(screen, R.id.edTv, "  ");
		tap(screen, R.id.btnFaSong);
		assertEquals("哎呀~是不是忘了填写内容就忙着提交了？", ShadowToast.getTextOfLatestToast());

		type(screen, R.id.edTv, "明天爷爷来接，请让孩子带上水杯。");
		tap(screen, R.id.btnFaSong);
		awaitToast("上传成功");
		// A sent instruction is placed at the top of the list. The field is then cleared and the
		// button enabled again.
		assertEquals(3, rows(screen, R.id.list1).getCount());
		assertTrue(row(screen, R.id.list1, 0).startsWith("明天爷爷来接，请让孩子带上水杯。\n"));
		assertEquals("", ((TextView) screen.findViewById(R.id.edTv)).getText().toString());
		assertTrue(screen.findViewById(R.id.btnFaSong).isEnabled());
	}

	@Test
	public void suggestionsShowSchoolRepliesAndSendAppends() {
		Activity screen = open(signIn(), 7);
		assertEquals(3, rows(screen, R.id.list1).getCount());
		assertEquals("希望能多安排一些户外活动。\n2025-06-10\n", row(screen, R.id.list1, 0));
		assertEquals("感谢建议，下周起每天增加半小时户外活动。\n", row(screen, R.id.list1, 1));
		// Row 1 is the school's reply to the suggestion in row 0: it shows hfTv and hides nrTv.
		View reply = rows(screen, R.id.list1).getView(1, null, null);
		assertEquals(View.VISIBLE, reply.findViewById(R.id.hfTv).getVisibility());
		assertEquals(View.GONE, reply.findViewById(R.id.nrTv).getVisibility());

		type(screen, R.id.edTv, "希望增加亲子活动。");
		tap(screen, R.id.btnSubmit);
		awaitToast("上传成功");
		assertEquals(4, rows(screen, R.id.list1).getCount());
		// Unlike instructions, a new suggestion is added at the end, here as index 3.
		assertTrue(row(screen, R.id.list1, 3).startsWith("希望增加亲子活动。\n"));
	}

	@Test
	public void awardEntryIsRecordedAndCountsInAwardsTable() {
		Activity main = open(signIn(), 11);
		awaitText(main, "推荐新生入园有奖：每成功推荐一名新生入园，即可参加年度评奖。");
		tap(main, R.id.button1);
		Activity post = Host.nextScreen();
		String[] form = { "王小米", "2013", "2", "28", "幸福路 8 号 3#楼", "王芳", "13900000000" };
		int[] ids = { R.id.editText1, R.id.editText2_1, R.id.editText2_2, R.id.editText2_3, R.id.editText3, R.id.editText4, R.id.editText5 };
		for (int i = 0; i < ids.length; i++) {
			type(post, ids[i], form[i]);
		}
		tap(post, R.id.btnSubmit);
		awaitToast("提交成功，请等待审核");
		assertTrue(post.isFinishing());
		List<Map<String, Object>> entries = server.recorded("entry");
		assertEquals(1, entries.size());
		assertEquals("1001", entries.get(0).get("xsid"));
		assertEquals("王小米", entries.get(0).get("name"));
		// The three birthday fields are joined with dashes as typed, without zero padding, so
		// 2013, 2 and 28 become "2013-2-28". xsid comes from the signed-in account.
		assertEquals("2013-2-28", entries.get(0).get("birthday"));
		assertEquals("幸福路 8 号 3#楼", entries.get(0).get("address"));
		assertEquals("13900000000", entries.get(0).get("phone"));

		tap(main, R.id.btnSubmit);
		Activity info = Host.nextScreen();
		// A heading row followed by three award rows. Each gives the award, how many were
		// recommended, how many won and the prize.
		assertEquals(4, rows(info, R.id.list1).getCount());
		assertEquals("奖项\n推荐人数\n获奖人数\n奖金\n", row(info, R.id.list1, 0));
		assertEquals("一等奖\n5\n0\n500元\n", row(info, R.id.list1, 1));
		assertEquals("三等奖\n1\n1\n50元\n", row(info, R.id.list1, 3));
	}

	@Test
	public void entryFieldsAreCheckedInOrder() {
		Activity main = open(signIn(), 11);
		tap(main, R.id.button1);
		Activity post = Host.nextScreen();
		// Each step gives the field to type into (null for none), the toast expected after
		// submitting and the value to type. Dates are checked against the month: with year 2012
		// and month 2, day 30 is refused and 29 is accepted. Changing the year to 2013 makes 29
		// invalid. Month 4 makes it valid again, then day 31 is refused and 30 is accepted.
		String[][] steps = {
				{ null, "儿童姓名不能为空" }, { "editText1", "年份不能为空", "王小米" },
				{ "editText2_1", "年份填写不正确", "2016" }, { "editText2_1", "年份填写不正确", "2008" },
				{ "editText2_1", "月份不能为空", "2012" }, { "editText2_2", "月份填写不正确", "13" },
				{ "editText2_2", "日期不能为空", "2" }, { "editText2_3", "日期填写不正确", "30" },
				{ "editText2_3", "家庭住址不能为空", "29" }, { "editText2_1", "日期填写不正确", "2013" },
				{ "editText2_2", "家庭住址不能为空", "4" }, { "editText2_3", "日期填写不正确", "31" },
				{ "editText2_3", "家庭住址不能为空", "30" }, { "editText3", "联系人不能为空", "幸福路8号" },
				{ "editText4", "联系电话不能为空", "王芳" } };
		for (String[] step : steps) {
			if (step[0] != null) {
				// The field is found by its resource name, so the table can hold plain strings.
				type(post, post.getResources().getIdentifier(step[0], "id", post.getPackageName()), step[2]);
			}
			tap(post, R.id.btnSubmit);
			assertEquals(step[1], ShadowToast.getTextOfLatestToast());
		}
		// Every step hit a validation error, so nothing reached the server and the form stays
		// open.
		assertTrue(server.recorded("entry").isEmpty());
		assertFalse(post.isFinishing());
	}

	@Test
	public void noAwardActivityDisablesEntry() {
		Activity screen = Host.show(new Intent(signIn("13800000002", "654321"), YJHDMainActivity.class));
		// An account whose school has no award activity gets a toast, and the entry button is
		// disabled.
		awaitToast("该园目前没有有奖活动");
		assertFalse(screen.findViewById(R.id.button1).isEnabled());
	}

	@Test
	public void pickupNoticeForSelectedPersonAndRepeatRefused() {
		Activity screen = open(signIn(), 13);
		awaitText(screen, "接送时间：  16:30-17:30");
		awaitText(screen, "大一班");
		AdapterView<?> grid = (AdapterView<?>) screen.findViewById(R.id.mGridView);
		ListAdapter people = rows(screen, R.id.mGridView);
		assertEquals(3, people.getCount());
		assertEquals("张伟\n刘芳\n张建国\n", row(screen, R.id.mGridView, 0) + row(screen, R.id.mGridView, 1) + row(screen, R.id.mGridView, 2));

		// Selects the second person. The send that follows records that person's name together
		// with the account's cwid.
		grid.performItemClick(people.getView(1, null, grid), 1, 1);
		tap(screen, R.id.btnSend);
		awaitToast("提交成功，园方已经收到您的通知了");
		List<Map<String, Object>> sent = server.recorded("pickup");
		assertEquals(1, sent.size());
		assertEquals("210012", sent.get(0).get("cwid"));
		assertEquals("刘芳", sent.get(0).get("name"));

		tap(screen, R.id.btnSend);
		// A second send for the same person is refused on the device with a toast naming them, and
		// no second record reaches the server.
		awaitToast("园方已收到由刘芳接送的通知，请勿重复发送");
		assertEquals(1, server.recorded("pickup").size());
	}

	@Test
	public void pickupWithoutRecordShowsNoPeople() {
		Activity screen = Host.show(new Intent(signIn("13800000002", "654321"), JSXTActivity.class));
		// The second account has no pickup record, so the grid has no people and the child's name
		// is not shown.
		assertEquals(0, rows(screen, R.id.mGridView).getCount());
		assertFalse(Host.texts(screen.getWindow().getDecorView()).contains("小红"));
	}
}
