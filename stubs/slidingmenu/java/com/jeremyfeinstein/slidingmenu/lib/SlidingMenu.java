package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library, which no registry serves: a small working replacement
 * with only what BaseActivity calls. setMenu inflates the menu layout over the activity's
 * content, on the side given by setMode and leaving the behind offset free; toggle shows and
 * hides it. The menu's android:onClick handlers reach the activity. Swipes are not followed and
 * nothing is animated or faded: the menu opens from its button.
 */
public class SlidingMenu {

	public static final int RIGHT = 1;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int SLIDING_CONTENT = 1;

	private final Context context;
	private Activity activity;
	private int mode;
	private int behindOffset;
	private View menuView;

	public SlidingMenu(Context context) {
		this.context = context;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
	}

	/** The width of the content left visible beside the open menu. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = context.getResources().getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		this.activity = activity;
	}

	/** Inflates the menu, hidden, into the activity's content frame. */
	public void setMenu(int layoutId) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		menuView = activity.getLayoutInflater().inflate(layoutId, content, false);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT);
		if (mode == RIGHT)
			lp.leftMargin = behindOffset;
		else
			lp.rightMargin = behindOffset;
		menuView.setVisibility(View.GONE);
		content.addView(menuView, lp);
	}

	public void toggle() {
		menuView.setVisibility(isMenuShowing() ? View.GONE : View.VISIBLE);
	}

	public boolean isMenuShowing() {
		return menuView.getVisibility() == View.VISIBLE;
	}
}
