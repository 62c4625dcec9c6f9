// Stand-in for Crashlytics' Crashlytics: keeps the custom keys it is given and logs starts, keys and exceptions.
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Crash reporter entry point. Nothing is uploaded: keys are kept in memory and everything is written to the log under
 * the tag "Crashlytics".
 */
public class Crashlytics {

    private static final String TAG = "Crashlytics";
    private static final Map<String, String> sKeys = new HashMap<String, String>();

    public static void start(Context context) {
        Log.d(TAG, "start " + (context == null ? null : context.getPackageName()));
    }

    public static void setString(String key, String value) {
        synchronized (sKeys) {
            sKeys.put(key, value);
        }
        Log.d(TAG, "setString " + key + "=" + value);
    }

    public static void logException(Throwable throwable) {
        synchronized (sKeys) {
            Log.w(TAG, "logException, keys " + sKeys, throwable);
        }
    }
}
