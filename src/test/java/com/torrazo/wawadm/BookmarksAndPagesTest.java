/*
 * Drives MiniBrowser through onClickPopupMenu(group, item) pairs and checks the toasts, dialogs,
 * started intents and files this produces, with pages served by the content server from
 * AppTestBase. The bookmark and savePage helpers fill a dialog and submit it. Each returns the
 * dialog, so a test can tell a refusal (the dialog stays open) from a success. The later tests
 * call the address rules, saveResources and FileSearchFilter directly.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torrazo.wawadm.domain.BookMark;
import com.torrazo.wawadm.utils.DBHelperofHistory;
import com.torrazo.wawadm.utils.FileSearchFilter;
import com.torrazo.wawadm.utils.FileUtils;
import com.torrazo.wawadm.utils.StringUtils;
import com.torrazo.wawadm.utils.SystemUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

public class BookmarksAndPagesTest extends AppTestBase {
	private static final String SAMPLE = "http://127.0.0.1:8765/pages/sample.html";
	private static final String NEWS = "http://127.0.0.1:8765/pages/news.html";

	/**
	 * The first child of the web_view frame is taken to be the WebView currently shown.
	 */
	private static WebView shown(MiniBrowser main) {
		return (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
	}

	private static EditText field(Dialog dialog, int id) {
		return (EditText) dialog.findViewById(id);
	}

	/**
	 * The toast is reset first, so toast() reports this attempt and not an earlier one. Menu (0,1)
	 * opens the add-bookmark dialog.
	 */
	private static Dialog bookmark(MiniBrowser main, String title, String url) {
		ShadowToast.reset();
		main.onClickPopupMenu(0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		field(dialog, R.id.addbookmarktitle_dialog).setText(title);
		field(dialog, R.id.addbookmarkurl_dialog).setText(url);
		dialog.findViewById(R.id.addbookmarksumbit__dialog).performClick();
		return dialog;
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addBookmarkFillsTheDialogSavesAndRefusesADuplicate() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(SAMPLE);
		main.onClickPopupMenu(0, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Before any editing, the dialog holds the shown page's title and address.
		assertEquals(shown(main).getTitle(), field(dialog, R.id.addbookmarktitle_dialog).getText().toString());
		assertEquals(SAMPLE, field(dialog, R.id.addbookmarkurl_dialog).getText().toString());

		dialog = bookmark(main, "样例", "127.0.0.1:8765/pages/sample.html");
		assertEquals("书签添加成功！", toast());
		assertFalse(dialog.isShowing());
		ArrayList<BookMark> saved = (ArrayList<BookMark>) FileUtils.readSerial2Local(main, "bookmark.list");
		assertEquals(1, saved.size());
		assertEquals("样例 " + SAMPLE, saved.get(0).name + " " + saved.get(0).url);

		// The same address under another title is refused: the dialog stays open and the list
		// still holds one entry.
		assertTrue(bookmark(main, "又一个", SAMPLE).isShowing());
		assertEquals("书签已经存在！", toast());
		assertEquals(1, ((ArrayList<?>) FileUtils.readSerial2Local(main, "bookmark.list")).size());
	}

	@Test
	public void addBookmarkRefusesEmptyTitleEmptyUrlAndInvalidAddress() {
		MiniBrowser main = startMain();
		main.enterMiniWeb(SAMPLE);
		// A title of spaces counts as empty, as does a url of " ". Because every attempt is
		// refused, no bookmark file is written and readSerial2Local gives null.
		bookmark(main, "  ", SAMPLE);
		assertEquals("请输入标题信息!", toast());
		bookmark(main, "样例", " ");
		assertEquals("请输入有效的地址信息!", toast());
		bookmark(main, "样例", "不是 网址");
		assertEquals("请输入有效的地址信息!", toast());
		assertNull(FileUtils.readSerial2Local(main, "bookmark.list"));
	}

	@Test
	public void bookmarksAndHistoryScreenOpensTheChosenEntryInAWebTab() throws Exception {
		// The controller is kept so a new intent can later be delivered to this same activity.
		ActivityController<MiniBrowser> controller = Robolectric.buildActivity(MiniBrowser.class).setup();
		MiniBrowser main = controller.get();
		main.enterMiniWeb(SAMPLE);
		bookmark(main, "样例", SAMPLE);
		// The history entry is written straight to the database, between open and close.
		DBHelperofHistory history = new DBHelperofHistory(main);
		history.open();
		history.add("新闻", NEWS);
		history.close();
		// Clears earlier launches so the next getNextStartedActivity returns the one the menu
		// starts.
		shadowOf(main).clearNextStartedActivities();

		// Menu (0,0) opens the bookmarks and history screen with the extra add set to false.
		main.onClickPopupMenu(0, 0);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(TabHostBookMarkandHistory.class.getName(), started.getComponent().getClassName());
		assertFalse(started.getBooleanExtra("add", true));
		TabHostBookMarkandHistory screen = Robolectric.buildActivity(TabHostBookMarkandHistory.class, started).setup().get();
		assertEquals(1, ((ListView) screen.findViewById(R.id.listofbookmark)).getAdapter().getCount());
		ListView visited = (ListView) screen.findViewById(R.id.listofhistory);
		assertEquals(1, visited.getAdapter().getCount());

		// Clicking the first history row starts MiniBrowser with the row's address in the url
		// extra.
		visited.performItemClick(null, 0, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(MiniBrowser.class.getName(), open.getComponent().getClassName());
		assertEquals(NEWS, open.getStringExtra("url"));
		// MiniBrowser 为 singleTask，这个启动交给已有的 MiniBrowser.onNewIntent
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, main.getPackageManager().getActivityInfo(main.getComponentName(), 0).launchMode);
		// With singleTask, the launch reaches the running MiniBrowser as a new intent, and its
		// shown WebView then loads NEWS.
		controller.newIntent(open);
		assertEquals(NEWS, shadowOf(shown(main)).getLastLoadedUrl());
	}

	/**
	 * Menu (2,0) opens the save-page dialog.
	 */
	private static Dialog savePage(MiniBrowser main, String name) {
		ShadowToast.reset();
		main.onClickPopupMenu(2, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		field(dialog, R.id.savepage_name).setText(name);
		dialog.findViewById(R.id.savepage_submit).performClick();
		return dialog;
	}

	/**
	 * Saving finishes in the background, so waitFor keeps idling the main looper until a toast
	 * appears. savePage reset the toasts, so that toast belongs to this save.
	 */
	private static String saved(MiniBrowser main, String name) {
		savePage(main, name);
		waitFor(() -> ShadowToast.getLatestToast() != null);
		return toast();
	}

	@Test
	public void savePageKeepsThePageAndItsImagesOnTheSdCard() throws Exception {
		// Storage is marked mounted; otherwise the save reports that there is no SD card, as the
		// last check below shows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MiniBrowser main = startMain();
		main.enterMiniWeb(SAMPLE);
		assertEquals("网页已成功保存在/sdcard/data_wap目录下！", saved(main, "样例"));

		File dir = new File(SystemUtils.getSdcard(), "data_wap");
		// The saved page is named with the given name, exactly fourteen digits and ".html".
		File[] pages = dir.listFiles((d, n) -> n.matches("样例\\d{14}\\.html"));
		assertEquals(1, pages.length);
		// The image folder takes the page's file name with each dot turned into an underscore,
		// e.g. "x.html" becomes "x_html".
		File images = new File(dir, pages[0].getName().replace(".", "_"));
		// the page gives img/red.png and /pages/img/blue.png
		assertEquals("[blue.png, red.png]", names(images.listFiles()));
		String html = new String(Files.readAllBytes(pages[0].toPath()), StandardCharsets.UTF_8);
		String src = "<img src=\"" + images.getName();
		// Both img src values now point into the image folder, and the page title is kept.
		assertTrue(html, html.contains(src + "/red.png\"") && html.contains(src + "/blue.png\"") && html.contains("<title>图片示例"));
	}

	@Test
	public void savePageRefusesBadNamesAndReportsNoSdCardAndFailedFetch() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MiniBrowser main = startMain();
		main.enterMiniWeb(SAMPLE);
		// A name of spaces is refused and the dialog stays open.
		assertTrue(savePage(main, "  ").isShowing());
		assertEquals("文件名不能为空", toast());
		// Each of the eleven characters is tried on its own, wrapped as "a?b", and each one is
		// refused with the same toast.
		for (char bad : "@#$/\\?*:<>|".toCharArray()) {
			assertTrue(savePage(main, "a" + bad + "b").isShowing());
			assertEquals("不能包含@#$/\\?*:<>|等字符,请重新输入!", toast());
		}
		// A page the server does not have cannot be fetched, so the save reports failure.
		main.enterMiniWeb("http://127.0.0.1:8765/pages/missing.html");
		assertEquals("保存网页失败！请重试！", saved(main, "没有"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals("SD卡不存在！", saved(main, "样例"));
	}

	/**
	 * Creates the parent folders, then writes a short UTF-8 text.
	 */
	private static void write(File file) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "内容".getBytes(StandardCharsets.UTF_8));
	}

	/** 列出的名字；主界面在后台把图标缓存到 SD 卡的 .tg 下，略过它 */
	private static ArrayList<String> names(ListView list) {
		// A null item is the entry that leads to the parent folder, listed as "..".
		ArrayList<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			out.add(item == null ? ".." : ((File) item).getName());
		}
		return out;
	}

	private static String listed(ListView list) {
		ArrayList<String> out = names(list);
		// Dropping .tg keeps the expected lists the same whether or not the icon cache has been
		// written yet.
		out.remove(".tg");
		return out.toString();
	}

	private static void open(ListView list, String name) {
		// Clicks the row whose listed name matches.
		int i = names(list).indexOf(name);
		list.performItemClick(null, i, i);
	}

	@Test
	public void fileManagerBrowsesSearchesAndOpensFiles() throws Exception {
		// The page and the notes go in data_wap, readme.txt at the SD card root, and Music stays
		// an empty folder.
		File sd = new File(SystemUtils.getSdcard());
		File page = new File(sd, "data_wap/样例.html");
		File notes = new File(sd, "data_wap/Notes.TXT");
		write(page);
		write(notes);
		write(new File(sd, "readme.txt"));
		new File(sd, "Music").mkdirs();
		MiniBrowser main = startMain();
		shadowOf(main).clearNextStartedActivities();
		// Menu (0,4) starts the FileManager screen.
		main.onClickPopupMenu(0, 4);
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(FileManager.class.getName(), started.getComponent().getClassName());
		FileManager files = Robolectric.buildActivity(FileManager.class, started).setup().get();
		ListView list = (ListView) files.findViewById(R.id.listoffilemanager);
		assertEquals("[data_wap, Music, readme.txt]", listed(list));

		open(list, "data_wap");
		assertEquals(page.getParent(), ((TextView) files.findViewById(R.id.pathoffilemanager)).getText().toString());
		// Inside a sub-folder, the list begins with the ".." entry and the path text shows that
		// folder.
		assertEquals("[.., Notes.TXT, 样例.html]", listed(list));
		open(list, "样例.html");
		Intent web = shadowOf(files).getNextStartedActivity();
		assertEquals(MiniBrowser.class.getName(), web.getComponent().getClassName());
		assertEquals("file://" + page.getAbsolutePath(), web.getStringExtra("url"));

		// 其他文件交给能查看它的应用
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(notes), "text/plain");
		ResolveInfo viewer = new ResolveInfo();
		viewer.activityInfo = new ActivityInfo();
		viewer.activityInfo.packageName = "viewer";
		// Registering a resolver for the view intent gives the file manager an app to hand the
		// text file to. filterEquals then compares action, data and type.
		shadowOf(files.getPackageManager()).addResolveInfoForIntent(view, viewer);
		open(list, "Notes.TXT");
		assertTrue(view.filterEquals(shadowOf(files).getNextStartedActivity()));

		// Goes back to the root first. The only match lies in data_wap, so the search also looks
		// inside sub-folders, and "notes" matches Notes.TXT without regard to case.
		open(list, "..");
		((EditText) files.findViewById(R.id.searchtextoffilemanager)).setText("notes");
		files.findViewById(R.id.searchoffilemanager).performClick();
		assertEquals("[.., Notes.TXT]", listed(list));
	}

	@Test
	public void shareBySmsSendsTheAppOnTheMainScreenAndThePageInATab() {
		MiniBrowser main = startMain();
		shadowOf(main).clearNextStartedActivities();
		// Menu (2,2) opens the SMS screen. On the main screen the body is the app's invitation
		// text.
		main.onClickPopupMenu(2, 2);
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW + " vnd.android-dir/mms-sms", sms.getAction() + " " + sms.getType());
		assertEquals("我正在使用哇哇导航浏览器，非常不错，你也可以试试哦！下载地址：http://127.0.0.1:8765/download/wawadm.apk\n", sms.getStringExtra("sms_body"));

		main.enterMiniWeb(SAMPLE);
		main.onClickPopupMenu(2, 2);
		sms = shadowOf(main).getNextStartedActivity();
		// On a web tab, the body is the page title and its address joined by a newline.
		assertEquals(shown(main).getTitle() + "\n" + SAMPLE, sms.getStringExtra("sms_body"));
	}

	@Test
	public void addressAndFileNameRules() {
		// checkuserid returns false for a valid address and true for an invalid one. An address
		// with no scheme and a bare host are both accepted, while ftp, a space or ".." are not.
		for (String good : new String[] { "127.0.0.1:8765/pages/a.html", "HTTPS://a-b.c.cn/x?y=1#z", "localhost", "a.com:80" }) {
			assertFalse(good, StringUtils.checkuserid(good));
		}
		for (String bad : new String[] { "", "abc", "不是网址", "a.com b", "ftp://a.com", "http://", "a..com" }) {
			assertTrue(bad, StringUtils.checkuserid(bad));
		}
		// Spaces, dashes, underscores, dots and Chinese characters do not count as special
		// characters.
		assertFalse(StringUtils.checkSpecialStr("网页 2012-01_a.b"));
	}

	@Test
	public void saveResourcesFetchesEachImageOnceAndKeepsMissingOnes() throws Exception {
		File dir = Files.createTempDirectory("saved").toFile();
		File page = new File(dir, "p.html");
		// red.png is referenced twice, in upper and lower case and with different quotes, blue.png
		// by its full address, and none.png does not exist on the server.
		String html = "<IMG class=x SRC='img/red.png'><img src=\"http://127.0.0.1:8765/pages/img/blue.png\">"
				+ "<img src=\"img/red.png\"><img src=\"/pages/img/none.png\"><p>正文</p>";
		FileUtils.saveResources(SAMPLE, html, new File(dir, "p_html").getPath(), page);
		assertEquals("[blue.png, red.png]", names(new File(dir, "p_html").listFiles()));
		// Each image that was found is rewritten to folder/name, and the missing one keeps its old
		// src. The folder holds a single red.png.
		assertEquals("<IMG class=x SRC='p_html/red.png'><img src=\"p_html/blue.png\"><img src=\"p_html/red.png\">"
				+ "<img src=\"/pages/img/none.png\"><p>正文</p>", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
	}

	@Test
	public void fileSearchFilterFoldersOrNamesIgnoringCase() throws Exception {
		File dir = Files.createTempDirectory("filter").toFile();
		write(new File(dir, "Report.HTML"));
		write(new File(dir, "photo.png"));
		new File(dir, "reports").mkdirs();
		// The folder filter keeps only reports. The text filter keeps Report.HTML but not the
		// folder reports, and it ignores case.
		assertEquals("[reports]", names(dir.listFiles(new FileSearchFilter(true))));
		assertEquals("[Report.HTML]", names(dir.listFiles(new FileSearchFilter("rEpOrT"))));
	}

	/**
	 * The names are sorted, so the order in which listFiles returns them does not matter.
	 */
	private static String names(File[] files) {
		return Arrays.stream(files).map(File::getName).sorted().collect(Collectors.toList()).toString();
	}
}
