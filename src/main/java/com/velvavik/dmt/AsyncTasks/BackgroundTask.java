/*
 * Runs one POST request off the main thread while a non-cancelable loader dialog covers the
 * screen, then hands the response to the hosting activity. The caller passes two strings to
 * execute, and doInBackground checks connectivity through network_check, then either forwards them
 * to HttpRequest.postData or returns the marker "internet". onPostExecute runs on the main thread:
 * the marker brings up a no-connection dialog, and any other text is stored in the shared
 * lastResponse and passed with the flag to the context's onTaskCompleted.
 */
package com.velvavik.dmt.AsyncTasks;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import com.velvavik.dmt.R;
import com.velvavik.dmt.Utility.HttpRequest;
import com.velvavik.dmt.Utility.network_check;
import com.velvavik.dmt.common.CustomDialog;

@SuppressLint("NewApi")
public class BackgroundTask extends AsyncTask<String, String, String>

{

	private Context mContext;
	private View mView;
	network_check net_chk;
	ProgressDialog mDialog;
	/**
	 * Static, so it holds the response of whichever task finished most recently, shared across
	 * every instance.
	 */
	public static String lastResponse = "";
	public static String action = "";
	/**
	 * Returned unchanged to onTaskCompleted so one activity can tell its requests apart; it stays
	 * empty for constructors that take no flag.
	 */
	String mflag = "";
	private int mPosition;

	public BackgroundTask(Context context, View viewRoot)
	{
		mContext = context;
		mView = viewRoot;
		net_chk = new network_check(context);
	}
	
	public BackgroundTask(Context context, View viewRoot, int position)
	{
		mContext = context;
		mView = viewRoot;
		mPosition = position;
		net_chk = new network_check(context);
	}
	
	
	public BackgroundTask(Context context, String flag)
	{
		mContext = context;
		mflag = flag;
		net_chk = new network_check(context);
	}

	
	public BackgroundTask(Context context)
	{
		mContext = context;
		net_chk = new network_check(context);
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// The context must be an Activity that implements OnTaskCompleted, since both branches
		// cast it; mDialog is always set here because onPreExecute runs first.
		if (result.equals("internet"))
		{	
			
			mDialog.dismiss();
			CustomDialog ntd = new CustomDialog(mContext);
			ntd.showInternetDialog((Activity) mContext);
		}
		else
		{
			lastResponse = result;
			super.onPostExecute(result);
			((OnTaskCompleted)mContext).onTaskCompleted(result, mflag);
			mDialog.dismiss();
		}
	}

	public AsyncTask.Status statusReturn()
	{
		return getStatus();
	}
	@Override
	protected void onPreExecute() {

		super.onPreExecute();
		mDialog = new ProgressDialog(mContext);
		mDialog.setCancelable(false);
		mDialog.show();
		mDialog.setContentView(R.layout.loader);
	}

	@Override
	protected String doInBackground(String... params) {
		String response = "";
		if (net_chk.isConnectingToInternet())
		{
			response = HttpRequest.postData(params[0], params[1]);
		}
		else
			response = "internet";
		return response;
	}	

}
