package com.velvavik.dmt.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.velvavik.dmt.R;

/**
 * The app's message dialogs.
 */
public class CustomDialog {
	Context context;

	public CustomDialog(Context context) {
		this.context = context;
	}

	/**
	 * Tells the user that no network connection is available.
	 */
	public void showInternetDialog(Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle(context.getString(R.string.app_name))
				.setMessage("No internet connection. Please check your network settings and try again.")
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
