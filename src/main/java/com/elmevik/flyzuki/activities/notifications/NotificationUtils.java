package com.elmevik.flyzuki.activities.notifications;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderCallback;
import com.elmevik.flyzuki.async.LoaderTask;

import java.util.Map;

/**
 * GCM registration of this device. The registration id is kept in the default shared preferences.
 */
public class NotificationUtils {

    private static final String TAG = "FlyZukiNotificationUtils";
    private static final String REGISTRATION_ID_KEY = NotificationUtils.class.getName() + ":RegistrationIdKey";

    /**
     * The params key under which registerInBackground hands the new registration id to its
     * callback.
     */
    public static final String GCM_TOKEN_KEY = "gmcTokenKey";

    public static boolean checkPlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            Log.i(TAG, "Google Play services not available: " + resultCode);
            return false;
        }
        return true;
    }

    /**
     * The stored registration id, or null when the device is not registered yet.
     */
    public static String getRegistrationId(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(REGISTRATION_ID_KEY, null);
    }

    /**
     * Registers with GCM in the background and stores the id; the callback then gets it under
     * GCM_TOKEN_KEY, or the error in the response.
     */
    public static void registerInBackground(final Activity activity, final LoaderCallback callback) {
        new AsyncLoaderTask<String>().execute(new LoaderTask<String>() {
            @Override
            public String onExecute(Map<String, Object> params) throws Exception {
                String registrationId = GoogleCloudMessaging.getInstance(activity)
                        .register(activity.getString(R.string.gcm_sender_id));
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString(REGISTRATION_ID_KEY, registrationId).commit();
                params.put(GCM_TOKEN_KEY, registrationId);
                return registrationId;
            }

            @Override
            @SuppressWarnings("unchecked")
            public void onPostExecute(GenericLoader.GenericLoaderResponse<String> result, Map<String, Object> params) {
                callback.onPostExecute(result, params);
            }

            @Override
            public boolean awaitingTaskResult(Map<String, Object> params) {
                return true;
            }
        });
    }
}
