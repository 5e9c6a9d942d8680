/*
 * Drives the help pager that MiniBrowser starts first, rebuilding HelpActivity from the intent the
 * main screen started. It swipes the Gallery page by page and checks that the enter image is
 * absent on page 0 and present on pages 1 and 2. Closing help, by that image on the last page or
 * by Back on a new instance, must each add one update dialog. The swipe helper feeds touch events,
 * then steps the fake clock and the main looper so the Gallery can settle on a page.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

public class HelpActivityTest extends AppTestBase {

	@Test
	public void enterButtonOnSecondAndLastPageAndClosingHelpStartsTheUpdateCheck() {
		MiniBrowser main = startMain();
		// The same intent builds the second HelpActivity below, so both instances start from
		// identical extras.
		Intent helpIntent = shadowOf(main).getNextStartedActivity();
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
		Gallery gallery = (Gallery) help.findViewById(R.id.Help);
		assertEquals(3, gallery.getCount());
		assertNull(enterButton(gallery.getSelectedView()));
		// Dragging 200 pixels leftward, from x=250 to x=50, moves the selection forward by exactly
		// one page.
		swipe(gallery, 250, 50);
		assertEquals(1, gallery.getSelectedItemPosition());
		assertNotNull(enterButton(gallery.getSelectedView()));
		swipe(gallery, 250, 50);
		assertEquals(2, gallery.getSelectedItemPosition());
		enterButton(gallery.getSelectedView()).performClick();
		assertTrue(help.isFinishing());
		// 版本 1.0，服务器的最新版本是 1.1
		waitFor(() -> updateDialogs() == 1);

		// The second route uses the Back key alone; the dialog count is cumulative, so it must now
		// reach 2.
		HelpActivity again = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
		again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
		waitFor(() -> updateDialogs() == 2);
	}

	/** 拖动翻页：按下、移动、停住再抬起，让 Gallery 对齐到最近的一页 **/
	private static void swipe(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves ten milliseconds apart; from 250 to 50 the x values are 210, 170, 130, 90
			// and 50.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from + (to - from) * i / 5, 200, 0));
		}
		// The finger rests for 250 ms at the end point before lifting, so the release carries
		// almost no speed.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_MOVE, to, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 310, MotionEvent.ACTION_UP, to, 200, 0));
		// Gallery 的滚动一帧帧重新投递，要让时钟走起来
		for (int i = 0; i < 300; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	/**
	 * Only direct children are searched, matched by the drawable resource they were created from;
	 * a page without that image gives null.
	 */
	private static ImageView enterButton(View page) {
		ViewGroup g = (ViewGroup) page;
		for (int i = 0; i < g.getChildCount(); i++) {
			View c = g.getChildAt(i);
			if (c instanceof ImageView && ((ImageView) c).getDrawable() != null
					&& shadowOf(((ImageView) c).getDrawable()).getCreatedFromResId() == R.drawable.ljjr) {
				return (ImageView) c;
			}
		}
		return null;
	}

	/**
	 * Counts every dialog shown so far whose title is the update prompt; the count never drops, so
	 * callers compare against running totals.
	 */
	private static long updateDialogs() {
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof AlertDialog && "更新提示".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))).count();
	}
}
