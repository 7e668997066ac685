/*
 * Base class for the app's Robolectric tests. Before each test, a ServiceStub server is started
 * and HttpRequest.serviceUrl is pointed at it, so every request the app makes goes there; the
 * server is stopped after the test. The helpers start screens with extras and follow the screen
 * one has opened. They also wait for background replies and read or tap views.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.velvavik.dmt.Utility.HttpRequest;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.SessionManager;
import com.velvavik.dmt.server.ServiceStub;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Runs the app under Robolectric against the service stand-in, started fresh for each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A fresh server for each test; tests read its tokens to see which requests arrived.
	 */
	protected ServiceStub server;

	@Before
	public void startServer() throws Exception {
		server = ServiceStub.start();
		// Must be set before any screen starts, since requests read serviceUrl at the moment they
		// are sent.
		HttpRequest.serviceUrl = server.url();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main looper and the app's background work run until done holds. */
	protected static void waitFor(BooleanSupplier done) {
		// Runs up to 400 rounds of 25 ms, about ten seconds, before failing; each round first runs
		// posted main-thread work so replies from background tasks can land.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean())
				return;
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Stores the session a successful login of the data file's user stores. */
	protected static void loggedIn() {
		new SessionManager(RuntimeEnvironment.getApplication()).createLoginSession("101", "2", "7",
				null, "jsmith", "3", "12", "Regional", "5");
	}

	/** Leaves every network the device knows disconnected. */
	protected static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo info : cm.getAllNetworkInfo())
			shadowOf(cm).setNetworkInfo(info.getType(), ShadowNetworkInfo.newInstance(
					NetworkInfo.DetailedState.DISCONNECTED, info.getType(), 0, true,
					NetworkInfo.State.DISCONNECTED));
	}

	/**
	 * extras are name/value pairs, such as "id", "1001"; an odd count throws. setup drives the
	 * activity through create, start and resume.
	 */
	protected static <T extends Activity> T start(Class<T> cls, String to, String... extras) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), cls).putExtra(AppConstants.TO, to);
		for (int k = 0; k < extras.length; k += 2)
			i.putExtra(extras[k], extras[k + 1]);
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	/** Starts the screen that from opened last, after checking its class. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from, Class<T> cls) {
		// Taking the intent consumes it, so a second call sees the next started screen.
		Intent i = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen opened", i);
		assertEquals(cls.getName(), i.getComponent().getClassName());
		// The new screen is built from that same intent, so it receives the same extras.
		return Robolectric.buildActivity(cls, i).setup().get();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Taps the link set on a TextView's text. */
	protected static void tap(TextView link) {
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
	}

	protected static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull(v);
		// performClick runs the click listener at once, on the calling thread.
		v.performClick();
	}
}
