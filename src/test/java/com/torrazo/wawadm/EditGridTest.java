/*
 * Drives the four home tabs of MiniBrowser: a long press turns on edit mode, a badge deletes an
 * item after a confirmation, and touch events built at picture centres drag items. Saved lists are
 * read back through the matching Utils class or by a fresh start. The static falg of each of the
 * four adapters outlives the activity, so it is copied before each test and put back after it. The
 * last two tests call the Utils classes directly to check each tab's saved list and the rules for
 * adding a custom site.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrazo.wawadm.adapter.EditGridAdapter;
import com.torrazo.wawadm.adapter.EditGridDmGameAdapter;
import com.torrazo.wawadm.adapter.EditGridDmMagazineAdapter;
import com.torrazo.wawadm.adapter.EditGridDmVideoAdapter;
import com.torrazo.wawadm.domain.DmGame;
import com.torrazo.wawadm.domain.DmMagazine;
import com.torrazo.wawadm.domain.DmVideo;
import com.torrazo.wawadm.domain.Icon;
import com.torrazo.wawadm.utils.DmGamesUtils;
import com.torrazo.wawadm.utils.DmMagazinesUtils;
import com.torrazo.wawadm.utils.DmVideosUtils;
import com.torrazo.wawadm.utils.IconsUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Editing the home grids from MiniBrowser: edit mode by long press, delete, drag, keeping the
 * edits, adding a custom site; then the rules of the saved lists.
 */
public class EditGridTest extends AppTestBase {
	/**
	 * The four static falg values, copied before each test and restored afterwards.
	 */
	private int[] falgs;

	@Before
	public void keepFalgs() {
		// The order here must match the indexes used in resetFalgs.
		falgs = new int[] { EditGridAdapter.falg, EditGridDmGameAdapter.falg, EditGridDmMagazineAdapter.falg, EditGridDmVideoAdapter.falg };
	}

	@After
	public void resetFalgs() {
		EditGridAdapter.falg = falgs[0];
		EditGridDmGameAdapter.falg = falgs[1];
		EditGridDmMagazineAdapter.falg = falgs[2];
		EditGridDmVideoAdapter.falg = falgs[3];
	}

	private static MiniBrowser start() {
		MiniBrowser main = startMain();
		// The launch opens the help pages first. Consuming that intent lets later
		// getNextStartedActivity calls see only launches the test causes.
		shadowOf(main).getNextStartedActivity(); // the help pages
		return main;
	}

	private static void idle() {
		// Runs every main-looper task due within the next 50 ms, including the re-layout after a
		// change.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Shows the tab and gives back its grid, laid out */
	private static GridView show(MiniBrowser main, int tab) {
		((RadioButton) main.findViewById(tab)).performClick();
		idle();
		// The tab's content is the first child of mini_content, and the grid gricon sits inside
		// it.
		GridView grid = (GridView) ((FrameLayout) main.findViewById(R.id.mini_content)).getChildAt(0).findViewById(R.id.gricon);
		// When every item has a laid-out cell, getChildAt(i) is the cell for position i, which the
		// touch helpers rely on.
		assertEquals(grid.getAdapter().getCount(), grid.getChildCount());
		return grid;
	}

	private static String names(GridView grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Labels come from adapter views built fresh, then are joined by single spaces.
			names.append(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.itemText)).getText()).append(' ');
		}
		return names.toString().trim();
	}

	private static String countText(GridView grid) {
		// The count text sits in the grid's parent, next to the grid.
		return ((TextView) ((View) grid.getParent()).findViewById(R.id.menu_text)).getText().toString();
	}

	private static void longPress(GridView grid) {
		// performLongClick returns true only if a listener handled the press.
		assertTrue(grid.getChildAt(0).performLongClick());
		idle();
	}

	/** Clicks the delete badge of the item and confirms */
	private static void delete(GridView grid, int position) {
		// The additemImage view on a cell is its delete badge. delete_icon_sumbit confirms the
		// deletion.
		grid.getChildAt(position).findViewById(R.id.additemImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.delete_icon_sumbit).performClick();
		assertFalse(dialog.isShowing());
		idle();
	}

	@Test
	public void longPressTurnsOnEditModeWithCountAndBadges() {
		MiniBrowser main = start();
		GridView games = show(main, R.id.topButtonLeft);
		longPress(games);
		// After the long press the game adapter's falg is 0, which is the value this test checks
		// for edit mode.
		assertEquals(0, EditGridDmGameAdapter.falg);
		assertEquals("当前共用3个桌面应用", countText(games));
		// Three games plus the add item: cells 0 to 2 show a badge, and cell 3, the add item, has
		// none.
		for (int i = 0; i < 4; i++) {
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, games.getChildAt(i).findViewById(R.id.additemImage).getVisibility());
		}
	}

	@Test
	public void deleteConfirmRemovesRecordsCountsAndSaves() {
		MiniBrowser main = start();
		GridView videos = show(main, R.id.topButtonFour);
		longPress(videos);
		videos.getChildAt(0).findViewById(R.id.additemImage).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("您是否要删除  ”电影“  桌面应用？", ((TextView) dialog.findViewById(R.id.text_icon)).getText().toString());
		dialog.findViewById(R.id.delete_icon_sumbit).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("电视剧 播放器 添加", names(videos));
		assertEquals("当前共用2个桌面应用", countText(videos));
		// The deleted item goes to the readDicon list, while the saved grid keeps the other three.
		assertEquals("电影", DmVideosUtils.readDicon(main).get(0).name);
		assertEquals(1, DmVideosUtils.readDicon(main).size());
		assertEquals(Arrays.asList("电视剧", "播放器", "添加"), names(DmVideosUtils.readListIcons(main, null)));
	}

	/**
	 * Picture centre in grid coordinates, e.g. cell left 100, picture left 10 and width 60 give x
	 * = 140.
	 */
	private static MotionEvent touch(int action, GridView grid, int position) {
		View item = grid.getChildAt(position);
		View image = item.findViewById(R.id.itemImage);
		float x = item.getLeft() + image.getLeft() + image.getWidth() / 2f;
		float y = item.getTop() + image.getTop() + image.getHeight() / 2f;
		return at(action, x, y);
	}

	private static MotionEvent at(int action, float x, float y) {
		// Both the down time and the event time are now, with meta state 0.
		return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** Plays a drag on the grid from one item's picture to another's */
	private static void drag(GridView grid, int from, int to) {
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, from));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid, to));
		grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid, to));
		idle();
	}

	@Test
	public void dragMovesTheItemAndSavesTheOrderButNeverOntoTheAddItem() {
		MiniBrowser main = start();
		GridView games = show(main, R.id.topButtonLeft);
		longPress(games);
		// Starting order "连连看 俄罗斯方块 中国象棋 添加": moving cell 0 to 2 shifts the two between one place
		// left.
		drag(games, 0, 2);
		assertEquals("俄罗斯方块 中国象棋 连连看 添加", names(games));
		assertEquals(Arrays.asList("俄罗斯方块", "中国象棋", "连连看", "添加"), names(DmGamesUtils.readListIcons(main, null)));
		// Dropping onto the add item and dragging the add item both leave the order unchanged.
		drag(games, 1, 3);
		drag(games, 3, 0);
		assertEquals("俄罗斯方块 中国象棋 连连看 添加", names(games));
	}

	@Test
	public void afterADragATapAPressBesideThePictureAndACancelMoveNothingAndAGapKeepsTheTarget() {
		MiniBrowser main = start();
		for (int tab : new int[] { R.id.topButtonLeft, R.id.topButtonMiddle, R.id.topButtonRight, R.id.topButtonFour }) {
			GridView grid = show(main, tab);
			longPress(grid);
			String[] first = names(grid).split(" ");
			// Swaps the first two names and keeps the rest. The substring starts at the space
			// after the second name, e.g. "A B C 添加" becomes "B A C 添加".
			String swapped = first[1] + " " + first[0] + names(grid).substring(first[0].length() + first[1].length() + 1);
			drag(grid, 0, 1);
			assertEquals(swapped, names(grid));

			// A press and lift with no move in between reorders nothing.
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, 0));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid, 0));
			idle();
			assertEquals(swapped, names(grid));

			View item = grid.getChildAt(0);
			// A press 2 px inside the cell's left edge, beside the picture, starts no drag, so the
			// move and lift that follow change nothing.
			grid.dispatchTouchEvent(at(MotionEvent.ACTION_DOWN, item.getLeft() + 2, item.getTop() + item.getHeight() / 2f));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid, 1));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, grid, 1));
			idle();
			assertEquals(swapped, names(grid));

			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, 0));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid, 1));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_CANCEL, grid, 1));
			idle();
			// A cancel partway through a drag must leave cell 0 visible and the order unchanged.
			assertEquals(View.VISIBLE, grid.getChildAt(0).getVisibility());
			assertEquals(swapped, names(grid));

			// lifted over the spacing between the first two cells
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, grid, 1));
			grid.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, grid, 0));
			// A point 2 px right of the first cell, at half its height, falls on no cell, as
			// pointToPosition's -1 confirms. Lifting there still drops on cell 0, the last cell
			// the move reached, which restores the starting order.
			MotionEvent gap = at(MotionEvent.ACTION_MOVE, grid.getChildAt(0).getRight() + 2, grid.getChildAt(0).getBottom() / 2f);
			assertEquals(-1, grid.pointToPosition((int) gap.getX(), (int) gap.getY()));
			grid.dispatchTouchEvent(gap);
			gap.setAction(MotionEvent.ACTION_UP);
			grid.dispatchTouchEvent(gap);
			idle();
			assertEquals(String.join(" ", first), names(grid));
		}
	}

	@Test
	public void deletionsOnEveryTabAreShownOnTheNextStart() {
		MiniBrowser main = start();
		int[] tabs = { R.id.topButtonLeft, R.id.topButtonMiddle, R.id.topButtonRight, R.id.topButtonFour };
		for (int tab : tabs) {
			GridView grid = show(main, tab);
			longPress(grid);
			delete(grid, 0);
		}
		// The second start reads the saved lists, so each tab shows its list without the deleted
		// first item.
		MiniBrowser next = start();
		String[] kept = { "俄罗斯方块 中国象棋 添加", "游戏 视频 软件 添加", "汽车杂志 添加", "电视剧 播放器 添加" };
		for (int i = 0; i < tabs.length; i++) {
			assertEquals(kept[i], names(show(next, tabs[i])));
		}
	}

	@Test
	public void theAddItemOpensTheAddDialogAndTheNewSiteOpensItsAddress() {
		MiniBrowser main = start();
		GridView games = show(main, R.id.topButtonLeft);
		// Cell 3 is the add item. Tapping it opens the add dialog instead of a site.
		games.performItemClick(games.getChildAt(3), 3, 3); // 添加
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		EditText name = (EditText) dialog.findViewById(R.id.add_dialog_name);
		EditText url = (EditText) dialog.findViewById(R.id.add_dialog_url);
		View submit = dialog.findViewById(R.id.add_dialog_submit);
		// An empty title is refused first, then an invalid address, and the dialog stays open
		// through both.
		submit.performClick();
		assertEquals("请输入标题信息!", ShadowToast.getTextOfLatestToast());
		name.setText("样例网页");
		url.setText("not a url");
		submit.performClick();
		assertEquals("请输入有效的地址信息!", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		url.setText("127.0.0.1:8765/pages/sample.html");
		submit.performClick();
		assertFalse(dialog.isShowing());
		idle();

		int site = Arrays.asList(names(games).split(" ")).indexOf("样例网页");
		assertTrue(site >= 0);
		assertEquals("#http://127.0.0.1:8765/pages/sample.html", DmGamesUtils.readListIcons(main, null).get(site).url);

		int count = games.getAdapter().getCount();
		// The add item is now the last cell, at count - 1.
		games.performItemClick(games.getChildAt(count - 1), count - 1, count - 1); // the same site again
		dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.add_dialog_name)).setText("样例网页");
		((EditText) dialog.findViewById(R.id.add_dialog_url)).setText("127.0.0.1:8765/pages/sample.html");
		dialog.findViewById(R.id.add_dialog_submit).performClick();
		assertEquals("该网址已存在", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		idle();
		// The refused duplicate adds nothing to the grid or to the saved list.
		assertEquals(count, games.getAdapter().getCount());
		assertEquals(count, DmGamesUtils.readListIcons(main, null).size());

		// Tapping the new site loads its address without the "#".
		games.performItemClick(games.getChildAt(site), site, site);
		WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
		assertEquals("http://127.0.0.1:8765/pages/sample.html", shadowOf(web).getLastLoadedUrl());
	}

	private static List<String> names(List<?> items) {
		List<String> names = new ArrayList<String>();
		for (Object item : items) {
			names.add(((Icon) item).name);
		}
		return names;
	}

	@Test
	public void eachTabKeepsItsOwnSavedListAndTheFeedOnlyWithoutOne() {
		Context c = RuntimeEnvironment.getApplication();
		ArrayList<Icon> feed = new ArrayList<Icon>();
		// With no saved list, readListIcons returns the very feed object that was passed in.
		assertSame(feed, IconsUtils.readListIcons(c, feed));
		IconsUtils.saveListIcons(c, new ArrayList<Icon>(Arrays.asList(new Icon("新闻", "n.png", "http://a/n"))));
		DmGamesUtils.saveListIcons(c, new ArrayList<DmGame>(Arrays.asList(new DmGame("连连看", "l.png", "http://a/l"))));
		DmMagazinesUtils.saveListIcons(c, new ArrayList<DmMagazine>(Arrays.asList(new DmMagazine("时尚杂志", "f.png", "http://a/f"))));
		DmVideosUtils.saveListIcons(c, new ArrayList<DmVideo>(Arrays.asList(new DmVideo("电影", "m.png", "http://a/m"))));
		// Each class keeps its own list. Once IconsUtils has one saved, it wins over the feed.
		assertEquals(Arrays.asList("新闻"), names(IconsUtils.readListIcons(c, feed)));
		assertEquals(Arrays.asList("连连看"), names(DmGamesUtils.readListIcons(c, null)));
		assertEquals(Arrays.asList("时尚杂志"), names(DmMagazinesUtils.readListIcons(c, null)));
		assertEquals(Arrays.asList("电影"), names(DmVideosUtils.readListIcons(c, null)));
		// Nothing was deleted on this tab, so readDicon gives null.
		assertNull(IconsUtils.readDicon(c));
	}

	@Test
	public void saveCustomChecksTitleAndAddressRefusesTheSameSiteAndKeepsTheAddItemLast() {
		Context c = RuntimeEnvironment.getApplication();
		// The add item ends the list and has a null address.
		ArrayList<DmVideo> videos = new ArrayList<DmVideo>(Arrays.asList(new DmVideo("电影", "m.png", "http://a/m"), new DmVideo("添加", "add.png", null)));
		EditText title = new EditText(c), address = new EditText(c);
		assertFalse(DmVideosUtils.saveCustom(c, title, address, videos));
		assertEquals("请输入标题信息!", ShadowToast.getTextOfLatestToast());
		title.setText("样例网页");
		address.setText("not a url");
		assertFalse(DmVideosUtils.saveCustom(c, title, address, videos));
		assertEquals("请输入有效的地址信息!", ShadowToast.getTextOfLatestToast());
		assertEquals(2, videos.size());

		address.setText("127.0.0.1:8765/pages/sample.html");
		// The new site is placed before the add item and the list is saved as well.
		assertTrue(DmVideosUtils.saveCustom(c, title, address, videos));
		assertEquals(Arrays.asList("电影", "样例网页", "添加"), names(videos));
		assertEquals(names(videos), names(DmVideosUtils.readListIcons(c, null)));
		// The same address a second time is refused, even under the same title, and the list stays
		// at three items.
		assertFalse(DmVideosUtils.saveCustom(c, title, address, videos));
		assertEquals("该网址已存在", ShadowToast.getTextOfLatestToast());
		assertEquals(3, videos.size());
	}
}
