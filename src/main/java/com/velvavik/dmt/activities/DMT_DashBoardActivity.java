/*
 * Shows a dashboard of counts. onCreate binds the display fields, builds a JSON request from the
 * session's user details plus fixed token values, and hands it to BackgroundTask. As the
 * OnTaskCompleted implementation, onTaskCompleted parses a response string into the String fields,
 * then copies every field into its EditText. Parsing reads five sections in a fixed order:
 * HSTStatisticsCount, GetPhysicianRanking, DashBoardGroup, ReQueueCount, DashBoard3. One try block
 * wraps all five sections, so the first failure stops parsing, but the fields already read are
 * still shown.
 */
package com.velvavik.dmt.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.BaseActivity;
import com.velvavik.dmt.R;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.SessionManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMT_DashBoardActivity extends BaseActivity implements OnTaskCompleted {

	TextView ExecuteDashboard;
	Button Btn_PendingOximetryUpload;
	/**
	 * Display targets. Each is filled from one of the String fields below at the end of
	 * onTaskCompleted.
	 */
	EditText Et_Pending_Oximetry, Et_IDTF_verification, Et_Oximetry_Studies,
			Et_Avg_Time, Et_Refering1, Et_Refering2, Et_Refering3, Et_Refering4,
			Et_Refering1_value, Et_Refering2_value, Et_Refering3_value,
			Et_Refering4_value, Et_RE_Queue, Et_RE_Results, Et_RE_Qualified,
			Et_RE_NonQualified, Et_RE_BorderQualified, Et_RE_Cancel,
			Et_Group1_five_quali, Et_Group2_quali, Et_non_qualifi,
			Et_Group1_quali, Et_Hst_Queue, Et_Hst_Result;

	// Session Manager Class
	SessionManager session;

	/**
	 * Holds this activity; used for the session, fonts and the background task.
	 */
	Context context = this;

	/**
	 * Each value starts null. It stays null if its key is never read, either because its array was
	 * empty or because parsing stopped earlier. TextView.setText(null) then shows an empty field.
	 */
	String PendingOxmDataUpload = null;
	String AvgTime = null;
	String PendingIDTFVerification = null;
	String CompletedOxmStudies = null;
	String ReBorderLine = null;
	String ReCount = null;
	String ReResultsCount = null;
	String REQualified = null;
	String ReNONQualified = null;
	String ReCancel = null;
	String Group1 = null;
	String Group1Five = null;
	String Group2 = null;
	String GroupCount = null;
	String HSTQueueCount = null;
	String HSTResultsCount = null;
	String FirstReferName = null;
	String SecondReferName = null;
	String ThirdReferName = null;
	String FourthReferName = null;
	String FirstReferName_Value = null;
	String SecondReferName_Value = null;
	String ThirdReferName_Value = null;
	String FourthReferName_Value = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or those lookups find
		// nothing.
		setContentView(R.layout.dmt_dashboard);
		set();

		// Created before the request is built, because every session-derived value comes from
		// getUserDetails().
		session = new SessionManager(context);
		CommonFont.setfont(context, findViewById(R.id.container));

		TextView headerText = (TextView) findViewById(R.id.tv_header);
		// The header shows whatever string the launching intent stored under AppConstants.TO.
		headerText.setText(getIntent().getStringExtra(AppConstants.TO));
		ExecuteDashboard = (TextView) findViewById(R.id.tv_execute_dashboard);
		Btn_PendingOximetryUpload = (Button) findViewById(R.id.btn_pending_oximetry);
		Et_Pending_Oximetry = (EditText) findViewById(R.id.et_pending_value);
		Et_IDTF_verification = (EditText) findViewById(R.id.et_idtf_verification_value);
		Et_Oximetry_Studies = (EditText) findViewById(R.id.et_oximetry_studies_value);
		Et_Avg_Time = (EditText) findViewById(R.id.et_avg_time_value);
		Et_Refering1 = (EditText) findViewById(R.id.et_david_brannon);
		Et_Refering2 = (EditText) findViewById(R.id.et_kate_tyler);
		Et_Refering3 = (EditText) findViewById(R.id.et_peter_macro);
		Et_Refering4 = (EditText) findViewById(R.id.et_ramohanrao);
		Et_Refering1_value = (EditText) findViewById(R.id.et_david_brannon_value);
		Et_Refering2_value = (EditText) findViewById(R.id.et_kate_tyler_value);
		Et_Refering3_value = (EditText) findViewById(R.id.et_peter_macro_value);
		Et_Refering4_value = (EditText) findViewById(R.id.et_ramohanrao_value);
		Et_RE_Queue = (EditText) findViewById(R.id.et_re_queue_value);
		Et_RE_Results = (EditText) findViewById(R.id.et_re_results_value);
		Et_RE_Qualified = (EditText) findViewById(R.id.et_re_qualified_value);
		Et_RE_NonQualified = (EditText) findViewById(R.id.et_re_non_qualified_value);
		Et_RE_BorderQualified = (EditText) findViewById(R.id.et_re_border_qualified_value);
		Et_RE_Cancel = (EditText) findViewById(R.id.et_re_cancel_value);
		Et_Group1_quali = (EditText) findViewById(R.id.et_medicare_g1_value);
		Et_Group1_five_quali = (EditText) findViewById(R.id.et_medicare_g_1_value);
		Et_Group2_quali = (EditText) findViewById(R.id.et__medicare_g2_value);
		Et_non_qualifi = (EditText) findViewById(R.id.et_non_qualifiers_value);
		Et_Hst_Queue = (EditText) findViewById(R.id.et_hst_queue_value);
		Et_Hst_Result = (EditText) findViewById(R.id.et_hst_results1_value);

		// The inner object carries the query fields. The outer object wraps it, so the serialized
		// body is {"Obj":{...}}. StartDate and EndDate are sent as empty strings.
		JSONObject jsonObject_DashBoard = new JSONObject();
		JSONObject jsonObject_request_dash = new JSONObject();
		try {
			jsonObject_DashBoard.put("UserID", session.getUserDetails().get(
					"UserID"));
			jsonObject_DashBoard.put("RegionID", "VALIDATEUSER");
			jsonObject_DashBoard.put("BusinessID", session.getUserDetails()
					.get("RegionID"));
			jsonObject_DashBoard.put("ManagerType", session.getUserDetails()
					.get("Managertype"));
			jsonObject_DashBoard.put("EndDate", "");
			jsonObject_DashBoard.put("AreaID", session.getUserDetails().get(
					"AreaID"));
			jsonObject_DashBoard.put("Token", "DASHBOARDGROUP");
			jsonObject_DashBoard.put("CompanyID", "VALIDATEUSER");
			jsonObject_DashBoard.put("Group", "non");
			jsonObject_DashBoard.put("StartDate", "");

			jsonObject_request_dash.put("Obj", jsonObject_DashBoard);
		} catch (JSONException e) {
			// The task still runs after an exception. If put fails before the "Obj" key is added,
			// the outer object is still empty and the body sent is "{}".
			e.printStackTrace();
		}
		BackgroundTask bg = new BackgroundTask(context);
		// The second argument is the serialized request; the first is an empty string.
		bg.execute("", jsonObject_request_dash.toString());
	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		try {
			JSONObject jsonGetObjApi = new JSONObject(values);
			Log.v("JsonResponse_DashBoard", jsonGetObjApi.toString());

			// Reading objAPI with getString and then re-parsing it works whether objAPI arrives as
			// a nested object or as a JSON-encoded string, because getString coerces an object to
			// its JSON text.
			String OBJAPI = jsonGetObjApi.getString("objAPI");
			JSONObject OBJAPI_GetResult = new JSONObject(OBJAPI);
			String JObject_HSTS = OBJAPI_GetResult.getString("HSTStatisticsCount");
			JSONArray Get_JObject_HSTS = new JSONArray(JObject_HSTS);
			// Each pass overwrites the two HST fields, so the last array element wins.
			// HSTODIAboveFive and SleepCandidates are read but discarded; if either key is
			// missing, getString throws and every later section is skipped.
			for (int i = 0; i < Get_JObject_HSTS.length(); i++) {
				JSONObject jsonObject = Get_JObject_HSTS.getJSONObject(i);
				HSTQueueCount = jsonObject.getString("HSTQueueCount");
				HSTResultsCount = jsonObject.getString("HSTResultsCount");
				jsonObject.getString("HSTODIAboveFive");
				jsonObject.getString("SleepCandidates");

			}

			Log.v("GetPhysicianRankingsssss", "GetPhysicianRankingsssss");
			String JObject_GetPhysicianRanks = OBJAPI_GetResult.getString("GetPhysicianRanking");
			JSONArray Get_PhysicianRanks = new JSONArray(JObject_GetPhysicianRanks);
			for (int i = 0; i < Get_PhysicianRanks.length(); i++) {
				JSONObject jsonObject = Get_PhysicianRanks.getJSONObject(i);
				jsonObject.getString("physicianId");
				jsonObject.getString("PhysicianName");
				jsonObject.getString("NoOfVisitors");

				// The four referral slots are filled only when the ranking has at least four
				// entries. With five entries, indices 0–3 are shown and index 4 is ignored. With
				// three or fewer, all eight referral fields stay null. The same copy repeats on
				// every loop pass with the same result.
				if (Get_PhysicianRanks.length() > 3) {
					FirstReferName = Get_PhysicianRanks.getJSONObject(0).getString("PhysicianName");
					SecondReferName = Get_PhysicianRanks.getJSONObject(1).getString("PhysicianName");
					ThirdReferName = Get_PhysicianRanks.getJSONObject(2).getString("PhysicianName");
					FourthReferName = Get_PhysicianRanks.getJSONObject(3).getString("PhysicianName");
					FirstReferName_Value = Get_PhysicianRanks.getJSONObject(0).getString("NoOfVisitors");
					SecondReferName_Value = Get_PhysicianRanks.getJSONObject(1).getString("NoOfVisitors");
					ThirdReferName_Value = Get_PhysicianRanks.getJSONObject(2).getString("NoOfVisitors");
					FourthReferName_Value = Get_PhysicianRanks.getJSONObject(3).getString("NoOfVisitors");
				}

			}

			Log.v("DashBoardGroupsssss", "DashBoardGroupsssss");
			String JObject_DashBoardGroup = OBJAPI_GetResult.getString("DashBoardGroup");
			// DashBoardGroup is read as a single object, not an array like the other sections.
			JSONObject jsonObject = new JSONObject(JObject_DashBoardGroup);
			GroupCount = jsonObject.getString("GroupCount");
			Group1 = jsonObject.getString("Group1");
			Group1Five = jsonObject.getString("Group1Five");
			Group2 = jsonObject.getString("Group2");

			Log.v("ReQueueCounttttt", "ReQueueCounttttt");
			String JObject_ReQueueCount = OBJAPI_GetResult.getString("ReQueueCount");
			JSONArray Get_ReQueueCount = new JSONArray(JObject_ReQueueCount);
			// As with the HST loop, the last element of ReQueueCount supplies all six RE values.
			for (int i = 0; i < Get_ReQueueCount.length(); i++) {
				JSONObject jsonObjectt = Get_ReQueueCount.getJSONObject(i);
				ReNONQualified = jsonObjectt.getString("ReNONQualified");
				ReBorderLine = jsonObjectt.getString("ReBorderLine");
				ReCount = jsonObjectt.getString("ReCount");
				ReCancel = jsonObjectt.getString("ReCancel");
				REQualified = jsonObjectt.getString("REQualified");
				ReResultsCount = jsonObjectt.getString("ReResultsCount");
			}

			Log.v("DashBoard3", "DashBoard3");
			String JObject_DashBoard3 = OBJAPI_GetResult.getString("DashBoard3");
			JSONArray Get_DashBoard3 = new JSONArray(JObject_DashBoard3);
			// The last element wins again. The Medicare and NonQualifiers keys are read only to be
			// discarded, yet a missing one still aborts the rest of this loop.
			for (int i = 0; i < Get_DashBoard3.length(); i++) {
				JSONObject jsonObjectt = Get_DashBoard3.getJSONObject(i);
				PendingOxmDataUpload = jsonObjectt.getString("PendingOxmDataUpload");
				jsonObjectt.getString("MedicareGr1Qualifiers");
				jsonObjectt.getString("MedicareGr3Qualifiers");
				AvgTime = jsonObjectt.getString("AvgTime");
				jsonObjectt.getString("NonQualifiers");
				PendingIDTFVerification = jsonObjectt.getString("PendingIDTFVerification");
				CompletedOxmStudies = jsonObjectt.getString("CompletedOxmStudies");
				jsonObjectt.getString("MedicareGr2Qualifiers");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This copy sits outside the try block, so it runs after every response, even one that
		// failed to parse.
		Et_Pending_Oximetry.setText(PendingOxmDataUpload);
		Et_Pending_Oximetry.setGravity(Gravity.CENTER);
		Et_IDTF_verification.setText(PendingIDTFVerification);
		Et_IDTF_verification.setGravity(Gravity.CENTER);
		Et_Oximetry_Studies.setText(CompletedOxmStudies);
		Et_Oximetry_Studies.setGravity(Gravity.CENTER);
		Et_Avg_Time.setText(AvgTime);
		Et_Avg_Time.setGravity(Gravity.CENTER);
		// Referral names keep the layout's gravity; only the numeric fields are centered.
		Et_Refering1.setText(FirstReferName);
		Et_Refering2.setText(SecondReferName);
		Et_Refering3.setText(ThirdReferName);
		Et_Refering4.setText(FourthReferName);
		Et_Refering1_value.setText(FirstReferName_Value);
		Et_Refering1_value.setGravity(Gravity.CENTER);
		Et_Refering2_value.setText(SecondReferName_Value);
		Et_Refering2_value.setGravity(Gravity.CENTER);
		Et_Refering3_value.setText(ThirdReferName_Value);
		Et_Refering3_value.setGravity(Gravity.CENTER);
		Et_Refering4_value.setText(FourthReferName_Value);
		Et_Refering4_value.setGravity(Gravity.CENTER);
		Et_RE_Queue.setText(ReCount);
		Et_RE_Queue.setGravity(Gravity.CENTER);
		Et_RE_Results.setText(ReResultsCount);
		Et_RE_Results.setGravity(Gravity.CENTER);
		Et_RE_Qualified.setText(REQualified);
		Et_RE_Qualified.setGravity(Gravity.CENTER);
		Et_RE_NonQualified.setText(ReNONQualified);
		Et_RE_NonQualified.setGravity(Gravity.CENTER);
		Et_RE_BorderQualified.setText(ReBorderLine);
		Et_RE_BorderQualified.setGravity(Gravity.CENTER);
		Et_RE_Cancel.setText(ReCancel);
		Et_RE_Cancel.setGravity(Gravity.CENTER);
		Et_Group1_quali.setText(Group1);
		Et_Group1_quali.setGravity(Gravity.CENTER);
		Et_Group1_five_quali.setText(Group1Five);
		Et_Group1_five_quali.setGravity(Gravity.CENTER);
		Et_Group2_quali.setText(Group2);
		Et_Group2_quali.setGravity(Gravity.CENTER);
		Et_non_qualifi.setText(GroupCount);
		Et_non_qualifi.setGravity(Gravity.CENTER);
		Et_Hst_Queue.setText(HSTQueueCount);
		Et_Hst_Queue.setGravity(Gravity.CENTER);
		Et_Hst_Result.setText(HSTResultsCount);
		Et_Hst_Result.setGravity(Gravity.CENTER);
		// The button label is set from code rather than taken from the layout.
		Btn_PendingOximetryUpload.setText("Pending Oximetry Upload");
	}
}
