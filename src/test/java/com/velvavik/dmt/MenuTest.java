/*
 * Checks the slide-out menu on the home screen. The menu button toggles it, and Back closes an
 * open menu before it can finish the screen. Each item closes the menu and opens its screen with
 * its TO extra. A second case checks that Logout clears the session and starts the login screen
 * with the task cleared. Items are found by their visible label inside the menu's scroll view.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.velvavik.dmt.activities.DMT_DashBoardActivity;
import com.velvavik.dmt.activities.DMT_HomeLayerStack;
import com.velvavik.dmt.activities.DMT_LoginActivity;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.SessionManager;

import java.util.ArrayList;

import org.junit.Test;

public class MenuTest extends AppTest {

	private static void clickItem(DMT_HomeLayerStack home, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches any view whose text contains the label, ignoring case. The
		// size check therefore fails the test if a label matches more than one menu view.
		home.findViewById(R.id.scrollView).findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		assertEquals(label, 1, found.size());
		found.get(0).performClick();
	}

	private static boolean menuShowing(DMT_HomeLayerStack home) {
		return home.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE;
	}

	@Test
	public void buttonTogglesBackClosesFirstAndItemsOpenTheirScreens() {
		loggedIn();
		DMT_HomeLayerStack home = start(DMT_HomeLayerStack.class, "1");
		assertFalse(menuShowing(home));
		click(home, R.id.menuViewButton);
		assertTrue(menuShowing(home));
		click(home, R.id.menuViewButton);
		assertFalse(menuShowing(home));

		// Back with the menu open only closes the menu; the activity keeps running.
		click(home, R.id.menuViewButton);
		home.onBackPressed();
		assertFalse(menuShowing(home));
		assertFalse(home.isFinishing());

		Object[][] items = { { "Home", DMT_HomeLayerStack.class, "0" },
				{ "Print AOB/Upload Oximeter", DMT_QueueActivity.class, "0" },
				{ "Pending IDTF Verification", DMT_QueueActivity.class, "1" },
				{ "HST Queue", DMT_QueueActivity.class, "2" }, { "R&E Queue", DMT_QueueActivity.class, "3" },
				{ "Oximetry Results", DMT_QueueActivity.class, "4" },
				{ "HST Results", DMT_QueueActivity.class, "5" }, { "R&E Results", DMT_QueueActivity.class, "6" },
				{ "Dashboard", DMT_DashBoardActivity.class, AppConstants.Dashboard } };
		for (Object[] item : items) {
			// Every item click hides the menu, so the menu is opened again before each item.
			click(home, R.id.menuViewButton);
			clickItem(home, (String) item[0]);
			assertFalse(menuShowing(home));
			Intent i = shadowOf(home).getNextStartedActivity();
			assertEquals(((Class<?>) item[1]).getName(), i.getComponent().getClassName());
			assertEquals(item[2], i.getStringExtra(AppConstants.TO));
		}
		// With the menu closed, Back finishes the screen.
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() {
		loggedIn();
		DMT_HomeLayerStack home = start(DMT_HomeLayerStack.class, "0");
		click(home, R.id.menuViewButton);
		clickItem(home, "Logout");
		// peek leaves the intent queued, so next can still start the login screen from it.
		Intent i = shadowOf(home).peekNextStartedActivity();
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		next(home, DMT_LoginActivity.class);
		assertFalse(new SessionManager(home).isLoggedIn());
		assertTrue(home.isFinishing());
	}
}
