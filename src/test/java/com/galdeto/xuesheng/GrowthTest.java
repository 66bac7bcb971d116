/*
 * Robolectric tests that drive the growth-record function, funid 1 on the main menu. Each test
 * signs in, opens the category screen and waits for its progress view to hide. It then walks
 * through the list, photo grid, pager, text upload, publish and picker screens, checking adapter
 * rows, toasts and badges against the server's answers. The helpers read rows as string maps, fire
 * long-press listeners directly, press dialog buttons, and pause then resume a screen so it runs
 * its reload again. Bimp.photoPaths is static and shared by the picker and publish screens, so the
 * picker test clears it before it starts.
 */
package com.galdeto.xuesheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galdeto.xuesheng.czda.CZDAGridActivity;
import com.galdeto.xuesheng.czda.CZDAListActivity;
import com.galdeto.xuesheng.czda.CZDATextListActivity;
import com.galdeto.xuesheng.czda.CZDATextUploadActivity;
import com.galdeto.xuesheng.imagepager.HackyViewPager;
import com.galdeto.xuesheng.imagepager.ImageChooseActivity;
import com.galdeto.xuesheng.imagepager.ImagePagerActivity;
import com.galdeto.xuesheng.picupload.Bimp;
import com.galdeto.xuesheng.picupload.PublishedActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import school.Host;
import tech.fentalix.student.R;

public class GrowthTest extends AppTest {

	/** Signs in, opens 成长档案 and waits for its badges. */
	private Activity growth() {
		// Funid 1 is the tag on the menu icon that opens this screen. The progress view turning
		// GONE is the sign that the badge counts have arrived.
		Activity screen = open(signIn(), 1);
		Host.await(() -> screen.findViewById(R.id.progress).getVisibility() == View.GONE);
		return screen;
	}

	/** The list's rows once loaded, the count given. */
	private static AbsListView awaitRows(Activity screen, int id, int count) {
		AbsListView list = (AbsListView) screen.findViewById(id);
		// The adapter stays null until the first load, so getCount alone could throw. The count
		// check also waits past reloads after an add or a delete, which keep the same adapter.
		Host.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
		return list;
	}

	@SuppressWarnings("unchecked")
	private static String row(AbsListView list, int i, String key) {
		// Each row is a map from column name to string value. The cast is unchecked because
		// getItem returns Object.
		return ((Map<String, String>) list.getAdapter().getItem(i)).get(key);
	}

	private static void longPress(AbsListView list, int i) {
		// This calls the screen's listener directly with a null view and id equal to position,
		// since no touch is simulated.
		list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
	}

	private static void answer(int button) {
		// This takes the most recent dialog the app built, and fails if it is no longer showing
		// before its button is pressed.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		ask.getButton(button).performClick();
	}

	private static void resume(Activity screen) {
		// Pause followed by resume makes the screen run onResume again. Tests rely on that to
		// reload lists and badges after another screen has changed the data.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
	}

	@Test
	public void categoriesShowUnreadBadgesAndOpenTheirLists() {
		Activity main = growth();
		// Expected badges: category 0 shows 2 unread, category 1 has its badge hidden, and
		// categories 2 and 3 show 1 each.
		assertEquals("2", ((TextView) main.findViewById(R.id.redTv)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.redRl1).getVisibility());
		assertEquals("1", ((TextView) main.findViewById(R.id.redTv2)).getText().toString());
		assertEquals("1", ((TextView) main.findViewById(R.id.redTv3)).getText().toString());

		tap(main, R.id.rel_00);
		Activity list = Host.nextScreen();
		assertEquals(CZDAListActivity.class, list.getClass());
		awaitText(list, "精彩的瞬间");
		awaitRows(list, R.id.listView, 3);
		// The main screen is tapped again while the list screen is on top; Robolectric still
		// delivers the click to the older activity.
		tap(main, R.id.rel_03);
		assertEquals(CZDATextListActivity.class, Host.nextScreen().getClass());

		// Only categories 0 and 3 were opened, so after resume their badges are gone while
		// category 2 still shows 1.
		resume(main);
		Host.await(() -> main.findViewById(R.id.redRl).getVisibility() == View.GONE
				&& main.findViewById(R.id.redRl3).getVisibility() == View.GONE);
		assertEquals("1", ((TextView) main.findViewById(R.id.redTv2)).getText().toString());
	}

	@Test
	public void dateShowsPhotosThatOpenInPagerAndLongPressDeletes() {
		Activity main = growth();
		tap(main, R.id.rel_00);
		Activity list = Host.nextScreen();
		AbsListView dates = awaitRows(list, R.id.listView, 3);
		// Dates come newest first, so row 0 is later than row 2.
		assertEquals("2025-06-20", row(dates, 0, "date"));
		assertEquals("2025-05-30", row(dates, 2, "date"));
		// Position 1 is the middle date. Its grid holds two photos, and the title shows that count
		// in parentheses.
		dates.performItemClick(null, 1, 1);
		Activity grid = Host.nextScreen();
		assertEquals(CZDAGridActivity.class, grid.getClass());
		AbsListView photos = awaitRows(grid, R.id.gridView, 2);
		awaitText(grid, "精彩的瞬间(2)");

		photos.performItemClick(null, 1, 1);
		Activity pager = Host.nextScreen();
		assertEquals(ImagePagerActivity.class, pager.getClass());
		// The pager opens at the tapped photo, index 1. Its description is the date followed by
		// that photo's memo.
		assertEquals(1, ((HackyViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2025-06-15 第2张", ((TextView) pager.findViewById(R.id.tvDescr)).getText().toString());

		// The first long press is cancelled with the negative button and deletes nothing; the
		// second is confirmed. Once photo 0 is gone, the former photo 1 moves up to index 0 and
		// the title count drops to 1.
		longPress(photos, 0);
		answer(DialogInterface.BUTTON_NEGATIVE);
		longPress(photos, 0);
		answer(DialogInterface.BUTTON_POSITIVE);
		awaitText(grid, "精彩的瞬间(1)");
		assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
		assertEquals("2025-06-15 第2张", row(photos, 0, "memo"));
	}

	@Test
	public void textsAreListedAddedAndDeleted() {
		Activity main = growth();
		tap(main, R.id.rel_03);
		Activity list = Host.nextScreen();
		AbsListView texts = awaitRows(list, R.id.listView, 3);
		assertEquals("妈妈，月亮为什么跟着我走？", row(texts, 0, "content"));

		tap(list, R.id.btnSubmit);
		Activity upload = Host.nextScreen();
		assertEquals(CZDATextUploadActivity.class, upload.getClass());
		((TextView) upload.findViewById(R.id.etText)).setText("   ");
		// Whitespace-only text must neither raise a toast nor close the screen. Comparing toast
		// counts shows that nothing was shown.
		int toasts = ShadowToast.shownToastCount();
		tap(upload, R.id.btnSubmit);
		assertEquals(toasts, ShadowToast.shownToastCount());
		assertFalse(upload.isFinishing());
		((TextView) upload.findViewById(R.id.etText)).setText("老师今天夸我了！");
		tap(upload, R.id.btnSubmit);
		Host.await(upload::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// The new text must come back first and carry today's date. LocalDate.now uses the JVM's
		// default zone.
		resume(list);
		Host.await(() -> texts.getAdapter().getCount() == 4);
		assertEquals("老师今天夸我了！", row(texts, 0, "content"));
		assertEquals(LocalDate.now().toString(), row(texts, 0, "date"));

		// Deleting row 1 moves the former row 2 up into row 1.
		longPress(texts, 1);
		answer(DialogInterface.BUTTON_POSITIVE);
		Host.await(() -> texts.getAdapter().getCount() == 3);
		assertEquals("删除完成", ShadowToast.getTextOfLatestToast());
		assertEquals("我长大了要当宇航员。", row(texts, 1, "content"));
	}

	@Test
	public void photosChosenOnTheDeviceAreUploadedUnderToday() throws Exception {
		// Ten images are inserted into MediaStore, and a real PNG is copied to each one's DATA
		// path. That gives the picker ten files, one more than its limit of nine.
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		for (int i = 0; i < 10; i++) {
			ContentValues photo = new ContentValues();
			photo.put(MediaStore.Images.Media.DISPLAY_NAME, "photo" + i + ".png");
			photo.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
			try (Cursor c = media.query(media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo),
					new String[] { MediaStore.Images.Media.DATA }, null, null, null)) {
				c.moveToFirst();
				Path file = Paths.get(c.getString(0));
				Files.createDirectories(file.getParent());
				Files.copy(Paths.get("stubs/server/files/red.png"), file);
			}
		}
		Activity main = growth();
		tap(main, R.id.rel_02);
		Activity list = Host.nextScreen();
		AbsListView dates = awaitRows(list, R.id.listView, 2);
		tap(list, R.id.btnSubmit);
		Activity publish = Host.nextScreen();
		assertEquals(PublishedActivity.class, publish.getClass());
		// With no text and no photo the screen shows a toast at once. With text only, the server
		// refuses with "添加失败：没有图片" and the screen stays open.
		tap(publish, R.id.btnSubmit);
		assertEquals("请输入内容或选择图片", ShadowToast.getTextOfLatestToast());
		((TextView) publish.findViewById(R.id.etContent)).setText("第一次自己穿鞋");
		tap(publish, R.id.btnSubmit);
		Host.await(() -> "添加失败：没有图片".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(publish.isFinishing());

		AdapterView<?> tiles = (AdapterView<?>) publish.findViewById(R.id.gridView);
		// With no photos picked, tile 0 opens the picker. peekNextStartedActivity leaves the
		// intent in the queue, so it can be paired with the picker's result later.
		tiles.performItemClick(null, 0, 0);
		Intent choose = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		Activity picker = Host.nextScreen();
		assertEquals(ImageChooseActivity.class, picker.getClass());
		HackyViewPager pager = (HackyViewPager) picker.findViewById(R.id.pager);
		// Ten pages are checked against a limit of nine. The tenth is refused with a toast, and
		// the label stays at 9/9.
		for (int i = 0; i < 10; i++) {
			pager.setCurrentItem(i);
			picker.findViewById(R.id.cbChecked).performClick();
		}
		assertEquals("最多选择9张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("已选9/9", ((TextView) picker.findViewById(R.id.btnSubmit)).getText().toString());
		tap(picker, R.id.btnSubmit);
		// Hands the picker's result code and intent to the publish screen as the result of the
		// request it made.
		shadowOf(publish).receiveResult(choose, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(9, Bimp.photoPaths.size());
		assertEquals(9, tiles.getAdapter().getCount());
		// Nine photos fill nine tiles. Tapping tile 0 now must not change the picked list.
		tiles.performItemClick(null, 0, 0);
		assertEquals(9, Bimp.photoPaths.size());

		tap(publish, R.id.btnSubmit);
		Host.await(publish::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		resume(list);
		// The upload adds a third date at the top, dated today, holding nine photos. Photo 0's
		// memo is the text that was typed.
		Host.await(() -> dates.getAdapter().getCount() == 3);
		String today = LocalDate.now().toString();
		assertEquals(today, row(dates, 0, "date"));
		dates.performItemClick(null, 0, 0);
		Activity grid = Host.nextScreen();
		AbsListView photos = awaitRows(grid, R.id.gridView, 9);
		assertEquals("第一次自己穿鞋", row(photos, 0, "memo"));
		assertTrue(row(photos, 8, "img").endsWith(".png"));
	}

	@Test
	public void pickerKeepsItsPageAndPicksWhenTurned() {
		// Bimp.photoPaths is static, so picks left over from earlier tests are cleared first.
		Bimp.photoPaths.clear();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChooseActivity.class)
				.putExtra("images", new String[] { "file:///a.png", "file:///b.png", "file:///c.png" })
				.putExtra("maxCount", 9).putExtra("map", new HashMap<Integer, String>());
		// The picker gets three file URIs, a limit of 9 and an empty map of picks.
		ActivityController<ImageChooseActivity> picker = Robolectric.buildActivity(ImageChooseActivity.class, intent).setup();
		((HackyViewPager) picker.get().findViewById(R.id.pager)).setCurrentItem(1);
		tap(picker.get(), R.id.cbChecked);
		// recreate rebuilds the activity the way a configuration change does. The page must come
		// back at 1, shown one-based as "2 / 3", and still checked.
		Activity turned = picker.recreate().get();
		assertEquals("2 / 3", ((TextView) turned.findViewById(R.id.textHint)).getText().toString());
		assertTrue(((CheckBox) turned.findViewById(R.id.cbChecked)).isChecked());
		((HackyViewPager) turned.findViewById(R.id.pager)).setCurrentItem(2);
		tap(turned, R.id.cbChecked);
		tap(turned, R.id.btnSubmit);
		// The result map is keyed by zero-based page index: page 1 was picked before recreating
		// and page 2 after.
		assertEquals(Set.of(1, 2), ((Map<?, ?>) shadowOf(turned).getResultIntent().getSerializableExtra("map")).keySet());
	}
}
