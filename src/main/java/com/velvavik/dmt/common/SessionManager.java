package com.velvavik.dmt.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velvavik.dmt.activities.DMT_HomeLayerStack;
import com.velvavik.dmt.activities.DMT_LoginActivity;

import java.util.HashMap;

/**
 * Keeps the login flag and user fields in the "SessionLogin" preferences file. This is a different
 * file from the one Sharedpref uses.
 */
@SuppressLint("InlinedApi")
public class SessionManager {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = Context.MODE_PRIVATE;

	// Sharedpref file name
	private static final String PREF_NAME = "SessionLogin";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	// User name (make variable public to access from outside)
	public static final String USERNAME = "UserName";

	public static final String USERROLE = "UserRole";
	public static final String USERID = "UserID";
	public static final String ROLEID = "RoleID";
	public static final String BUSINESSID = "BusinessID";
	public static final String REGIONID = "RegionID";
	public static final String AREAID = "AreaID";
	public static final String MANAGERTYPE = "Managertype";
	public static final String COMPANYID = "CompanyID";

	// Constructor
	@SuppressLint("CommitPrefEdits")
	public SessionManager(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// Every method shares this one editor. Anything staged on it is written by the next commit
		// from any method.
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String UserID, String RoleID,
			String BusinessID, String UserRole, String UserName,
			String RegionID, String AreaID, String Managertype, String CompanyID) {
		// Storing login value as TRUE
		editor.putBoolean(IS_LOGIN, true);

		// Storing name in pref
		editor.putString(USERID, UserID);
		// putString with a null value removes that key, so getUserDetails returns null for it.
		// IS_LOGIN is still stored as true.
		editor.putString(ROLEID, RoleID);
		editor.putString(BUSINESSID, BusinessID);
		editor.putString(USERROLE, UserRole);
		editor.putString(USERNAME, UserName);
		editor.putString(REGIONID, RegionID);
		editor.putString(AREAID, AreaID);
		editor.putString(MANAGERTYPE, Managertype);
		editor.putString(COMPANYID, CompanyID);

		// commit changes
		editor.commit();
	}

	/**
	 * Checks the user login status. If not logged in, it starts
	 * DMT_LoginActivity; otherwise it does nothing.
	 * */
	public void checkLogin() {
		if (!this.isLoggedIn()) {
			Intent i = new Intent(_context, DMT_LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			_context.startActivity(i);
		}
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {

		// Every entry is null when no session is stored.
		HashMap<String, String> user = new HashMap<String, String>();

		user.put(USERID, pref.getString(USERID, null));

		user.put(ROLEID, pref.getString(ROLEID, null));

		user.put(BUSINESSID, pref.getString(BUSINESSID, null));

		user.put(USERROLE, pref.getString(USERROLE, null));

		user.put(USERNAME, pref.getString(USERNAME, null));
		user.put(REGIONID, pref.getString(REGIONID, null));
		user.put(AREAID, pref.getString(AREAID, null));

		user.put(MANAGERTYPE, pref.getString(MANAGERTYPE, null));
		user.put(COMPANYID, pref.getString(COMPANYID, null));

		// return user
		return user;
	}

	/**
	 * Clear session details
	 * */
	public void logoutSessionUser() {

		// clear also removes IS_LOGIN, so isLoggedIn returns false afterwards. The remembered
		// username lives in Sharedpref's file and is kept.
		editor.clear();
		editor.commit();
	}

	public void logoutUserAct(Activity current) {
		editor.clear();
		editor.commit();

		// NEW_TASK together with CLEAR_TASK removes every activity in the task before login opens.
		// The current activity is finished as well.
		Intent i = new Intent(current, DMT_LoginActivity.class);
		// Closing all the Activities
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		current.startActivity(i);
		current.finish();

	}

	

	/**
	 * This does not clear the session. It only restarts the home stack as a new task, with TO set
	 * to "0".
	 */
	public void homeAct(Activity current) {
		Intent i = new Intent(current, DMT_HomeLayerStack.class);

		i.putExtra(AppConstants.TO, "0");

		// Closing all the Activities
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		current.startActivity(i);
		current.finish();

	}

	/**
	 * Quick check for login
	 **/
	// Get Login State
	public boolean isLoggedIn() {
		// Returns false when no login has been stored or after logout.
		return pref.getBoolean(IS_LOGIN, false);
	}
}
