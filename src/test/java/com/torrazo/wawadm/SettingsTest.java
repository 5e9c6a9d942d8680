/*
 * Drives the popup menu and the settings screens it leads to. menuPage opens the popup with the
 * main menu button, switches to one of three title pages and returns that page's grid; clickMenu
 * and assertMenuItem build an item view from the grid's adapter to click or inspect it. Results
 * are read from the window's brightness, the activity's preferences, started intents, dialogs,
 * toasts and WebSetUtils. The brightness level lives in the static BaseActivity.nprogress, so an
 * @After hook restores its default after every test.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torrazo.wawadm.utils.WebSetUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Night mode, brightness, skins, font size, network settings, shortcut, About, exit and the menu. */
public class SettingsTest extends AppTestBase {

	@After
	public void resetBrightness() {
		// The static value outlives each activity, so without this a level set in one test would
		// carry into the next.
		BaseActivity.nprogress = BaseActivity.DEFAULT_PROGRESS;
	}

	@Test
	public void nightModeSwitchesBrightnessAndTheMenuItem() {
		MiniBrowser main = startMain();
		// The first toggle turns night mode on, the second turns it off again.
		clickMenu(main, 0, 2);
		clickMenu(main, 0, 2); // no level saved: the default
		assertEquals(0.50f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		main.getPreferences(0).edit().putInt("progress", 70).commit();
		clickMenu(main, 0, 2);
		// With 70 saved, night mode sets the window to 0.11 and the menu item changes to offer day
		// mode.
		assertEquals(0.11f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertMenuItem(main, 0, 2, R.string.pop_menu_day_mode, R.drawable.pop_menu_day_mode);
		clickMenu(main, 0, 2);
		// Leaving night mode restores the saved 70 as 0.70, the progress divided by 100.
		assertEquals(0.70f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertMenuItem(main, 0, 2, R.string.pop_menu_mode, R.drawable.pop_menu_mode_disable);
	}

	@Test
	public void brightnessDialogSetsTheWindowLiveAndOkSavesIt() {
		MiniBrowser main = startMain();
		clickMenu(main, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((SeekBar) dialog.findViewById(R.id.controllightseekBar)).setProgress(37);
		// The window follows the bar at once: progress 37 gives 0.37, and the label shows "37%".
		assertEquals(0.37f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		assertEquals("37%", text(dialog.findViewById(R.id.textofseekbar)));
		dialog.findViewById(R.id.controllightsumbit__dialog).performClick();
		assertFalse(dialog.isShowing());
		// OK stores the progress under "progress" in the activity's preferences.
		assertEquals(37, main.getPreferences(0).getInt("progress", -1));
	}

	@Test
	public void brightnessBelowOneAndCancelSaveNothing() {
		MiniBrowser main = startMain();
		clickMenu(main, 1, 1);
		Dialog dialog = ShadowDialog.getLatestDialog();
		SeekBar bar = (SeekBar) dialog.findViewById(R.id.controllightseekBar);
		// Progress 0 is shown as 1% together with a warning toast.
		bar.setProgress(0);
		assertEquals("天太黑你会看不见的！", ShadowToast.getTextOfLatestToast());
		assertEquals("1%", text(dialog.findViewById(R.id.textofseekbar)));
		// Toasts are reset so the next assertion proves that OK shows the warning again.
		ShadowToast.reset();
		dialog.findViewById(R.id.controllightsumbit__dialog).performClick();
		assertEquals("天太黑你会看不见的！", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog.isShowing());
		// The menu shows the same dialog instance again, so bar still refers to its seekbar.
		clickMenu(main, 1, 1);
		assertTrue(dialog.isShowing());
		bar.setProgress(60);
		dialog.findViewById(R.id.controllightcancel_dialog).performClick();
		assertFalse(dialog.isShowing());
		// Neither the OK at 1% nor the cancel after moving to 60 stored a level.
		assertFalse(main.getPreferences(0).contains("progress"));
	}

	@Test
	public void chosenSkinIsSavedAndShownOnRestart() {
		// Built through a controller instead of startMain so this same activity can be stopped and
		// restarted below.
		ActivityController<MiniBrowser> controller = Robolectric.buildActivity(MiniBrowser.class).setup();
		MiniBrowser main = controller.get();
		ChangeSkin skins = openSkins(main);
		assertTrue(((RadioButton) skins.findViewById(R.id.skin1)).isChecked());
		// Radio skinN stands for index N-1: skin3 gives 2, and the preview background changes
		// before submit.
		skins.findViewById(R.id.skin3).performClick();
		assertEquals(R.drawable.bg_hjsm, resId(skins.findViewById(R.id.linearofchangeskin1)));
		skins.findViewById(R.id.sumbitofchangeskin).performClick();
		assertTrue(skins.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(skins).getResultCode());
		Intent result = shadowOf(skins).getResultIntent();
		assertEquals(2, result.getIntExtra("name", -1));
		// The two activities were built separately, so the result is handed to main explicitly.
		shadowOf(main).receiveResult(skins.getIntent(), Activity.RESULT_OK, result);
		assertEquals(2, main.getPreferences(0).getInt("mchange", -1));
		// Restarting the same activity must apply the saved skin to its root layout.
		controller.pause().stop().restart();
		assertEquals(R.drawable.bg_hjsm, resId(main.findViewById(R.id.relativelayoutofskin)));
	}

	@Test
	public void savedSkinShowsOnStartAndInChangeSkinWhoseBackReturnsNothing() {
		// Activity.getPreferences uses a file named after the activity's class, so this seeds what
		// MiniBrowser reads as index 1, i.e. skin2.
		RuntimeEnvironment.getApplication().getSharedPreferences("MiniBrowser", 0).edit().putInt("mchange", 1).commit();
		MiniBrowser main = startMain();
		assertEquals(R.drawable.bg_lspt, resId(main.findViewById(R.id.relativelayoutofskin)));
		ChangeSkin skins = openSkins(main);
		assertTrue(((RadioButton) skins.findViewById(R.id.skin2)).isChecked());
		assertEquals(R.drawable.bg_lspt, resId(skins.findViewById(R.id.linearofchangeskin1)));
		skins.findViewById(R.id.skin4).performClick();
		// Back after choosing skin4 cancels without a result intent, so the choice is dropped.
		skins.findViewById(R.id.backofchangeskin).performClick();
		assertTrue(skins.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(skins).getResultCode());
		assertNull(shadowOf(skins).getResultIntent());
	}

	@Test
	public void fontSizeChoiceIsSavedAndNewTabsUseIt() {
		MiniBrowser main = startMain();
		AlertDialog dialog = openFontSizes(main);
		// Position 3 is the default choice, and tabs open with NORMAL.
		assertEquals(3, dialog.getListView().getCheckedItemPosition());
		// Position 0 saves 20 as the font size and 0 as font_selected; a tab opened afterwards
		// starts with LARGEST.
		shadowOf(dialog).clickOnItem(0);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(20, WebSetUtils.readFontSize(main));
		assertEquals(0, main.getPreferences(0).getInt("font_selecked", -1));
		assertEquals(WebSettings.TextSize.LARGEST, openTab(main).getSettings().getTextSize());
	}

	@Test
	public void anotherFontSizeReplacesTheOldAndRefreshAppliesIt() {
		MiniBrowser main = startMain();
		WebView tab = openTab(main);
		// An open tab keeps its size until refresh: position 2 then gives SMALLER, and position 1
		// saves 14 and gives LARGER.
		assertEquals(WebSettings.TextSize.NORMAL, tab.getSettings().getTextSize());
		AlertDialog dialog = openFontSizes(main);
		shadowOf(dialog).clickOnItem(2);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		main.findViewById(R.id.web_refresh).performClick();
		assertEquals(WebSettings.TextSize.SMALLER, tab.getSettings().getTextSize());
		dialog = openFontSizes(main);
		assertEquals(2, dialog.getListView().getCheckedItemPosition());
		shadowOf(dialog).clickOnItem(1);
		click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(14, WebSetUtils.readFontSize(main));
		main.findViewById(R.id.web_refresh).performClick();
		assertEquals(WebSettings.TextSize.LARGER, tab.getSettings().getTextSize());
	}

	@Test
	public void eachDeletedSettingReadsAsNeverSavedInTheSameProcess() {
		Context c = RuntimeEnvironment.getApplication();
		WebSetUtils.saveFontSize(c, 20);
		WebSetUtils.saveImageType(c, "1");
		WebSetUtils.saveJavaScript(c, "1");
		WebSetUtils.saveHistory(c, "1");
		WebSetUtils.saveCache(c, "1");
		WebSetUtils.saveFlash(c, "1");
		// Reads follow the deletes in the same process, so a deleted value must not still be
		// returned: font size falls back to 1, the string settings to null.
		assertEquals(20, WebSetUtils.readFontSize(c));
		assertEquals("1", WebSetUtils.readFlash(c));
		WebSetUtils.deleteFontSize(c);
		WebSetUtils.deleteImageType(c);
		WebSetUtils.deleteJavaScript(c);
		WebSetUtils.deleteHistory(c);
		// deleteJCache is the delete paired with readCache.
		WebSetUtils.deleteJCache(c);
		WebSetUtils.deleteFlash(c);
		assertEquals(1, WebSetUtils.readFontSize(c));
		assertNull(WebSetUtils.readImageType(c));
		assertNull(WebSetUtils.readJavaScript(c));
		assertNull(WebSetUtils.readHistory(c));
		assertNull(WebSetUtils.readCache(c));
		assertNull(WebSetUtils.readFlash(c));
	}

	@Test
	public void networkSettingsStartTheWirelessSettings() {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity();
		// Page 1, item 4 starts the system wireless settings component directly.
		clickMenu(main, 1, 4);
		assertEquals(new ComponentName("com.android.settings", "com.android.settings.WirelessSettings"),
				shadowOf(main).getNextStartedActivity().getComponent());
	}

	@Test
	public void firstStartOffersAShortcutAndOkBroadcastsIt() {
		MiniBrowser main = startMain();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("是否创建快捷方式", shadowOf(ask).getMessage().toString());
		// OK broadcasts the launcher's install-shortcut intent, named after the app.
		click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals(main.getString(R.string.app_name), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// A second start must not ask again, so the latest alert dialog is still the same
		// instance.
		startMain();
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void refusingTheShortcutAlsoStopsTheQuestion() {
		startMain();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// Declining broadcasts nothing, yet it also stops the question on the next start.
		click(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
		startMain();
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aboutShowsNameAndVersionFromBothMenuItems() {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity();
		// Page 2 has two About entries, items 3 and 6, and both start About.
		clickMenu(main, 2, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		About about = Robolectric.buildActivity(About.class, intent).setup().get();
		assertEquals(main.getString(R.string.app_name), text(about.findViewById(R.id.nameofabout)));
		assertEquals("版本：1.0", text(about.findViewById(R.id.versionofabout)));
		assertMenuItem(main, 2, 6, R.string.pop_menu_about, R.drawable.pop_menu_about);
		clickMenu(main, 2, 6);
		assertEquals(About.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void exitFromTheMenuAndBackOnTheMainScreenFinishButBackOnAPageReturns() {
		MiniBrowser main = startMain();
		// Page 0, item 7 exits.
		clickMenu(main, 0, 7);
		assertTrue(main.isFinishing());
		main = startMain();
		openTab(main);
		// With a page open, Back returns to the main layout, mini_main as first child of mini,
		// instead of finishing; a second Back then finishes.
		pressKey(main, KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		assertEquals(R.id.mini_main, ((ViewGroup) main.findViewById(R.id.mini)).getChildAt(0).getId());
		pressKey(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
	}

	@Test
	public void disabledMenuItemsAreGreyAndDoNothingAndTheMenuKeyOpensTheMenu() {
		MiniBrowser main = startMain();
		// The test treats only position 2 as enabled: it is white and clicking it closes the
		// popup, while the grey items leave the popup showing. The pair {0, 2} is the night-mode
		// toggle, so this run also switches night mode on.
		for (int[] key : new int[][] { { 0, 1 }, { 0, 3 }, { 1, 0 }, { 2, 0 }, { 0, 2 } }) {
			GridView grid = menuPage(main, key[0]);
			View view = grid.getAdapter().getView(key[1], null, grid);
			boolean disabled = key[1] != 2;
			assertEquals(disabled ? Color.GRAY : Color.WHITE, ((TextView) view.findViewById(R.id.menu_item_text)).getCurrentTextColor());
			grid.performItemClick(view, key[1], key[1]);
			assertEquals(disabled, latestPopup().isShowing());
		}
		// The hardware menu key opens the same popup.
		pressKey(main, KeyEvent.KEYCODE_MENU);
		assertTrue(latestPopup().isShowing());
	}

	/** A key pressed and released, through the window's decor view. */
	private static void pressKey(Activity activity, int keyCode) {
		// Both the down and the up event go through the decor view; idling then runs what the key
		// handling posts.
		View decor = activity.getWindow().getDecorView();
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A dialog button click, whose handler runs through the main looper. */
	private static void click(View button) {
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ChangeSkin openSkins(MiniBrowser main) {
		// Drops the pending help intent so the next intent read is the skins request.
		shadowOf(main).getNextStartedActivity();
		clickMenu(main, 1, 2);
		Intent request = shadowOf(main).getNextStartedActivity();
		assertEquals(ChangeSkin.class.getName(), request.getComponent().getClassName());
		return Robolectric.buildActivity(ChangeSkin.class, request).setup().get();
	}

	private static AlertDialog openFontSizes(MiniBrowser main) {
		clickMenu(main, 1, 3);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Opens the first grid item of the main screen in a new tab and returns its web view. */
	private static WebView openTab(MiniBrowser main) {
		// Index 0 of the current tab's grid opens in a web tab, whose web view is the first child
		// of web_view.
		GridView grid = (GridView) ((FrameLayout) main.findViewById(R.id.mini_content)).getChildAt(0).findViewById(R.id.gricon);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		return (WebView) ((FrameLayout) main.findViewById(R.id.web_view)).getChildAt(0);
	}

	private static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the menu with the main screen's menu button and shows the page. */
	private static GridView menuPage(MiniBrowser main, int page) {
		main.findViewById(R.id.main_menu).performClick();
		View menu = latestPopup().getContentView();
		// Page 0 to 2 selects menu_title0 to menu_title2; clicking the title refills menu_grid
		// with that page.
		menu.findViewById(new int[] { R.id.menu_title0, R.id.menu_title1, R.id.menu_title2 }[page]).performClick();
		return (GridView) menu.findViewById(R.id.menu_grid);
	}

	private static void clickMenu(MiniBrowser main, int page, int item) {
		GridView grid = menuPage(main, page);
		// The clicked view comes from the adapter, so the item works even if the grid has not laid
		// it out.
		grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
	}

	private static void assertMenuItem(MiniBrowser main, int page, int item, int name, int picture) {
		GridView grid = menuPage(main, page);
		View view = grid.getAdapter().getView(item, null, grid);
		assertEquals(main.getString(name), text(view.findViewById(R.id.menu_item_text)));
		assertEquals(picture, shadowOf(((ImageView) view.findViewById(R.id.menu_item_image)).getDrawable()).getCreatedFromResId());
		// Dismissed so the next menuPage starts from a closed menu.
		latestPopup().dismiss();
	}

	private static int resId(View view) {
		// Identifies a background by the resource id it was created from.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
