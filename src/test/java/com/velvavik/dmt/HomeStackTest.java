/*
 * Checks the three levels of the home tile screen. For each level it opens the screen, compares
 * the header and the three tile labels with TEXTS, then checks every tile in TILES against OPENS.
 * A tile whose entry is null must be GONE. Any other tile must be VISIBLE and, when clicked, start
 * the listed activity with the listed TO extra. On level 0, the first two tiles open levels 1 and
 * 2 of this same screen.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velvavik.dmt.activities.DMT_DashBoardActivity;
import com.velvavik.dmt.activities.DMT_HomeLayerStack;
import com.velvavik.dmt.common.AppConstants;

import org.junit.Test;

public class HomeStackTest extends AppTest {

	/**
	 * Tile views in the order OPENS uses, so OPENS[level][t] describes TILES[t]. For example,
	 * OPENS[2][1] means the result tile on level 2 opens the queue screen with TO "5".
	 */
	private static final int[] TILES = { R.id.ll_tv_queue, R.id.ll_tv_result, R.id.ll_tv_dashboard,
			R.id.ll_tv_re_queue };

	/** Each tile's screen and TO, level by level; null where the tile is hidden. */
	private static final Object[][][] OPENS = {
			{ { DMT_HomeLayerStack.class, "1" }, { DMT_HomeLayerStack.class, "2" },
					{ DMT_DashBoardActivity.class, AppConstants.Dashboard }, null },
			{ { DMT_QueueActivity.class, "0" }, { DMT_QueueActivity.class, "1" },
					{ DMT_QueueActivity.class, "2" }, { DMT_QueueActivity.class, "3" } },
			{ { DMT_QueueActivity.class, "4" }, { DMT_QueueActivity.class, "5" },
					{ DMT_QueueActivity.class, "6" }, null } };

	private static final String[][] TEXTS = { { "Home", "Queue", "Result", "Dashboard" },
			{ "Queue", "Print AOB/Upload Oximeter", "Pending IDTF Verification", "HST Queue" },
			{ "Result", "Oximetry Results", "HST Results", "R&E Results" } };

	@Test
	public void eachLevelsTilesOpenTheirScreens() {
		loggedIn();
		for (int level = 0; level < 3; level++) {
			DMT_HomeLayerStack home = start(DMT_HomeLayerStack.class, String.valueOf(level));
			assertEquals(TEXTS[level][0], text(home, R.id.tv_header));
			assertEquals(TEXTS[level][1], text(home, R.id.quality));
			assertEquals(TEXTS[level][2], text(home, R.id.quality2));
			assertEquals(TEXTS[level][3], text(home, R.id.quality_dash));
			for (int t = 0; t < TILES.length; t++) {
				View tile = home.findViewById(TILES[t]);
				Object[] opens = OPENS[level][t];
				// The expected visibility comes from OPENS alone, so the re-queue tile must be
				// GONE on levels 0 and 2.
				assertEquals(opens == null ? View.GONE : View.VISIBLE, tile.getVisibility());
				if (opens == null)
					continue;
				tile.performClick();
				// getNextStartedActivity removes the intent it returns, so each click is checked
				// only against the intent that click started.
				Intent i = shadowOf(home).getNextStartedActivity();
				assertEquals(((Class<?>) opens[0]).getName(), i.getComponent().getClassName());
				assertEquals(opens[1], i.getStringExtra(AppConstants.TO));
			}
		}
	}
}
