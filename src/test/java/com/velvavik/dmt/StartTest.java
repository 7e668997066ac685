/*
 * Checks where the splash screen goes after its delay: to login without a session, and to home
 * level 0 with one. When offline it goes nowhere and only shows a no-internet dialog.
 * splashAfterDelay asserts that nothing starts before the delay, then advances the main looper by
 * three seconds.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import com.velvavik.dmt.activities.DMT_HomeLayerStack;
import com.velvavik.dmt.activities.DMT_LoginActivity;
import com.velvavik.dmt.activities.DMT_SplashScreen;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.SessionManager;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTest {

	private DMT_SplashScreen splashAfterDelay() {
		DMT_SplashScreen splash = Robolectric.setupActivity(DMT_SplashScreen.class);
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		return splash;
	}

	@Test
	public void withoutSessionOpensLogin() {
		DMT_SplashScreen splash = splashAfterDelay();
		next(splash, DMT_LoginActivity.class);
		assertTrue(splash.isFinishing());
		// checkLogin with no stored session must also start the login screen.
		new SessionManager(splash).checkLogin();
		next(splash, DMT_LoginActivity.class);
	}

	@Test
	public void withSessionOpensHomeLevelZero() {
		loggedIn();
		DMT_SplashScreen splash = splashAfterDelay();
		DMT_HomeLayerStack home = next(splash, DMT_HomeLayerStack.class);
		// Home opens at level 0, whose header reads Home.
		assertEquals("0", home.getIntent().getStringExtra(AppConstants.TO));
		assertEquals("Home", text(home, R.id.tv_header));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void withoutNetworkShowsDialogOnly() {
		offline();
		DMT_SplashScreen splash = splashAfterDelay();
		// Offline, no activity starts at all; only the dialog appears.
		assertNull(shadowOf(splash).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("No internet connection"));
	}
}
