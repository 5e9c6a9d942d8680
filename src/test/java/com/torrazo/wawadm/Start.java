/*
 * Runs the app's launch in Robolectric against the local content server and prints what the
 * screens show instead of asserting. It builds MiniBrowser from a MAIN intent, builds HelpActivity
 * from the intent MiniBrowser started during setup, and presses back there. It then pumps the main
 * looper until a toast or alert dialog appears, and prints the update-check outcome, the tab
 * labels and the grid's item texts.
 */
package com.torrazo.wawadm;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import contentserver.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The README's start command: the content server from stubs/, then MiniBrowser as a launch opens
 * it (help pages first), printing what the main screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void launch() throws Exception {
		// The data path is relative, so it resolves against the working directory, which must
		// contain stubs/server/data.
		ContentServer server = ContentServer.start(8765, new File("stubs/server/data"));
		try {
			MiniBrowser main = Robolectric.buildActivity(MiniBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
			// The intent MiniBrowser started during setup; this run takes it to be the help
			// screen.
			Intent helpIntent = shadowOf(main).getNextStartedActivity();
			HelpActivity help = Robolectric.buildActivity(HelpActivity.class, helpIntent).setup().get();
			System.out.println("== " + help.getClass().getSimpleName() + ": " + help.adapter.getCount() + " help pages");
			help.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// Up to 100 rounds of 50 ms, about five seconds: each sleep lets background work
			// finish, and idle() then runs what that work posted to the main thread; the loop ends
			// early once a toast or dialog exists.
			for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			System.out.println("== update check: " + (ShadowToast.getLatestToast() != null ? ShadowToast.getTextOfLatestToast() : "update dialog shown"));
			StringBuilder out = new StringBuilder("== " + main.getString(R.string.app_name) + " main screen tabs:");
			RadioGroup tabs = (RadioGroup) main.findViewById(R.id.topButton);
			for (int i = 0; i < tabs.getChildCount(); i++) {
				RadioButton tab = (RadioButton) tabs.getChildAt(i);
				// The checked tab is bracketed, so tabs A (checked) and B print as " [A] B".
				out.append(tab.isChecked() ? " [" + tab.getText() + "]" : " " + tab.getText());
			}
			System.out.println(out);
			GridView grid = (GridView) ((FrameLayout) main.findViewById(R.id.mini_content)).getChildAt(0).findViewById(R.id.gricon);
			out = new StringBuilder("== grid:");
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View item = grid.getAdapter().getView(i, null, grid);
				out.append(" ").append(((TextView) item.findViewById(R.id.itemText)).getText());
			}
			System.out.println(out);
		} finally {
			// Stopping in finally releases the port even when a step above throws.
			server.stop();
		}
	}
}
