package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.torrazo.wawadm.adapter.CateProAdapter;
import com.torrazo.wawadm.domain.TextAd;
import com.torrazo.wawadm.utils.SystemUtils;
import com.torrazo.wawadm.view.ui.TabLabel;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The main screen's four tabs with the shipped feed: grids, tickers, notifications, the hot row
 * and category browsing on the magazines tab.
 */
public class HomeScreenTest extends AppTestBase {

	private static MiniBrowser start() {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity(); // the help pages
		return main;
	}

	private static void show(MiniBrowser main, int tab) {
		((RadioButton) main.findViewById(tab)).performClick();
		// Fifty milliseconds of idle time let the work posted by the tab switch run before the box
		// is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private static View box(MiniBrowser main) {
		FrameLayout switcher = (FrameLayout) main.findViewById(R.id.mini_content);
		// Switching tabs replaces the content instead of stacking it, so exactly one child is
		// expected.
		assertEquals(1, switcher.getChildCount());
		return switcher.getChildAt(0);
	}

	private static String names(AdapterView<?> grid) {
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			// Grid cells carry itemText while category product rows carry cate_pro_name; checking
			// which id exists lets one helper serve both adapters.
			TextView name = (TextView) item.findViewById(item.findViewById(R.id.itemText) != null ? R.id.itemText : R.id.cate_pro_name);
			names.append(name.getText()).append(' ');
		}
		return names.toString().trim();
	}

	private static void click(AdapterView<?> list, int position) {
		// A fresh view is built from the adapter, so the click works for positions that were never
		// laid out; idling then runs the handlers it posts.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(MiniBrowser main) {
		// Each call consumes one started intent, so calls must follow the order in which intents
		// were started.
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void eachTabShowsItsGridAndItemsOpenInAWebTabOrDownload() {
		MiniBrowser main = start();
		show(main, R.id.topButtonMiddle);
		assertEquals("新闻 游戏 视频 软件 添加", names((GridView) box(main).findViewById(R.id.gricon)));
		show(main, R.id.topButtonRight);
		assertEquals("时尚杂志 汽车杂志 添加", names((GridView) box(main).findViewById(R.id.gricon)));
		show(main, R.id.topButtonLeft);
		assertEquals("连连看 俄罗斯方块 中国象棋 添加", names((GridView) box(main).findViewById(R.id.gricon)));
		show(main, R.id.topButtonFour);
		GridView videos = (GridView) box(main).findViewById(R.id.gricon);
		assertEquals("电影 电视剧 播放器 添加", names(videos));

		click(videos, 2); // 播放器, filetype "1"
		Intent download = started(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		// This item leaves the app through an ACTION_VIEW intent instead of opening a web tab.
		assertEquals("http://127.0.0.1:8765/pages/apps.html", download.getDataString());

		click(videos, 0); // 电影
		// Opening the item swaps the whole mini container to the page layout: one child, no top
		// tab buttons, and one TabLabel in the title group.
		ViewGroup mini = (ViewGroup) main.findViewById(R.id.mini);
		assertEquals(1, mini.getChildCount());
		assertNull(main.findViewById(R.id.topButton));
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.web_title_radiogroup);
		assertEquals(1, tabs.getChildCount());
		assertTrue(tabs.getChildAt(0) instanceof TabLabel);
		WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
		assertEquals("http://127.0.0.1:8765/pages/videos.html", shadowOf(web).getLastLoadedUrl());
	}

	private static int width(View item) {
		Drawable picture = ((ImageView) item.findViewById(R.id.itemImage)).getDrawable();
		// Gives 0 while the placeholder is shown, otherwise the bitmap's pixel width, so the test
		// can tell the 64-pixel cached picture from the 48-pixel loaded ones.
		return shadowOf(picture).getCreatedFromResId() == R.drawable.placepic ? 0 : ((BitmapDrawable) picture).getBitmap().getWidth();
	}

	@Test
	public void gridIconsShowTheCardCacheElseTheLoadedPicture() throws IOException {
		File cache = new File(SystemUtils.getSdcard(), ".tg");
		cache.mkdirs();
		// Placed before start so the item at index 1 finds its picture in the cache at once, while
		// indexes 0 and 2 must wait for their pictures to load.
		Files.copy(new File("stubs/server/data/pages/img/red.png").toPath(), new File(cache, "elsfk.png").toPath());
		MiniBrowser main = start();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		GridView games = (GridView) box(main).findViewById(R.id.gricon);
		ImageView add = (ImageView) games.getChildAt(3).findViewById(R.id.itemImage);
		// The last cell is the add button with its fixed drawable, never a feed picture.
		assertEquals(R.drawable.custom_add, shadowOf(add.getDrawable()).getCreatedFromResId());
		assertEquals(64, width(games.getChildAt(1)));
		waitFor(() -> width(games.getChildAt(0)) == 48 && width(games.getChildAt(2)) == 48);
	}

	@Test
	public void eachTickerKeepsItsOwnAdsAndAdsStartTheirIntents() {
		MiniBrowser main = start();
		int[] tabs = { R.id.topButtonLeft, R.id.topButtonMiddle, R.id.topButtonRight, R.id.topButtonFour };
		String[] ads = { "热门游戏天天更新", "客服热线 12345678", "短信订阅每日壁纸", "本周热门影视" };
		// Two full rounds of tab switching check that revisits do not add an ad again: each
		// flipper must still hold exactly one view.
		for (int round = 0; round < 2; round++) {
			for (int tab : tabs) {
				show(main, tab);
			}
		}
		ViewFlipper[] flippers = new ViewFlipper[4];
		for (int i = 0; i < 4; i++) {
			show(main, tabs[i]);
			flippers[i] = (ViewFlipper) box(main).findViewById(R.id.flipper);
			assertEquals(ads[i], 1, flippers[i].getChildCount());
			assertEquals(ads[i], ((TextView) flippers[i].getChildAt(0)).getText().toString());
		}

		// The ad at index 1 dials a number, the one at index 2 starts an SMS with body "DY".
		flippers[1].getChildAt(0).performClick();
		Intent tel = started(main);
		assertEquals(Intent.ACTION_VIEW, tel.getAction());
		assertEquals("tel:12345678", tel.getDataString());
		flippers[2].getChildAt(0).performClick();
		Intent sms = started(main);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("sms:10655000", sms.getDataString());
		assertEquals("DY", sms.getStringExtra("sms_body"));

		// Edits the games ad inside the screen's shared feed map; the click picks up the new url
		// without a restart.
		for (TextAd ad : (List<TextAd>) main.mInfo.get("textads")) {
			if (ad.name.equals(ads[0])) {
				ad.url = "http://127.0.0.1:8765/pages/games.html?from=nomo.cn";
			}
		}
		// Both clicks must load the same address, so the channel suffix is added to the url once
		// and never builds up.
		for (int click = 0; click < 2; click++) {
			flippers[0].getChildAt(0).performClick();
			WebView web = (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
			assertEquals("http://127.0.0.1:8765/pages/games.html?from=nomo.cn/cid/2001", shadowOf(web).getLastLoadedUrl());
		}
	}

	@Test
	public void firstShowOfEachTabPostsOneNotificationWithItsFields() {
		MiniBrowser main = start();
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notifications = shadowOf(nm);
		int[] tabs = { R.id.topButtonMiddle, R.id.topButtonRight, R.id.topButtonFour, R.id.topButtonLeft };
		String[][] expected = {
				{ "出行频道", "出行提醒", "短信订阅天气预报", Intent.ACTION_SENDTO, "smsto:10655000" },
				{ "杂志频道", "杂志推荐", "本期时尚杂志已出", Intent.ACTION_VIEW, "http://127.0.0.1:8765/pages/magazines.html" },
				{ "视频频道", "影视推荐", "本周热门影视", Intent.ACTION_VIEW, "http://127.0.0.1:8765/pages/videos.html" },
				{ "游戏频道", "新游推荐", "连连看新版上线", Intent.ACTION_VIEW, "http://127.0.0.1:8765/pages/games.html" } };
		// cancelAll after each check keeps the count at one per show, and notification 0 is always
		// the tab just shown.
		for (int i = 0; i < tabs.length; i++) {
			show(main, tabs[i]);
			assertEquals(1, notifications.size());
			Notification n = notifications.getNotification(0);
			assertEquals(expected[i][0], n.tickerText.toString());
			assertEquals(expected[i][1], n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
			assertEquals(expected[i][2], n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
			Intent intent = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(expected[i][3], intent.getAction());
			assertEquals(expected[i][4], intent.getDataString());
			if (i == 0) {
				// Only the SMS notification carries a message body, "TQ".
				assertEquals("TQ", intent.getStringExtra("sms_body"));
			}
			nm.cancelAll();
		}
		// A second pass over all four tabs must post nothing, so each tab notifies only on its
		// first show.
		for (int tab : tabs) {
			show(main, tab);
		}
		assertEquals(0, notifications.size());
	}

	@Test
	public void hotRowShowsTheGoodProductsAndAClickReportsAndDownloads() {
		MiniBrowser main = start();
		TableRow hot = (TableRow) main.findViewById(R.id.hot);
		assertEquals(2, hot.getChildCount());
		// Each hot child keeps its icon url as its tag.
		assertEquals("http://127.0.0.1:8765/icons/xiangqi.png", hot.getChildAt(1).getTag());
		hot.getChildAt(1).performClick();
		Intent download = started(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8765/pages/apps.html", download.getDataString());
		// The report reaches the server after the click, so it is awaited rather than asserted at
		// once.
		waitFor(() -> server.reports().stream().anyMatch(r -> r.startsWith("product=1&id=52&type=7&size=800*480&os=1")));
	}

	@Test
	public void categoriesOnTheMagazinesTabListProductsThatReportAndDownload() {
		MiniBrowser main = start();
		show(main, R.id.topButtonRight);
		GridView category = (GridView) box(main).findViewById(R.id.category);
		assertEquals(View.VISIBLE, category.getVisibility());
		// On the magazines tab the category grid is visible with three entries.
		assertEquals(3, category.getAdapter().getCount());

		click(category, 0); // 游戏
		// The product list replaces the box only after the category's products load, hence the
		// wait.
		waitFor(() -> box(main) instanceof ListView);
		ListView products = (ListView) box(main);
		assertTrue(products.getAdapter() instanceof CateProAdapter);
		assertEquals("连连看 俄罗斯方块 新游戏", names(products));
		click(products, 2);
		Intent download = started(main);
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1:8765/pages/newgame.html", download.getDataString());
		waitFor(() -> server.reports().stream().anyMatch(r -> r.startsWith("product=1&id=103&type=9&size=800*480&os=1")));

		// Going back from the product list lands on the left games tab, not on magazines.
		main.findViewById(R.id.main_backword).performClick();
		assertTrue(((RadioButton) main.findViewById(R.id.topButtonLeft)).isChecked());
		assertEquals("连连看 俄罗斯方块 中国象棋 添加", names((GridView) box(main).findViewById(R.id.gricon)));

		show(main, R.id.topButtonRight);
		click((GridView) box(main).findViewById(R.id.category), 2); // 主题, no products
		// A category without products yields a toast instead of a list.
		waitFor(() -> "分类下暂时没有产品！".equals(ShadowToast.getTextOfLatestToast()));
	}
}
