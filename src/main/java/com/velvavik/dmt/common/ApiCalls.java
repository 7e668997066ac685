package com.velvavik.dmt.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

/**
 * Small helpers shared by the screens.
 */
public class ApiCalls {

	/**
	 * Opens cls with to as the AppConstants.TO extra. With finish true the calling activity is
	 * closed.
	 */
	public static void doIntent(Context context, Class<?> cls, String to,
			boolean finish) {
		Intent i = new Intent(context, cls);
		i.putExtra(AppConstants.TO, to);
		context.startActivity(i);
		if (finish)
			((Activity) context).finish();
	}

	/**
	 * The id of the string resource with this name, or 0 when there is none.
	 */
	public static int getresIDStr(Context context, String name) {
		return context.getResources().getIdentifier(name, "string",
				context.getPackageName());
	}

	public static void showAlertDialog(Activity activity, String message,
			String title) {
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	/**
	 * A value the server has not filled in (null, "null" or empty) reads "Pending".
	 */
	public static String checkPendingStr(String value) {
		if (value == null || value.equals("null") || value.length() == 0)
			return "Pending";
		return value;
	}

	public static void setToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
}
