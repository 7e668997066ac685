/*
 * Holds device and connectivity helpers. The one instance method checks for an active network
 * using the context given at construction. The public static helpers each take a context and
 * return the date and time, Android ID, Wi-Fi MAC and IP address, OS version, device name or GPS
 * state, or copy text to the clipboard.
 */
package com.velvavik.dmt.Utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.text.DateFormat;
import java.util.Calendar;

public class network_check {
	private Context _context;
	private static final String TAG = "Utility";
	public network_check(Context context){
		this._context = context;
	}

	/**
	 * Returns true as soon as any network from getAllNetworkInfo is CONNECTED; a missing service
	 * or a null list gives false.
	 */
	public boolean isConnectingToInternet()
	{
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null)
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Returns the current date and time.
	 */
	public static String getDateTime(Context _context){
		return DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime());
	}

	public static String getDeviceId(Context _context){
	
		 String strDeviceId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);		 
		 System.out.println("UID" +strDeviceId);
		return strDeviceId;
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void  copyToClipboard(Context _context, String copyString){
		
		// Below Honeycomb only the older text ClipboardManager exists, so it is used there; newer
		// versions store a plain-text ClipData instead.
		if(Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			android.text.ClipboardManager clipboard = (android.text.ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE); 
			clipboard.setText(copyString);
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE); 
			android.content.ClipData clip = android.content.ClipData.newPlainText("Copied text", copyString);
			clipboard.setPrimaryClip(clip);
		}
		
	}

	public static String getMacAddress(Context _context){
		
		WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		String macAddress = wInfo.getMacAddress();
		// A null address is replaced by a readable message, so callers always get text back rather
		// than null.
		if(macAddress == null){ macAddress = "Device don't have mac address or wi-fi is disabled";}
        return macAddress;
	}
	
	public static int getIPAddress(Context _context){
		
		WifiManager wifiManager = (WifiManager) _context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wInfo = wifiManager.getConnectionInfo();
		// The IPv4 address comes back packed into an int, not as dotted text.
		return wInfo.getIpAddress();
	}

	public static String getOSVersion(Context _context){
		
		return android.os.Build.VERSION.RELEASE;
	}
	
	public static String getDeviceName(Context _context) {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// For maker "xyz" and model "xyz Z5" the model alone is capitalized to "Xyz Z5"; for model
		// "Z5" the maker is prefixed, also giving "Xyz Z5".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	private static String capitalize(String s) {
		// Null or empty input gives an empty string; otherwise only the first character is
		// upper-cased, so "tab" becomes "Tab".
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	
	/**
	 * function to verify whether the GPS location provider is 
	 * enabled or not
	 */
	public  static boolean isGPSAvailable(Context mctx) {
	    // A null context returns false before getSystemService is reached.
	    if (mctx == null) {
	        return false;
	    }
	    LocationManager locationManager = (
	            LocationManager) mctx.getSystemService(Context.LOCATION_SERVICE);
	    return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

}
