package com.velvavik.dmt.common;

import android.app.Activity;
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
		ApiCalls.showAlertDialog(activity,
				"No internet connection. Please check your network settings and try again.",
				context.getString(R.string.app_name));
	}
}
