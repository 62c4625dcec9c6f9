// Stand-in for Play services' GoogleCloudMessaging: gives this install a registration id of its own and tells a received push intent's type.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * GCM client. The registration id is made once per install (from a random UUID) and kept in the
 * app's SharedPreferences, so the same install always gets the same id.
 */
public class GoogleCloudMessaging {

    private static final String TAG = "GoogleCloudMessaging";
    private static final String PREFERENCES = "com.google.android.gms.gcm";
    private static final String REGISTRATION_ID_KEY = "registration_id";
    /** Action of the broadcast that delivers a push message. */
    private static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    /** Extra of a received push intent that names its type; absent for a plain message. */
    private static final String MESSAGE_TYPE_EXTRA = "message_type";

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

    private final Context mContext;

    private GoogleCloudMessaging(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * Returns this install's registration id, making and storing it on the first call.
     */
    public synchronized String register(String... senderIds) throws IOException {
        SharedPreferences preferences = mContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String registrationId = preferences.getString(REGISTRATION_ID_KEY, null);
        if (registrationId == null) {
            registrationId = "standin-" + UUID.randomUUID().toString();
            preferences.edit().putString(REGISTRATION_ID_KEY, registrationId).commit();
        }
        Log.d(TAG, "register " + Arrays.toString(senderIds) + ": " + registrationId);
        return registrationId;
    }

    /**
     * Type of a received push intent: its "message_type" extra, or MESSAGE_TYPE_MESSAGE when it has
     * none; null for an intent with another action than the push receive action.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || (intent.getAction() != null && !RECEIVE_ACTION.equals(intent.getAction()))) {
            return null;
        }
        String messageType = intent.getStringExtra(MESSAGE_TYPE_EXTRA);
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
