/*
 * Applies the asset font SinkinSans-200XLight.otf to a view tree. setfont recurses through each
 * ViewGroup's children and sets the typeface on text-bearing leaf views.
 */
package com.velvavik.dmt.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

public class CommonFont {

	private static final String TAG = CommonFont.class.getSimpleName();
	private static final String fontPath = "SinkinSans-200XLight.otf";

	public static void setfont(Context context, View view) {
		try {
			// A ViewGroup gets no typeface itself; only its descendants do, at any depth.
			if (view instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) view;
				for (int i = 0; i < vg.getChildCount(); i++) {
					View child = vg.getChildAt(i);
					setfont(context, child);
				}
			} else if (view instanceof TextView) {
				((TextView) view).setTypeface(Typeface.createFromAsset(
						context.getAssets(), fontPath));
			} else if (view instanceof Button) {
				((Button) view).setTypeface(Typeface.createFromAsset(
						context.getAssets(), fontPath));
			} else if (view instanceof EditText) {
				((EditText) view).setTypeface(Typeface.createFromAsset(
						context.getAssets(), fontPath));
			} else if (view instanceof CheckBox) {
				((CheckBox) view).setTypeface(Typeface.createFromAsset(
						context.getAssets(), fontPath));
			}
		} catch (Exception e) {
			// Every recursive call has its own try, so a failure on one child is logged here and
			// the parent's loop goes on with the remaining siblings.
			Log.e(TAG,
					String.format(
							"Error occured when trying to apply %s font for %s view",
							fontPath, view));
			e.printStackTrace();
		}
	}

}
