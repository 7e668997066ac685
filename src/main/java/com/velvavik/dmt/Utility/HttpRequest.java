package com.velvavik.dmt.Utility;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Talks to the web service. Every request is a POST of the JSON body to the service address.
 */
public class HttpRequest {

	private static final String TAG = "HttpRequest";

	/**
	 * The service address, the one setting for where requests go. It is read from the system
	 * property dmt.service.url and may be set here before the first request.
	 */
	public static String serviceUrl = System.getProperty("dmt.service.url", "");

	/**
	 * POSTs body to the service address followed by path and returns the reply's text. A failed
	 * request gives "".
	 */
	public static String postData(String path, String body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(serviceUrl + path).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream os = conn.getOutputStream();
			os.write(body.getBytes("UTF-8"));
			os.close();

			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int bytesRead;
			while ((bytesRead = is.read(b)) != -1) {
				bos.write(b, 0, bytesRead);
			}
			is.close();
			return bos.toString("UTF-8");
		} catch (IOException e) {
			Log.e(TAG, "Request to " + serviceUrl + path + " failed: " + e);
			return "";
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
