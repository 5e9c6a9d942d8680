/*
 * Covers MiniBrowser's work against the local ContentServer serving stubs/server/data on port
 * 8765: the menu's update check, feedback from FeekBackActivity, the info.xml and ad.xml copies a
 * start saves for later use, and NetEngine's results when a stream is missing or the server is
 * down. Cached files are compared with the served ones through read(), which turns a missing or
 * unreadable file into an empty string so a wait condition never throws. A broken cached feed is
 * expected to be deleted, with the next start falling back to the shipped feed.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import com.torrazo.wawadm.domain.Advertising;
import com.torrazo.wawadm.domain.DmGame;
import com.torrazo.wawadm.net.NetEngine;
import com.torrazo.wawadm.utils.PullUtils;

import contentserver.ContentServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTestBase {
	/**
	 * The tests read the same files the server serves, to know what a finished download must
	 * contain.
	 */
	private static final File DATA = new File("stubs/server/data");

	@Test
	public void updateCheckFromTheMenuOffersTheNewerVersionAndToastsWhenUpToDate() {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity();
		// Popup page 2, item 1 runs the update check; the installed 1.0 is older than the server's
		// version, so one update dialog is expected.
		main.onClickPopupMenu(2, 1);
		waitFor(() -> updateDialogs() == 1);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		// Accepting the offer starts a view intent for the apk address once the looper has run.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://127.0.0.1:8765/download/wawadm.apk", shadowOf(main).getNextStartedActivity().getDataString());

		// 装上的已是服务器的最新版本 1.1
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).versionName = "1.1";
		// The same menu entry now ends in a toast, and the dialog count stays at 1.
		main.onClickPopupMenu(2, 1);
		waitFor(() -> "当前是最新版本！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, updateDialogs());
	}

	@Test
	public void feedbackFromTheMenuIsSentRecordedAndClosesTheScreen() {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity();
		main.onClickPopupMenu(2, 4);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(FeekBackActivity.class.getName(), intent.getComponent().getClassName());
		FeekBackActivity feedback = Robolectric.buildActivity(FeekBackActivity.class, intent).setup().get();
		EditText text = (EditText) feedback.findViewById(R.id.edittextviewoffeedback);
		TextView submit = (TextView) feedback.findViewById(R.id.sumbitoffeedback);
		// Submit stays disabled until the text changes; whitespace alone enables it but is
		// rejected with a toast on click.
		assertFalse(submit.isEnabled());
		text.setText("   ");
		assertTrue(submit.isEnabled());
		submit.performClick();
		assertEquals("请检查是否输入内容或内容长度是否大于200！", ShadowToast.getTextOfLatestToast());

		// The server may already hold feedback, so the new entry is found at the old size.
		int before = server.feedbacks().size();
		text.setText("希望加上书签同步 & 夜间模式定时");
		submit.performClick();
		waitFor(() -> feedback.isFinishing());
		assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, server.feedbacks().size());
		Map<String, String> got = server.feedbacks().get(before);
		assertEquals("希望加上书签同步 & 夜间模式定时", got.get("content"));
		// Besides the content, the form sends version, channel and staff, here 1.0, 2001 and 1001.
		assertEquals("1.0 2001 1001", got.get("version") + " " + got.get("channel") + " " + got.get("staff"));
	}

	@Test
	public void theNextStartShowsTheRecommendationsOfTheFeedTheStartDownloaded() {
		MiniBrowser first = startMain();
		// The first start shows the shipped feed's two hot children while the served feed is
		// saved; only the next start reads the saved copy, which yields three.
		assertEquals(2, ((TableRow) first.findViewById(R.id.hot)).getChildCount());
		File info = new File(first.getFilesDir(), BaseActivity.INFO_FILE);
		String served = read(new File(DATA, "info.xml"));
		waitFor(() -> served.equals(read(info)));
		TableRow hot = (TableRow) startMain().findViewById(R.id.hot);
		assertEquals(3, hot.getChildCount());
		assertEquals("http://127.0.0.1:8765/icons/newgame.png", hot.getChildAt(1).getTag());
	}

	@Test
	public void theStartCachesTheAdsAndLaterReadsReuseTheCache() {
		MiniBrowser main = startMain();
		File ad = new File(main.getFilesDir(), "ad.xml");
		String served = read(new File(DATA, "ad.xml"));
		waitFor(() -> served.equals(read(ad)));
		// The address serves nothing, yet two ads come back, so they are read from the ad.xml the
		// start cached.
		ArrayList<Advertising> ads = NetEngine.findAd(main, "http://127.0.0.1:8765/none.do");
		assertEquals(2, ads.size());
		assertEquals("中国象棋 http://127.0.0.1:8765/icons/xiangqi.png", ads.get(1).name + " " + ads.get(1).image);
		assertEquals("http://127.0.0.1:8765/report.do?product=1&id=72&type=8&size=800*480", ads.get(1).report);
	}

	@Test
	public void aMissingStreamGivesZeroOrNullAndKeepsTheCachedFeed() {
		MiniBrowser main = startMain();
		File info = new File(main.getFilesDir(), BaseActivity.INFO_FILE);
		String served = read(new File(DATA, "info.xml"));
		waitFor(() -> served.equals(read(info)) && new File(main.getFilesDir(), "ad.xml").exists());
		String none = "http://127.0.0.1:8765/none.xml";
		// A missing stream gives "0" and creates no file; the other NetEngine calls give null.
		assertEquals("0", NetEngine.downloadXml(main, "none.xml", none));
		assertFalse(new File(main.getFilesDir(), "none.xml").exists());
		assertNull(NetEngine.reportUrl(main, "上报", none));
		assertNull(NetEngine.findCategoryPro(main, none));
		assertNull(NetEngine.updateVersion(main, none, main.getPackageName()));

		server.stop();
		try {
			// With the server stopped the download also gives "0", and the saved info.xml stays as
			// served.
			assertEquals("0", NetEngine.downloadXml(main, BaseActivity.INFO_FILE, main.getString(R.string.visitpath)));
			assertEquals(served, read(info));
			// 连不上服务器时不能提示下载
			main.onClickPopupMenu(2, 1);
			Dialog checking = ShadowDialog.getLatestDialog();
			// The checking dialog must close without any update dialog following it.
			waitFor(() -> shadowOf(checking).hasBeenDismissed());
			assertEquals(0, updateDialogs());
		} finally {
			// Runs even when an assertion fails, so the server field again points at a running
			// server.
			server = ContentServer.start(8765, DATA);
		}
	}

	@Test
	public void aBrokenFeedIsDeletedAndTheNextStartFallsBackToTheShippedFeed() throws IOException {
		File info = new File(RuntimeEnvironment.getApplication().getFilesDir(), BaseActivity.INFO_FILE);
		// Truncated inside an attribute value, so the XML cannot be parsed.
		String broken = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Page id=\"1\"><dmgames><dmgame id=\"1\" name=\"半截";
		Files.writeString(info.toPath(), broken);
		// fetchInfo gives null for the broken file and deletes it.
		assertNull(PullUtils.getInstance().fetchInfo(info));
		assertFalse(info.exists());

		// Written again so the next start meets the broken file and must fall back to the shipped
		// games.
		Files.writeString(info.toPath(), broken);
		assertEquals("连连看 俄罗斯方块 中国象棋 添加 ", games(startMain()));
	}

	private static String games(MiniBrowser main) {
		GridView grid = (GridView) ((FrameLayout) main.findViewById(R.id.mini_content)).getChildAt(0).findViewById(R.id.gricon);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			names.append(((DmGame) grid.getAdapter().getItem(i)).name).append(' ');
		}
		return names.toString();
	}

	private static long updateDialogs() {
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && "更新提示".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}

	/**
	 * Until the file is written the empty string never equals the served content, so a wait on
	 * that comparison keeps failing without an exception.
	 */
	private static String read(File f) {
		try {
			return f.exists() ? Files.readString(f.toPath()) : "";
		} catch (IOException e) {
			return "";
		}
	}
}
