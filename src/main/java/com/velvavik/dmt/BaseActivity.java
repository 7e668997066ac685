/*
 * Gives subclasses a right-hand sliding menu and the navigation handlers wired to its items.
 * onCreate creates the SessionManager, and set() builds the menu, so set() must run before any
 * handler or back press touches menu, which stays null until then. Each handler closes the menu
 * first and then navigates: home and logout go through the session, and the other items start an
 * activity through ApiCalls.doIntent.
 */
package com.velvavik.dmt;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.velvavik.dmt.activities.DMT_DashBoardActivity;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.SessionManager;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class BaseActivity extends ParentActivity {
	SessionManager session;
	SlidingMenu menu;

	private Context context = this;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		session = new SessionManager(this);

	}

	/**
	 * Attaching with SLIDING_CONTENT slides only the content area, and the font is applied to the
	 * scrollView looked up after the menu layout is set.
	 */
	public void set() {
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.RIGHT);

		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(R.layout.menu_scrollview);
		CommonFont.setfont(context, findViewById(R.id.scrollView));

	}

	public void menuView(View v) {
		menu.toggle();
	}

	/**
	 * Toggles only when the menu is open, so handlers can call this unconditionally without
	 * opening a closed menu.
	 */
	public void menuClose() {
		if (menu.isMenuShowing()) {
			menu.toggle();
		}
	}

	public void menu_home(View v) {
		menuClose();
		session.homeAct((Activity) context);
	}

	/**
	 * The queue handlers all open the same queue activity and differ only in the code string they
	 * pass, "0" through "6" across the seven handlers.
	 */
	public void menu_print_oxi_upload(View v) {
		menuClose();
		ApiCalls.doIntent(context, DMT_QueueActivity.class, "0", false);
	}

	public void menu_pend_idtf_verfy(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_QueueActivity.class, "1", false);
	}

	public void menu_hst_que(View v) {
		menuClose();
		ApiCalls.doIntent(context, DMT_QueueActivity.class, "2", false);
	}

	public void menu_re_que(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_QueueActivity.class, "3", false);
	}

	public void menu_oxi_res(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_QueueActivity.class, "4", false);
	}

	public void menu_hst_res(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_QueueActivity.class, "5", false);
	}

	public void menu_re_res(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_QueueActivity.class, "6", false);
	}

	public void menu_dashboard(View v) {
		menuClose();

		ApiCalls.doIntent(context, DMT_DashBoardActivity.class, AppConstants.Dashboard, false);
	}

	public void menu_logout(View v) {
		menuClose();
		session.logoutUserAct((Activity) context);
	}

	/**
	 * Back closes an open menu instead of leaving the activity.
	 */
	@Override
	public void onBackPressed() {
		if (menu.isMenuShowing()) {

			menu.toggle();
		}

		else {
			super.onBackPressed();
		}
	}
}
