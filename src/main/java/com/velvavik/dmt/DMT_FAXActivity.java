/*
 * Shows a result's fax status and sends the fax again on request. onCreate reads the result kind
 * and the study id, fills the three status fields from the RESP extra via showStatus, and takes
 * the record's fax number from the DETAILRESP extra. Both buttons go through sendFax, which posts
 * a SENDFAX request. Its reply is toasted and then passed to showStatus again, so the fields show
 * the latest attempt.
 */
package com.velvavik.dmt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fax status of a result, opened from its detail screen with the GETFAXSTATUS reply. The fax can
 * be sent again to the number on the record or to another number.
 */
public class DMT_FAXActivity extends ParentActivity implements OnTaskCompleted {
	Context context = this;
	/**
	 * TO is the result kind (0 oximetry, 1 HST, 2 R&E) and goes with each send, as does the study
	 * id FAX_ID.
	 */
	String to, faxId, recordFax;
	/**
	 * The first three are display fields filled by showStatus; fax_second_edit holds the number
	 * typed for sendbtn.
	 */
	EditText fax_status_edit, fax_attempt_edit, fax_trans_conf_edit, fax_second_edit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dmt__fax);
		findViewById(R.id.menuViewButton).setVisibility(View.INVISIBLE);
		CommonFont.setfont(context, findViewById(R.id.container));
		((TextView) findViewById(R.id.tv_header)).setText(R.string.fax_title);

		fax_status_edit = (EditText) findViewById(R.id.fax_status_edit);
		fax_attempt_edit = (EditText) findViewById(R.id.fax_attempt_edit);
		fax_trans_conf_edit = (EditText) findViewById(R.id.fax_trans_conf_edit);
		fax_second_edit = (EditText) findViewById(R.id.fax_second_edit);

		to = getIntent().getStringExtra(AppConstants.TO);
		faxId = getIntent().getStringExtra(AppConstants.FAX_ID);
		showStatus(getIntent().getStringExtra(AppConstants.RESP));
		try {
			// The record's number is the Fax of the first objAPI entry; if parsing fails, the
			// exception is only logged and recordFax stays null.
			recordFax = new JSONObject(getIntent().getStringExtra(AppConstants.DETAILRESP))
					.getJSONArray("objAPI").getJSONObject(0).getString("Fax");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		findViewById(R.id.resendbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendFax(recordFax);
			}
		});
		findViewById(R.id.sendbtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The input is trimmed, so a number made only of spaces counts as empty and shows
				// the error without sending a request.
				String number = fax_second_edit.getText().toString().trim();
				if (number.length() == 0) {
					fax_second_edit.requestFocus();
					fax_second_edit.setError(getString(R.string.sec_fax_err));
				} else {
					sendFax(number);
				}
			}
		});
	}

	private void sendFax(String number) {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject_request = new JSONObject();
		try {
			jsonObject.put("Studyid", faxId);
			jsonObject.put("FaxNumber", number);
			jsonObject.put("TO", to);
			jsonObject.put("Token", "SENDFAX");
			jsonObject_request.put("Obj", jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		BackgroundTask bg = new BackgroundTask(context, "SENDFAX");
		bg.execute("", jsonObject_request.toString());
	}

	/**
	 * Fills the status fields from a reply whose objAPI holds FaxStatus, Attempts and
	 * TransmissionConfirmation.
	 */
	private void showStatus(String values) {
		try {
			JSONObject objAPI = new JSONObject(values).getJSONObject("objAPI");
			// checkPendingStr turns a null, "null" or empty value into Pending; Attempts is shown
			// exactly as given.
			fax_status_edit.setText(ApiCalls.checkPendingStr(objAPI.getString("FaxStatus")));
			fax_attempt_edit.setText(objAPI.getString("Attempts"));
			fax_trans_conf_edit.setText(ApiCalls.checkPendingStr(objAPI
					.getString("TransmissionConfirmation")));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		try {
			// The SENDFAX reply carries both a Message and an objAPI status block, so the same
			// text is toasted and then passed to showStatus.
			ApiCalls.setToast(context, new JSONObject(values).getString("Message"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		showStatus(values);
	}
}
