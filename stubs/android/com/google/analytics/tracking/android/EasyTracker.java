// Stand-in for Google Analytics v3's EasyTracker: one tracker per app that logs the activity starts/stops and the hits it is sent.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * App-wide tracker. Hits are written to the log under the tag "EasyTracker"; nothing is sent anywhere.
 */
public class EasyTracker {

    private static final String TAG = "EasyTracker";
    private static EasyTracker sInstance;

    private EasyTracker() {
    }

    public static synchronized EasyTracker getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EasyTracker();
        }
        return sInstance;
    }

    public void activityStart(Activity activity) {
        Log.d(TAG, "activityStart " + (activity == null ? null : activity.getClass().getName()));
    }

    public void activityStop(Activity activity) {
        Log.d(TAG, "activityStop " + (activity == null ? null : activity.getClass().getName()));
    }

    public void send(Map<String, String> params) {
        Log.d(TAG, "send " + params);
    }
}
