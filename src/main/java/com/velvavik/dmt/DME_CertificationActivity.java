/*
 * Runs a terms-acceptance and device-reading flow before handing a recorded file to
 * Upload_OximeterActivity. onCreate builds the UI and checks Bluetooth, prompting to enable it or
 * to pair a device, and the prompts loop back through onActivityResult. Checking the box and
 * pressing Next sends an interval request through BackgroundTask, and onTaskCompleted converts the
 * reply into a duration, starts MeasureTask against btDevice and shows a blocking progress dialog.
 * The reading ends either through setResponse or through the dialog's Cancel button, which unlocks
 * once the interval has passed. The fields btDevice, receiveTask and myDialog carry this state
 * between the callbacks.
 */
package com.velvavik.dmt;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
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
import com.velvavik.dmt.nonin.MeasureTask;

import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class DME_CertificationActivity extends ParentActivity implements
		OnTaskCompleted {

	String Device;
	String StudyID;
	Context context = this;
	private BluetoothDevice btDevice = null;
	private BluetoothAdapter btAdapter;
	private MeasureTask receiveTask;
	/**
	 * The request codes tell the results apart in onActivityResult, where a RESULT_SETTINGS result
	 * is received and ignored.
	 */
	private static final int REQUEST_ENABLE_BT = 20;
	private static final int REQUEST_PAIR_NONIN = 30;
	private static final int RESULT_SETTINGS = 10;
	private double currentX = 0;

	/**
	 * Interval in milliseconds, stored by onTaskCompleted through setmeasureTime.
	 */
	private Long measureTime;
	ProgressDialog  myDialog ;
	Timer buttonTimer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initUI();
		btAdapter = BluetoothAdapter.getDefaultAdapter();
		initBluetooth();

	}

	/**
	 * Cancels any earlier task first, so at most one MeasureTask runs, and other task types do
	 * nothing.
	 */
	public void startTask(TASKS type) {
		switch (type) {
		case RECEIVE:
			if (receiveTask != null)
				receiveTask.cancel(true);

			receiveTask = new MeasureTask(this, btDevice);
			receiveTask.execute();

			break;
		default:
			break;
		}
	}

	public void viewMessage(int resId, boolean flash) {
		viewMessage(getString(resId), flash);
	}

	/**
	 * With flash false the message is dropped and nothing is shown.
	 */
	public synchronized void viewMessage(String message, boolean flash) {

		if (flash)
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Both branches dismiss myDialog, which onTaskCompleted creates only when a reading was
	 * started. The "Lost connection" match ignores case, and any other response is treated as a
	 * finished reading.
	 */
	public synchronized void setResponse(String response) {

		Log.e("www", response);
		if (response.equalsIgnoreCase("Lost connection")) {
			myDialog.dismiss();
			if (receiveTask != null) {
				viewMessage("Lost connection", true);
				receiveTask.cancel(true);
				this.onStop();

			}
		} else {
			myDialog.dismiss();
			
			
			// Same fixed path as the Cancel handler in onTaskCompleted, so both routes hand the
			// upload screen the same file.
			String path = Environment.getExternalStorageDirectory()
					.getPath() + '/'+"test.txt";
			Intent i = new Intent(context, Upload_OximeterActivity.class);
			i.putExtra(AppConstants.STUDYID, StudyID);
			i.putExtra(AppConstants.FILE, path);
			startActivity(i);
			finish();

		}
	}

	/**
	 * Three outcomes: with no adapter the activity finishes, with the adapter off an enable
	 * request is made, and otherwise the device search runs.
	 */
	private void initBluetooth() {

		if (btAdapter == null) {
			// Device does not support Bluetooth
			viewMessage(
					"This application requires that your device has bluetooth",
					true);
			finish();
		} else if (!btAdapter.isEnabled()) {
			// Bluetooth is turned off
			// ask user to enable BT
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		} else {
			getBTDevice();
		}
	}

	/**
	 * Picks the first bonded device whose name contains the marker string. When several match, the
	 * set's iteration order decides which one is used.
	 */
	private void getBTDevice() {
		btDevice = null;

		//Obtain paired (or recently paired) BT devices
		Set<BluetoothDevice> pairedBTDevices = btAdapter.getBondedDevices();

		//Try to obtain a nonin device from any paired devices
		String name;
		if (pairedBTDevices.size() > 0){
			for (BluetoothDevice device : pairedBTDevices){
				name = device.getName();
				if (name != null && name.contains("Nonin")){
					btDevice = device;
					viewMessage(String.format("Paired device: %s", name), true);
					break;
				}
			}
		}

		//If a nonin device was not found, notify user
		if (btDevice == null){
			viewMessage("No paired Nonin devices found!\n" +
					"Please pair a Nonin BT device with this device.", true);
			Intent pairDevice = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
			startActivityForResult(pairDevice, REQUEST_PAIR_NONIN);
		}
	}

	/**
	 * Also rerun on configuration change, which rebuilds the views, rereads the intent extras and
	 * reattaches the listener.
	 */
	private void initUI() {
		setContentView(R.layout.activity_dme__certification);
		findViewById(R.id.menuViewButton).setVisibility(View.INVISIBLE);
		CommonFont.setfont(context, findViewById(R.id.container));

		final TextView headerText = (TextView) findViewById(R.id.tv_header);
		final CheckBox accept_chkbox = (CheckBox) findViewById(R.id.accept_chkbox);
		final Button accept_next_btn = (Button) findViewById(R.id.accept_next_btn);

		headerText.setText(getIntent().getStringExtra(AppConstants.TO));

		// StudyID is read from the extra stored under AppConstants.URL.
		StudyID = getIntent().getStringExtra(AppConstants.URL);
		Device = getIntent().getStringExtra(AppConstants.DEVICE);
		accept_next_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (accept_chkbox.isChecked()) {
					// The body sent is {"Obj":{"Devicetype":Device,"Token":"SETINTERVALTIME"}}. On
					// a JSONException the trace is printed and whatever was built is sent anyway.
					JSONObject jsonObject = new JSONObject();
					JSONObject jsonObject_request = new JSONObject();
					try {
						jsonObject.put("Devicetype", Device);
						jsonObject.put("Token", "SETINTERVALTIME");

						jsonObject_request.put("Obj", jsonObject);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					BackgroundTask bg = new BackgroundTask(context,
							"Interval_time");
					bg.execute("", jsonObject_request.toString());

				} else {
					ApiCalls.setToast(context, "Please accept the terms");
				}
			}

		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// Checks the adapter state rather than resultCode. If enabled, initBluetooth goes on
			// to the device search.
			if (btAdapter.isEnabled()) {
				initBluetooth();

			} else {
				viewMessage("Bluetooth is turned off.", true);
			}

			break;

		case REQUEST_PAIR_NONIN:
			getBTDevice();
			break;
		case RESULT_SETTINGS:
			break;

		}

	}

	@Override
	public void onResume() {
		Log.i("SaveActivity", "onStart called");
		super.onResume();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		getBaseContext().getResources().updateConfiguration(newConfig,
				getBaseContext().getResources().getDisplayMetrics());
		initUI();
	}

	/**
	 * Expects {"objAPI":{"deviceinterval":"<minutes>"}}. A JSONException only prints the trace, so
	 * no reading starts.
	 */
	@Override
	public void onTaskCompleted(String values, String requestType) {

		JSONObject devicedata;
		String deviceint;
		Log.e("values", values);
		try {
			devicedata = (new JSONObject(values)).getJSONObject("objAPI");
			deviceint	=	devicedata.getString("deviceinterval");

			int minutes = Integer.parseInt(deviceint);
			// For "5" this gives 60000 * 5 = 300000 ms. The product is computed as an int before
			// widening, so it is exact only up to 35791 minutes.
			long milliseconds = 60000 * minutes;
			setmeasureTime(milliseconds);
			
			
	
			if (btDevice != null) {
				viewMessage("Start Reading", true);
				startTask(TASKS.RECEIVE);

				
			}
			else{
				// No reading starts, so no reading dialog is shown; Next starts it once a device
				// is paired.
				initBluetooth();
				return;
			}
			myDialog =	new ProgressDialog(this) ;
			myDialog.setMessage("Reading data from device");
			// Not cancelable, so the Cancel button is the only way out, and it stays disabled
			// until the timer fires.
			myDialog.setCancelable(false);
			myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel stops the reading and opens the upload screen the same way
					// setResponse does.
					dialog.dismiss();
					if (receiveTask != null) {
						viewMessage("Stops Reading", true);
						receiveTask.cancel(true);
						onStop();
						
						String path = Environment.getExternalStorageDirectory()
								.getPath() + '/'+"test.txt";
						Intent i = new Intent(context, Upload_OximeterActivity.class);
						i.putExtra(AppConstants.STUDYID, StudyID);
						i.putExtra(AppConstants.FILE, path);
						startActivity(i);
						finish();

					}
				}
			});
			myDialog.show();
			// Called after show() because the dialog builds its buttons when it is first shown.
			myDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);

			// Enable the cancel button once the measuring interval has passed
			buttonTimer = new Timer();
			// Timer runs its task once, after the interval, on a background thread, so the button
			// change is posted to the UI thread.
			buttonTimer.schedule(new TimerTask() {
			    @Override
			    public void run() {
			        runOnUiThread(new Runnable() {
			            @Override
			            public void run() {
			            	myDialog.getButton(
									DialogInterface.BUTTON_NEGATIVE).setEnabled(true);

			            }
			        });
			    }
			}, milliseconds);

		

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void setmeasureTime(Long time) {
		measureTime = time;
	}

	public Long getmeasureTime() {
		return measureTime;
	}

	@Override
	protected void onPause() {
		super.onPause();

		Log.i("SaveActivity", "onPause called");

	}

	/**
	 * Leaving the screen cancels any running reading.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("SaveActivity", "onStop called");

		if (receiveTask != null) {
			receiveTask.cancel(true);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.i("SaveActivity", "onDestroy called");

		if (receiveTask != null) {
			receiveTask.cancel(true);
		}
		// Cancelling the timer keeps it from firing against a dialog whose activity is gone.
		if (buttonTimer != null)
			buttonTimer.cancel();

	}

}
