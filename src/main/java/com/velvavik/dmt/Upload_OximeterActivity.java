/*
 * Uploads an oximeter file in two requests, each sent as a BackgroundTask post with the whole file
 * Base64-encoded inside a hand-built JSON body. onCreate reads the file named by the intent and
 * sends the TIME request. onTaskCompleted then shows the returned session, start and end times,
 * and only then arms the transfer button. A click with the checkbox ticked sends the same body
 * with the upload token, and a true Result deletes the local file and opens the detail screen as a
 * fresh task. The flag given to each task is what routes its response.
 */
package com.velvavik.dmt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.velvavik.dmt.AsyncTasks.BackgroundTask;
import com.velvavik.dmt.AsyncTasks.OnTaskCompleted;
import com.velvavik.dmt.common.ApiCalls;
import com.velvavik.dmt.common.AppConstants;
import com.velvavik.dmt.common.CommonFont;
import com.velvavik.dmt.common.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Upload_OximeterActivity extends Activity implements OnTaskCompleted{
	SessionManager session;
	/**
	 * encodedFileStr is filled once in onCreate and reused by the upload click, so the file is
	 * read and encoded only once.
	 */
	String UserID,StudyID, encodedFileStr;
	Context context = this;
	File file;
	String TIME = "Time", UPLOAD = "Upload";
	TextView study_session_value, start_value, end_value;
	CheckBox transfer_idft_chkbox;
	Button transfer_idft_btn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload__oximeter);
		session = new SessionManager(context);
		findViewById(R.id.menuViewButton).setVisibility(View.INVISIBLE);
		CommonFont.setfont(context, findViewById(R.id.container));
		TextView header_txt = (TextView) findViewById(R.id.tv_header);
		study_session_value = (TextView) findViewById(R.id.study_session_value);
		start_value = (TextView) findViewById(R.id.start_value);
		end_value = (TextView) findViewById(R.id.end_value);
		transfer_idft_chkbox = (CheckBox) findViewById(R.id.transfer_idft_chkbox);
		transfer_idft_btn = (Button) findViewById(R.id.transfer_idft_btn);
		header_txt.setText(getResources().getString(R.string.title_activity_upload__oximeter));
		String path = getIntent().getStringExtra(AppConstants.FILE);
		StudyID = getIntent().getStringExtra(AppConstants.STUDYID);
		UserID = session.getUserDetails().get("UserID");
		file = new File(path);
		byte[] bt = convertFileToByteArray(file);
		// A null array means the read failed, so the activity closes before any request is sent.
		if (bt == null) {
			ApiCalls.setToast(context, "The oximeter file could not be read");
			finish();
			return;
		}
		encodedFileStr = Base64.encodeToString(bt, Base64.DEFAULT);
		BackgroundTask bg = new BackgroundTask(context, TIME);
		bg.execute(
				"",
				"{'Obj':{'StudyID':'"
						+ StudyID
						+ "','CreatedUserID':'"
						+ UserID
						+ "','DeviceData':'"
						+ encodedFileStr
						+ "','Token':'CALCULATETIME'}}");
	}
	
	/**
	 * Reads the whole file in 8192-byte chunks; a 20000-byte file takes reads of 8192, 8192 and
	 * 3616 bytes before read returns -1. Any IOException, including a missing file, is printed and
	 * yields null.
	 */
	public static byte[] convertFileToByteArray(File f)
	{
	    byte[] byteArray = null;
	    try (InputStream inputStream = new FileInputStream(f))
	    {
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
	        byte[] b = new byte[8192];
	        int bytesRead =0;

	        while ((bytesRead = inputStream.read(b)) != -1)
	        {
	            bos.write(b, 0, bytesRead);
	        }

	        byteArray = bos.toByteArray();
	    }
	    catch (IOException e)
	    {
	        e.printStackTrace();
	    }
	    return byteArray;
	}

	@Override
	public void onTaskCompleted(String values, String flag) {
		/** Log the web response */
		Log.e("", values);
		// A case-insensitive match against the flag the task was built with decides which request
		// this response belongs to.
		if(flag.equalsIgnoreCase(TIME))
		{
		try {
			JSONObject jsobj = new JSONObject(values);
			// Both keys must be present, otherwise the activity is closed
			jsobj.getString("Result");
			jsobj.getString("Message");
			JSONObject objAPIjsobj = jsobj.getJSONObject("objAPI");
			String ReportStartTime = objAPIjsobj.getString("ReportStartTime");
			String ReportEndTime = objAPIjsobj.getString("ReportEndTime");
			String Session = objAPIjsobj.getString("Session");
			study_session_value.setText(Session);
			start_value.setText(ReportStartTime);
			end_value.setText(ReportEndTime);
			// The listener is attached only after a TIME response parses fully, so until then the
			// button does nothing.
			transfer_idft_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(transfer_idft_chkbox.isChecked())
					{
						BackgroundTask bg = new BackgroundTask(context, UPLOAD);
						bg.execute(
								"",
								"{'Obj':{'StudyID':'"
										+ StudyID
										+ "','CreatedUserID':'"
										+ UserID
										+ "','DeviceData':'"
										+ encodedFileStr
										+ "','Token':'UPLOADOXIMETERWRISTOX'}}");
					}
					else
						ApiCalls.setToast(context, "Please accept the transfer to IDTF");
				}
			});
		} catch (JSONException e) {
			// A malformed or incomplete TIME response closes the screen, while any other exception
			// is only printed.
			this.finish();
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		else if(flag.equalsIgnoreCase(UPLOAD))
		{
			try {
				JSONObject jsobj = new JSONObject(values);
				String Result = jsobj.getString("Result");
				String Message = jsobj.getString("Message");
				Toast.makeText(context, Message, Toast.LENGTH_SHORT).show();
				// Any Result other than true, with case ignored, leaves the screen open with only
				// the server message shown.
				if(Result.equalsIgnoreCase("true"))
				{
					file.delete();
					Intent i = new Intent(context, DMT_DetailActivity.class);
					i.putExtra(AppConstants.TO, "1");
					i.putExtra("id", StudyID);
					// Combining CLEAR_TASK with NEW_TASK drops this activity and everything
					// beneath it from the back stack.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(i);
					finish();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
