/*
 * Tests sharing the app to Weibo from the main menu: a refused and then an accepted login that
 * starts SharedWeibo and posts, and a saved token that skips the login dialog. Login and sending
 * finish asynchronously, so waitFor polls for their visible effects.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.torrazo.wawadm.utils.AccessTokenUtils;
import com.torrazo.wawadm.view.ui.WeiboDialog;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import weibo4android.Weibo;
import weibo4android.http.AccessToken;

/** Share to Weibo from the main screen's menu: login dialog, login task, SharedWeibo. */
public class WeiboShareTest extends AppTestBase {

	@After
	public void resetWeiboDialog() {
		// WeiboDialog keeps login state in static fields that survive into the next test in the
		// same JVM, so each is set back here.
		WeiboDialog.at = null;
		WeiboDialog.pd = null;
		WeiboDialog.e_username = null;
		WeiboDialog.e_password = null;
		WeiboDialog.checked = true;
		WeiboDialog.saveusername = false;
	}

	@Test
	public void refusedThenAcceptedLoginSharesTheAppText() throws Exception {
		final MiniBrowser main = startMain();
		// Drains the help-page intent so the next started activity is the share screen.
		shadowOf(main).getNextStartedActivity();
		clickWeiboMenu(main);
		final Dialog login = ShadowDialog.getLatestDialog();
		assertSame(WeiboDialog.getDialogoflogin(), login);
		assertTrue(login.isShowing());

		// An empty password is refused with a toast; the dialog stays open and no token is saved.
		submit(login, "小明", "");
		waitFor(() -> "帐户与密码错误！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(login.isShowing());
		assertNull(AccessTokenUtils.readAccessToken(main));

		submit(login, "小明", "123456");
		// peek waits without taking the intent, leaving it for getNextStartedActivity.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(SharedWeibo.class.getName(), share.getComponent().getClassName());
		assertEquals("小明", share.getStringExtra("username"));
		assertEquals("123456", share.getStringExtra("password"));
		// The expected share text is built from the app_name and ApkDownloadPath strings.
		String web = "我正在使用" + main.getString(R.string.app_name) + "，非常不错，你也可以试试哦！下载地址：" + main.getString(R.string.ApkDownloadPath);
		assertEquals(web, share.getStringExtra("web"));
		AccessToken token = AccessTokenUtils.readAccessToken(main);
		assertEquals(token.getToken(), WeiboDialog.at.getToken());

		final SharedWeibo shared = Robolectric.buildActivity(SharedWeibo.class, share).setup().get();
		assertEquals(web, ((TextView) shared.findViewById(R.id.contentofsharedweibo)).getText().toString());
		shared.findViewById(R.id.sendofsharedweibo).performClick();
		// Sending is done once SharedWeibo is finishing; index 0 of the timeline is expected to be
		// the new post.
		waitFor(() -> shared.isFinishing());
		assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
		Weibo weibo = new Weibo();
		weibo.setToken(token);
		assertEquals(web, weibo.getUserTimeline().get(0).getText());
	}

	@Test
	public void aSavedTokenIsReadBackAndSkipsTheLoginDialog() throws Exception {
		MiniBrowser main = startMain();
		shadowOf(main).getNextStartedActivity();
		assertNull(AccessTokenUtils.readAccessToken(main));
		AccessToken saved = new Weibo().login("小红", "654321");
		// Saved through the application context and read through the activity, so both reach the
		// same stored token.
		AccessTokenUtils.saveAccessToken(RuntimeEnvironment.getApplication(), saved);
		AccessToken read = AccessTokenUtils.readAccessToken(main);
		assertEquals(saved.getToken(), read.getToken());
		assertEquals(saved.getTokenSecret(), read.getTokenSecret());

		Dialog before = ShadowDialog.getLatestDialog();
		clickWeiboMenu(main);
		// The latest dialog is unchanged, so no login dialog was created before the share screen
		// started.
		assertSame(before, ShadowDialog.getLatestDialog());
		Intent share = shadowOf(main).getNextStartedActivity();
		assertEquals(SharedWeibo.class.getName(), share.getComponent().getClassName());
		assertTrue(share.getStringExtra("web").startsWith("我正在使用"));
	}

	/** Menu page 0 item 5, through the menu button and the menu's grid. */
	private static void clickWeiboMenu(MiniBrowser main) {
		main.findViewById(R.id.main_menu).performClick();
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		menu.findViewById(R.id.menu_title0).performClick();
		GridView grid = (GridView) menu.findViewById(R.id.menu_grid);
		// getView builds the view for position 5, which is passed with position and id 5 as the
		// tapped item.
		grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
	}

	private static void submit(Dialog login, String username, String password) {
		((EditText) login.findViewById(R.id.weibo_username)).setText(username);
		((EditText) login.findViewById(R.id.weibo_password)).setText(password);
		login.findViewById(R.id.weibo_submit).performClick();
	}
}
