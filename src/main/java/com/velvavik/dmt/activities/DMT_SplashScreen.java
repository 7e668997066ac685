/*
 * Shows the splash layout and, if the network is up, waits three seconds before opening the home
 * screen or the login screen, chosen by the IsLoggedIn flag that SessionManager keeps. Without a
 * network it shows the internet dialog and schedules no navigation.
 */
package com.velvavik.dmt.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.velvavik.dmt.ParentActivity;
import com.velvavik.dmt.R;
import com.velvavik.dmt.Utility.network_check;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.CustomDialog;
import com.velvavik.dmt.common.SessionManager;

public class DMT_SplashScreen extends ParentActivity {

	/**
	 * Delay in milliseconds before routing.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	SessionManager session;
	network_check nwchk;
	Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmt_splash);
		nwchk = new network_check(context);
		session = new SessionManager(context);

		// Connectivity is checked only once, when the activity is created.
		if (nwchk.isConnectingToInternet()) {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					if (session.isLoggedIn()) {
						
						ApiCalls.doIntent(context, DMT_HomeLayerStack.class,
								"0", true);

					} else {
						final Intent i = new Intent(DMT_SplashScreen.this,
								DMT_LoginActivity.class);
						DMT_SplashScreen.this.startActivity(i);
						// Finishing removes the splash screen from the back stack, so Back from
						// login does not return to it.
						DMT_SplashScreen.this.finish();
					}
				}
			}, SPLASH_TIME_OUT);
		} else {
			// No delayed Runnable is posted on this path, so the app stays on the splash screen.
			new CustomDialog(DMT_SplashScreen.this)
					.showInternetDialog(DMT_SplashScreen.this);
		}

	}
}
