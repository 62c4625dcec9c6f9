/*
 * Turns a broadcast carrying a JSON-encoded issue notification back into an IssueNotificationDTO
 * and passes it to the listener given at construction. The two constants are the action and extra
 * names NotificationsService uses when it sends such a broadcast while the app is visible.
 */
package com.elmevik.flyzuki.activities.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InAppNotificationBroadcastReceiver extends BroadcastReceiver {

    public static final String ISSUE_NOTIFICATION_DATA = InAppNotificationBroadcastReceiver.class.getName() + ":IssueNotificationData";
    public static final String ISSUE_NOTIFICATION_BROADCAST_EVENT = InAppNotificationBroadcastReceiver.class.getName() + ":IssueNotificationBroadcastEvent";

    private OnInAppNotificationReceivedListener mListener;

    public InAppNotificationBroadcastReceiver(OnInAppNotificationReceivedListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        IssueNotificationDTO notification = new IssueNotificationDTO();
        // The extra holds the JSON that toJSON() wrote on the sending side.
        notification.loadFromJSON(intent.getStringExtra(ISSUE_NOTIFICATION_DATA));
        mListener.onInAppNotificationReceived(notification);
    }

    public interface OnInAppNotificationReceivedListener {
        void onInAppNotificationReceived(IssueNotificationDTO notification);
    }

}
