/*
 * Drives the login screen through three outcomes: input checks that stop before any request, a
 * login the server refuses, and a successful login. The login field holds the activity under test,
 * and submit fills both fields and presses the login button. The refusal and success cases wait
 * for the asynchronous reply before checking errors, toasts, the stored session and the next
 * screen.
 */
package com.velvavik.dmt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;
import android.widget.EditText;

import com.velvavik.dmt.activities.DMT_HomeLayerStack;
import com.velvavik.dmt.activities.DMT_LoginActivity;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

	private DMT_LoginActivity login;

	private EditText field(int id) {
		return (EditText) login.findViewById(id);
	}

	private void submit(String name, String password) {
		field(R.id.et_DMTUsername).setText(name);
		field(R.id.et_DMTPassword).setText(password);
		click(login, R.id.btn_DMTLogin);
	}

	@Test
	public void checksNameThenPasswordThenNetworkAndSendsNothing() {
		login = Robolectric.setupActivity(DMT_LoginActivity.class);
		// A name made only of spaces counts as empty. The password error stays null because the
		// name is checked first and stops the submit.
		submit("  ", "sleep2026");
		assertEquals("Please enter valid Username", field(R.id.et_DMTUsername).getError().toString());
		assertNull(field(R.id.et_DMTPassword).getError());

		submit("jsmith", " ");
		assertEquals("Please enter Password", field(R.id.et_DMTPassword).getError().toString());

		// Both fields are valid here but the network is off, so a dialog shows. The server's token
		// log stays empty, which means none of the three submits sent a request.
		offline();
		submit("jsmith", "sleep2026");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(server.tokens.isEmpty());
	}

	@Test
	public void refusedLoginShowsTheServersMessage() {
		login = Robolectric.setupActivity(DMT_LoginActivity.class);
		submit("jsmith", "wrong");
		// The reply arrives asynchronously, so the test polls until the name field gets its error.
		waitFor(() -> field(R.id.et_DMTUsername).getError() != null);
		assertEquals("Invalid username or password", field(R.id.et_DMTUsername).getError().toString());
		assertEquals("Invalid username or password", ShadowToast.getTextOfLatestToast());
		assertFalse(new SessionManager(login).isLoggedIn());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void successStoresSessionOpensHomeAndRemembersTheName() {
		login = Robolectric.setupActivity(DMT_LoginActivity.class);
		((CheckBox) login.findViewById(R.id.rememberme)).setChecked(true);
		// The name is padded with spaces and remember-me is checked; the last assertion expects
		// the trimmed "jsmith" to come back.
		submit(" jsmith ", "sleep2026");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		assertEquals("0", next(login, DMT_HomeLayerStack.class).getIntent().getStringExtra(AppConstants.TO));
		assertTrue(login.isFinishing());
		SessionManager session = new SessionManager(login);
		assertTrue(session.isLoggedIn());
		// These ids come from the server's login reply and are expected in the stored session.
		assertEquals("101", session.getUserDetails().get(SessionManager.USERID));
		assertEquals("12", session.getUserDetails().get(SessionManager.AREAID));

		// A fresh login screen must fill in the remembered name without being told it again.
		login = Robolectric.setupActivity(DMT_LoginActivity.class);
		assertEquals("jsmith", field(R.id.et_DMTUsername).getText().toString());
	}
}
