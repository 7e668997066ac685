/*
 * Drives login: the user's name and password are checked locally, network access is confirmed, and
 * a JSON login request is sent through BackgroundTask under the flag "Login". The response comes
 * back in onTaskCompleted, since this activity implements OnTaskCompleted and passes itself as the
 * task's context. A successful reply fills the public static user fields, saves them in a
 * SessionManager login session and opens DMT_HomeLayerStack. The user name field is prefilled from
 * Sharedpref, which holds a name only after an earlier login with "remember me" checked.
 */
package com.velvavik.dmt.activities;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.ParentActivity;
import com.velvavik.dmt.R;
import com.velvavik.dmt.Utility.network_check;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.CustomDialog;
import com.velvavik.dmt.common.SessionManager;
import com.velvavik.dmt.common.Sharedpref;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_LoginActivity extends ParentActivity implements
		OnTaskCompleted {
	EditText ET_UserName, ET_Password;
	LinearLayout Btn_SubmitLogin;
	TextView tv_submit, tv_Login_Heading;
	String St_Username, St_Password;
	network_check network_check;
	CheckBox rememberme;
	Boolean isInternetPresent = true;
	String Message, objAPI, Result, ResultCode;
	String StringMessage;
	JSONObject jsonObjectResponse;
	Context context = this;
	Sharedpref sh = new Sharedpref();
	SessionManager session;
	/**
	 * Filled from the last login reply and readable from any class; UserRole, UserCompanyMapping,
	 * UserCompanyMappingId and regionIDString are not assigned in this class.
	 */
	public static String UserID, RoleID, BusinessID, UserRole, UserName,
			RegionID, AreaID, UserCompanyMapping, UserCompanyMappingId,
			CompanyID, regionIDString;
	public static String Managertype = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Works before super.onCreate because the context field is already set to this when the
		// object is constructed.
		session = new SessionManager(context);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dmt_login);

		network_check = new network_check(getApplicationContext());
		rememberme = (CheckBox) findViewById(R.id.rememberme);
		ET_UserName = (EditText) findViewById(R.id.et_DMTUsername);
		ET_Password = (EditText) findViewById(R.id.et_DMTPassword);
		Btn_SubmitLogin = (LinearLayout) findViewById(R.id.btn_DMTLogin);
		tv_submit = (TextView) findViewById(R.id.tv_login);
		tv_Login_Heading = (TextView) findViewById(R.id.login_heading);
		tv_submit.getCompoundDrawables();
		// GetPrefString returns "" for a missing key, so the field starts empty until a login with
		// "remember me" has stored a name.
		ET_UserName.setText(Sharedpref.GetPrefString(context,
				AppConstants.USERNAME));

		CommonFont.setfont(context, findViewById(R.id.container));
		Btn_SubmitLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked again on every tap, so a network that comes back later
				// is picked up without reopening the screen.
				isInternetPresent = network_check.isConnectingToInternet();
				St_Username = ET_UserName.getText().toString().trim();
				St_Password = ET_Password.getText().toString().trim();

				// Checks run in order (empty name, empty password, no network) and only the first
				// that fails is shown; the input is trimmed, so whitespace alone counts as empty.
				if (St_Username.length() == 0) {
					ET_UserName.requestFocus();
					ET_UserName.setError("Please enter valid Username");
				} else if (St_Password.length() == 0) {
					ET_Password.requestFocus();
					ET_Password.setError("Please enter Password");
				} else if (!isInternetPresent) {

					new CustomDialog(context)
							.showInternetDialog((Activity) context);
				}

				else {

					// Builds {"Obj":{"UserName":..., "Token":"VALIDATEUSER", "Password":...}} as
					// the request body.
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonObject_request = new JSONObject();
					try {
						jsonObject.put("UserName", St_Username);
						jsonObject.put("Token", "VALIDATEUSER");
						jsonObject.put("Password", St_Password);
						jsonObject_request.put("Obj", jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BackgroundTask bg = new BackgroundTask(context, "Login");
					bg.execute("", jsonObject_request.toString());

				}
			}
		});

	}

	// Login service response
	@Override
	public void onTaskCompleted(String values, String flag) {

		Log.e("error", values);
		JSONObject json;
		try {
			json = new JSONObject(values);
			// getString throws if a key is missing, so a reply without Result, ResultCode, Message
			// or objAPI goes to the catch below.
			Result = json.getString("Result");
			ResultCode = json.getString("ResultCode");
			Message = json.getString("Message");
			objAPI = json.getString("objAPI");

			// Login fails when Result is the text "false" or "null" or when objAPI is the empty
			// array "[]"; the server's Message is then shown as the field error and as a toast.
			if (Result.equals("false") || Result.equals("null") || Result == null
					|| objAPI.equals("[]")) {
				ET_UserName.requestFocus();
				ET_UserName.setError(Message);

				Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
			} else {
				objAPI = json.getString("objAPI");
				Log.e("AbjApi", "" + objAPI);
				JSONArray jsonArray_objAPI = new JSONArray(objAPI);
				// Every element overwrites the same static fields, so if the array has several
				// users the last one is used.
				for (int i = 0; i < jsonArray_objAPI.length(); i++) {
					JSONObject jsonObject_API = jsonArray_objAPI
							.getJSONObject(i);
					BusinessID = jsonObject_API.getString("BusinessID");
					RoleID = jsonObject_API.getString("RoleID");
					UserID = jsonObject_API.getString("UserID");
					UserName = jsonObject_API.getString("UserName");
					RegionID = jsonObject_API.getString("RegionID");
					AreaID = jsonObject_API.getString("AreaID");
					Managertype = jsonObject_API.getString("Managertype");
					CompanyID = jsonObject_API.getString("CompanyID");
				}
				// Stores the values together with IsLoggedIn = true, which makes the splash screen
				// skip this activity on later launches.
				session.createLoginSession(UserID, RoleID, BusinessID, UserRole,
						UserName, RegionID, AreaID, Managertype, CompanyID);
				// The name is saved only when the box is checked; unchecked, any name saved
				// earlier stays stored.
				if (rememberme.isChecked()) {
					Sharedpref.SetPrefString(context, AppConstants.USERNAME,
							St_Username);

				}

				ApiCalls.doIntent(context, DMT_HomeLayerStack.class, "0", true);
			}

		} catch (Exception e1) {
			// Any parse failure is only printed, so the user stays on this screen with no message.
			e1.printStackTrace();
		}
	}

}
