package com.velvavik.dmt.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.velvavik.dmt.R;

/**
 * Static helpers over a single preferences file named after the app_name resource plus "String".
 * For example, an app_name of "DMT" gives a file named "DMTString". Changing app_name means
 * reading from a new, empty file.
 */
public class Sharedpref {

    // to set prefs in boolean type
    public static void setPrefBoolean(Context context, String key, boolean value) {

        String myAppName = context.getResources().getString(R.string.app_name)
                + "String";
        SharedPreferences prefs = context.getSharedPreferences(myAppName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // commit writes synchronously on the caller's thread.
        editor.commit();
    }

    // to get values from pref and return this to place from where its called

    public static boolean getPrefBoolean(Context context, String key) {

        String myAppName = context.getResources().getString(R.string.app_name)
                + "String";
        SharedPreferences prefs = context.getSharedPreferences(myAppName,
                Context.MODE_PRIVATE);
        // Returns false when the key is absent.
        return prefs.getBoolean(key, false);
    }

    // to set prefs in string type
    public static void SetPrefString(Context context, String key, String value) {


        String myAppName = context.getResources().getString(R.string.app_name)
                + "String";
        SharedPreferences prefs = context.getSharedPreferences(myAppName,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }


    // to get values from pref and return this to place from where its called
    public static String GetPrefString(Context context, String key) {
        String myAppName = context.getResources().getString(R.string.app_name)
                + "String";
        SharedPreferences prefs = context.getSharedPreferences(myAppName,
                Context.MODE_PRIVATE);
       // Returns "" when the key is absent, so callers get an empty string rather than null.
        return prefs.getString(key, "");
    }


}
