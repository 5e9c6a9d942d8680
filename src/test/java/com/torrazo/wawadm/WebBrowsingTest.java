/*
 * Robolectric tests of MiniBrowser's web mode: tabs, navigation buttons, the back key, the address
 * box with its suggestions and search engines, history, phone and sms links, and the popup menu's
 * picture and full-screen switches. Each test starts from startMain(), opens pages with
 * enterMiniWeb, and reads state through small helpers that find the shown WebView, a tab label or
 * the view that fills the mini layout. ShadowWebView loads nothing, so page events are faked by
 * calling the registered WebViewClient and WebChromeClient by hand.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.torrazo.wawadm.adapter.AutoAdapter;
import com.torrazo.wawadm.domain.BookMark;
import com.torrazo.wawadm.utils.DBHelperofHistory;
import com.torrazo.wawadm.utils.WebSetUtils;
import com.torrazo.wawadm.view.ui.MenuLayout;
import com.torrazo.wawadm.view.ui.TabLabel;

import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class WebBrowsingTest extends AppTestBase {
	private static final String NEWS = "http://127.0.0.1:8765/pages/news.html";
	private static final String GAMES = "http://127.0.0.1:8765/pages/games.html";

	/**
	 * Id of the first child of the mini layout; tests compare it with R.id.mini_main to tell
	 * whether the main screen or the web screen is showing.
	 */
	private static int face(MiniBrowser main) {
		return ((LinearLayout) main.findViewById(R.id.mini)).getChildAt(0).getId();
	}

	/**
	 * The current tab's WebView is taken as the first child of the web_view frame, so this returns
	 * a different object after a tab switch.
	 */
	private static WebView shown(MiniBrowser main) {
		return (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
	}

	/**
	 * Tabs are radio-group children in the order they were opened, so index 0 is the oldest tab
	 * still open.
	 */
	private static TabLabel tab(MiniBrowser main, int i) {
		return (TabLabel) ((RadioGroup) main.findViewById(R.id.web_title_radiogroup)).getChildAt(i);
	}

	/** 抬起点落在标签右侧的关闭图标上 */
	private static void tapClose(TabLabel label) {
		long t = SystemClock.uptimeMillis();
		// Down and up land on the same point: x on the label's last pixel column, y one pixel
		// below its top.
		label.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, label.getWidth() - 1, 1, 0));
		label.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, label.getWidth() - 1, 1, 0));
	}

	private static void click(MiniBrowser main, int id) {
		main.findViewById(id).performClick();
	}

	private static int visibility(MiniBrowser main, int id) {
		return main.findViewById(id).getVisibility();
	}

	private static EditText box(MiniBrowser main) {
		return (EditText) main.findViewById(R.id.etWebSearch);
	}

	private static void back(MiniBrowser main) {
		// Only a down event is sent, straight to onKeyDown; these tests need no matching up event.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	private static PopupWindow popup() {
		// The most recent popup shown in the application, so it must be read right after the click
		// that opens the wanted popup.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void tabsOpenSwitchCloseAndReturnToMain() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		WebView news = shown(main);
		assertEquals(NEWS, shadowOf(news).getLastLoadedUrl());
		// The title callback is called by hand, and the first tab's label takes the page title.
		shadowOf(news).getWebChromeClient().onReceivedTitle(news, "新闻");
		assertEquals("新闻", tab(main, 0).getText().toString());
		// A second enterMiniWeb opens a new tab and shows it, rather than loading into the news
		// tab.
		main.enterMiniWeb(GAMES);
		WebView games = shown(main);
		assertEquals(GAMES, shadowOf(games).getLastLoadedUrl());
		tab(main, 0).performClick();
		assertSame(news, shown(main));

		// Closing the shown tab leaves one tab and shows the remaining games page.
		tapClose(tab(main, 0));
		assertEquals(1, ((RadioGroup) main.findViewById(R.id.web_title_radiogroup)).getChildCount());
		assertSame(games, shown(main));
		click(main, R.id.web_home);
		// Home returns to the main face while a tab stays open, and main_muli stays enabled to
		// bring that tab back.
		assertEquals(R.id.mini_main, face(main));
		assertTrue(main.findViewById(R.id.main_muli).isEnabled());
		click(main, R.id.main_muli);
		assertSame(games, shown(main));
		assertEquals(View.VISIBLE, visibility(main, R.id.tool_web));
		tapClose(tab(main, 0));
		// Closing the last tab leaves web mode; with no tab left, main_muli is disabled.
		assertEquals(R.id.mini_main, face(main));
		assertFalse(main.findViewById(R.id.main_muli).isEnabled());
	}

	@Test
	public void backForwardRefreshStopAndBackKey() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		WebView web = shown(main);
		ShadowWebView shadow = shadowOf(web);
		// The shadow's history is separate from loadUrl: after these pushes GAMES is the current
		// entry and NEWS lies one step back.
		shadow.pushEntryToHistory(NEWS);
		shadow.pushEntryToHistory(GAMES);
		// Back and forward enabled states are checked only after onPageFinished is called for the
		// current page.
		shadow.getWebViewClient().onPageFinished(web, GAMES);
		assertTrue(main.findViewById(R.id.web_backword).isEnabled());
		click(main, R.id.web_backword);
		assertEquals(NEWS, web.getUrl());
		shadow.getWebViewClient().onPageFinished(web, NEWS);
		assertTrue(main.findViewById(R.id.web_forward).isEnabled());
		click(main, R.id.web_forward);
		assertEquals(GAMES, web.getUrl());

		// 刷新时重新应用保存的字体大小
		WebSetUtils.saveFontSize(main, 20);
		// Saved size 20 is expected back as TextSize.LARGEST once refresh reapplies it, with
		// exactly one reload.
		click(main, R.id.web_refresh);
		assertEquals(1, shadow.getReloadInvocations());
		assertEquals(WebSettings.TextSize.LARGEST, web.getSettings().getTextSize());

		// Progress 40 of 100 counts as still loading, so stop and the loading indicator show;
		// pressing stop hides both and brings back refresh.
		shadow.getWebChromeClient().onProgressChanged(web, 40);
		assertEquals(View.VISIBLE, visibility(main, R.id.web_stop));
		assertEquals(View.VISIBLE, visibility(main, R.id.web_loading));
		click(main, R.id.web_stop);
		assertEquals(View.GONE, visibility(main, R.id.web_stop));
		assertEquals(View.GONE, visibility(main, R.id.web_loading));
		assertEquals(View.VISIBLE, visibility(main, R.id.web_refresh));

		// 返回键：能后退就后退，否则回到主界面
		shadow.getWebViewClient().onPageFinished(web, GAMES);
		// At GAMES, NEWS lies behind, so this back moves within the tab; at NEWS, the first entry,
		// the next back leaves to the main face.
		back(main);
		assertEquals(NEWS, web.getUrl());
		shadow.getWebViewClient().onPageFinished(web, NEWS);
		back(main);
		assertEquals(R.id.mini_main, face(main));
	}

	@Test
	public void blankTabOpensAddressOrSearchWithTheChosenEngine() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		click(main, R.id.web_title_add);
		// The new tab is labelled 空白页 and shows the address box and the url_res suggestion list.
		assertEquals("空白页", tab(main, 1).getText().toString());
		assertTrue(box(main).isShown());
		assertTrue(main.findViewById(R.id.url_res).isShown());
		WebView blank = shown(main);

		box(main).setText("127.0.0.1:8765/pages/news.html");
		click(main, R.id.web_search);
		assertEquals(NEWS, shadowOf(blank).getLastLoadedUrl());
		box(main).setText("新闻");
		click(main, R.id.web_search);
		// Text that is not an address becomes a query on the default engine, percent-encoded as
		// UTF-8.
		assertEquals("http://127.0.0.1:8765/search?q=%E6%96%B0%E9%97%BB", shadowOf(blank).getLastLoadedUrl());

		// 点搜索框左侧的引擎图标，选第二个引擎
		long t = SystemClock.uptimeMillis();
		// A lone up event at x = 1 opens the engine popup; no down event precedes it.
		box(main).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		ListView engines = (ListView) popup.getContentView();
		assertEquals(2, engines.getAdapter().getCount());
		// Picking the second of the two engines closes the popup; that engine's URL adds from=web
		// before q.
		engines.performItemClick(engines.getAdapter().getView(1, null, engines), 1, 1);
		assertFalse(popup.isShowing());
		click(main, R.id.web_search);
		assertEquals("http://127.0.0.1:8765/search?from=web&q=%E6%96%B0%E9%97%BB", shadowOf(blank).getLastLoadedUrl());
	}

	private static void editMenu(MiniBrowser main, int item) {
		// The long press must be handled (true) and show a list dialog; item 0 copies and item 1
		// pastes.
		assertTrue(box(main).performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void longPressOnTheBoxCopiesAndPastesAndAnEmptyClipboardPastesNothing() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		click(main, R.id.web_title_add);
		box(main).setText("新闻");
		// Nothing has been copied yet, so this paste must leave 新闻 as it is.
		editMenu(main, 1);
		assertEquals("新闻", box(main).getText().toString());
		editMenu(main, 0);
		assertEquals("文本已复制到粘贴板上", ShadowToast.getTextOfLatestToast());
		box(main).setText("搜索");
		// Index 2 is the end of 搜索, so the pasted 新闻 follows it.
		box(main).setSelection(2);
		editMenu(main, 1);
		assertEquals("搜索新闻", box(main).getText().toString());
	}

	@Test
	public void phoneAndSmsLinksGoToTheirAppsOnEveryTab() {
		MiniBrowser main = startMain();
		// Drains the help-page intent from startup so the later calls return the sms and tel
		// intents.
		shadowOf(main).getNextStartedActivity(); // the help pages
		main.enterMiniWeb(NEWS);
		WebView news = shown(main);
		main.enterMiniWeb(GAMES);
		WebView games = shown(main);
		// smsto links are taken over (true) and become ACTION_SENDTO with the same URI; tel links
		// on the other tab become ACTION_VIEW.
		assertTrue(shadowOf(games).getWebViewClient().shouldOverrideUrlLoading(games, "smsto:10086"));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		tab(main, 0).performClick();
		assertSame(news, shown(main));
		assertTrue(shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "tel:12345678"));
		Intent tel = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, tel.getAction());
		assertEquals("tel:12345678", tel.getDataString());
	}

	@Test
	public void addressOrSearchRule() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		click(main, R.id.web_title_add);
		WebView blank = shown(main);
		String[][] cases = { { "https://127.0.0.1:8765/a?b=1", "https://127.0.0.1:8765/a?b=1" },
				{ "  www.example.com/x ", "http://www.example.com/x" }, { "localhost:8080", "http://localhost:8080" },
				{ "HTTP://EXAMPLE.COM", "HTTP://EXAMPLE.COM" }, { "a b.com", "http://127.0.0.1:8765/search?q=a+b.com" } };
		for (String[] c : cases) {
			box(main).setText(c[0]);
			click(main, R.id.web_search);
			// The input is the assertion message, so a failure names its case.
			assertEquals(c[0], c[1], shadowOf(blank).getLastLoadedUrl());
		}
		// Blank input loads nothing, so the last loaded URL is still the previous case's search.
		box(main).setText("   ");
		click(main, R.id.web_search);
		assertEquals("http://127.0.0.1:8765/search?q=a+b.com", shadowOf(blank).getLastLoadedUrl());
	}

	private static ListView blankTabWithHistory(MiniBrowser main) throws Exception {
		// Writes three history rows 5 ms apart; the suggestion list is expected newest first: qq,
		// games, news.
		DBHelperofHistory history = new DBHelperofHistory(main);
		history.open();
		for (String url : new String[] { NEWS, GAMES, "http://www.qq.com/" }) {
			history.add("标题", url);
			Thread.sleep(5);
		}
		history.close();
		main.enterMiniWeb(NEWS);
		click(main, R.id.web_title_add);
		return (ListView) main.findViewById(R.id.url_res);
	}

	private static String urls(ListView list) {
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getValues(item)[0] is the URL shown for the row; the list prints as [a, b, ...].
			out.add(AutoAdapter.getValues((Map<String, String>) list.getAdapter().getItem(i))[0]);
		}
		return out.toString();
	}

	@Test
	public void suggestionsListHistoryFirstAndFourEndingsLast() throws Exception {
		MiniBrowser main = startMain();
		ListView res = blankTabWithHistory(main);
		assertEquals("[http://www.qq.com/, " + GAMES + ", " + NEWS + ", http://, www., wap., .com]", urls(res));
		box(main).setText("8765/pages");
		// 8765/pages keeps only the history rows containing it, then the endings .com, .cn, .net
		// and .com.cn; text already ending in .com or .net gets path endings instead.
		assertEquals("[" + GAMES + ", " + NEWS + ", .com, .cn, .net, .com.cn]", urls(res));
		box(main).setText("8765/pages.com");
		assertTrue(urls(res).endsWith("/, .cn, /index.html, /index.php]"));
		box(main).setText("8765/pages.net");
		assertTrue(urls(res).endsWith("/, /index.html, /index.htm, /index.php]"));

		// 历史地址替换地址栏，后缀追加到地址栏
		box(main).setText("8765/pages");
		// Position 1 is NEWS, the second match, and it replaces the box text; a null view is
		// accepted here.
		res.performItemClick(null, 1, 1);
		assertEquals(NEWS, box(main).getText().toString());
		box(main).setText("8765/pages");
		// Count minus 4 is the first ending, .com, which is appended to the box text.
		res.performItemClick(null, res.getAdapter().getCount() - 4, 0);
		assertEquals("8765/pages.com", box(main).getText().toString());
	}

	@Test
	public void finishedPageWithTitleGoesToHistory() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		WebView news = shown(main);
		shadowOf(news).getWebChromeClient().onReceivedTitle(news, "新闻");
		// With a title received and the page finished, one history row holds that title and URL.
		shadowOf(news).getWebViewClient().onPageFinished(news, NEWS);
		assertEquals("[新闻 " + NEWS + "]", history(main));
	}

	private static String history(MiniBrowser main) {
		DBHelperofHistory history = new DBHelperofHistory(main);
		history.open();
		ArrayList<String> out = new ArrayList<String>();
		for (BookMark mark : history.query(null)) {
			// Each row prints as name, a space, then the URL.
			out.add(mark.name + " " + mark.url);
		}
		history.close();
		return out.toString();
	}

	@Test
	public void noPicturesFullScreenAndSelectText() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(NEWS);
		click(main, R.id.web_menu);
		// The menu popup is a MenuLayout; onClickPopupMenu(page, item) picks an entry directly,
		// and getTabInfo shows its label flipping.
		MenuLayout menu = (MenuLayout) popup();

		// Page 1 item 0 turns images off on the current tab and on tabs opened later, and its
		// label becomes the with-pictures text; a second click turns both back.
		main.onClickPopupMenu(1, 0);
		assertEquals(R.string.pop_menu_havepic, menu.getTabInfo(1)[0].name);
		assertFalse(shown(main).getSettings().getLoadsImagesAutomatically());
		main.enterMiniWeb(GAMES);
		assertFalse(shown(main).getSettings().getLoadsImagesAutomatically());
		main.onClickPopupMenu(1, 0);
		assertEquals(R.string.pop_menu_nopic, menu.getTabInfo(1)[0].name);
		assertTrue(shown(main).getSettings().getLoadsImagesAutomatically());

		// Page 0 item 6 sets FLAG_FULLSCREEN and hides the bottom toolbar; each fullbar_out click
		// toggles the toolbar, and leaving full screen clears the flag and hides fullbar_out.
		main.onClickPopupMenu(0, 6);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertEquals(R.string.pop_menu_full_exit, menu.getTabInfo(0)[6].name);
		assertEquals(View.GONE, visibility(main, R.id.bottomToolBar));
		click(main, R.id.fullbar_out);
		assertEquals(View.VISIBLE, visibility(main, R.id.bottomToolBar));
		click(main, R.id.fullbar_out);
		assertEquals(View.GONE, visibility(main, R.id.bottomToolBar));
		click(main, R.id.fullbar_out);
		main.onClickPopupMenu(0, 6);
		assertTrue((main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
		assertEquals(R.string.pop_menu_full, menu.getTabInfo(0)[6].name);
		assertEquals(View.GONE, visibility(main, R.id.fullbar_out));

		main.onClickPopupMenu(0, 3);
	}
}
