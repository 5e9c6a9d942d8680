/*
 * Checks a first start of MiniBrowser: it starts HelpActivity, selects the left tab and fills that
 * tab's grid from the shipped feed.
 */
package com.torrazo.wawadm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.RadioButton;

import com.torrazo.wawadm.domain.DmGame;

import org.junit.Test;

public class MiniBrowserStartTest extends AppTestBase {

	@Test
	public void startsWithHelpThenShowsTheGamesGridOfTheShippedFeed() {
		MiniBrowser main = startMain();
		assertEquals(HelpActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(true, ((RadioButton) main.findViewById(R.id.topButtonLeft)).isChecked());
		GridView grid = (GridView) ((FrameLayout) main.findViewById(R.id.mini_content)).getChildAt(0).findViewById(R.id.gricon);
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Items are read as DmGame objects, the add cell included, each name followed by one
			// space.
			names.append(((DmGame) grid.getAdapter().getItem(i)).name).append(' ');
		}
		assertEquals("连连看 俄罗斯方块 中国象棋 添加 ", names.toString());
	}
}
