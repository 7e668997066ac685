/*
 * Finds the launcher activity through the package manager, builds it with Robolectric, and
 * advances the main looper three seconds. It then builds whichever activity the launcher started,
 * or keeps the launcher if none started. The outcome goes to standard output: the activity class,
 * the tv_header text when that view exists, and the text of every visible text view.
 */
package com.velvavik.dmt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvavik.dmt.Utility.HttpRequest;
import com.velvavik.dmt.server.ServiceStub;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does: the service stand-in on this machine, then the manifest's
 * launcher activity under Robolectric. After the splash delay it prints the screen that opened.
 * Not one of the tests; the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ServiceStub server = ServiceStub.start();
		// Requests go to the local server for the rest of the run.
		HttpRequest.serviceUrl = server.url();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity launcher = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		// Three seconds of main-looper time let the splash delay run out so the next activity can
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

		Intent opened = shadowOf(launcher).getNextStartedActivity();
		// A started activity exists only as an intent, so it is built and set up here to get a
		// real screen.
		Activity screen = opened == null ? launcher : Robolectric.buildActivity(
				Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class), opened)
				.setup().get();
		System.out.println("Screen: " + screen.getClass().getName());
		View header = screen.findViewById(R.id.tv_header);
		if (header != null)
			System.out.println("Header: " + ((TextView) header).getText());
		print(screen.getWindow().getDecorView());
		server.stop();
	}

	private static void print(View view) {
		// A hidden view is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		} else if (view instanceof TextView) {
			TextView tv = (TextView) view;
			// Non-empty text is printed as it is, and an empty EditText prints its hint in
			// brackets. Other empty text views print nothing.
			if (tv.length() > 0)
				System.out.println("  " + tv.getText());
			else if (view instanceof EditText && tv.getHint() != null)
				System.out.println("  [" + tv.getHint() + "]");
		}
	}
}
