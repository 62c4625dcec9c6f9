/*
 * Forwards each received intent to NotificationsService by making it explicit, so that service's
 * onHandleIntent does the parsing and posting.
 */
package com.elmevik.flyzuki.activities.notifications;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Explicitly specify that NotificationsService will handle the intent.
        ComponentName comp = new ComponentName(context.getPackageName(),
                NotificationsService.class.getName());

        // Start the service.
        context.startService((intent.setComponent(comp)));
        // Reports success to the sender of an ordered broadcast.
        setResultCode(Activity.RESULT_OK);
    }
}
