/*
 * Handles incoming push messages on the IntentService worker thread, turning each message's "data"
 * JSON into an IssueNotificationDTO. While the app is visible the DTO is rebroadcast locally;
 * otherwise it is merged into a list kept in default SharedPreferences and shown as one system
 * notification. The stored list grows across messages so the notification can summarise every
 * pending issue, and hasNotifications and clearSavedNotifications let other code test and reset
 * it. Every post uses NOTIFICATION_ID, so each one replaces the last.
 */
package com.elmevik.flyzuki.activities.notifications;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.SplashScreenActivity;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NotificationsService extends IntentService {

    private static final String TAG = "FlyZukiNotificationsService";
    /**
     * Preference key for the pending notifications, stored as a JSON array and prefixed with the
     * class name.
     */
    private static final String NOTIFICATIONS_KEY = NotificationsService.class.getName() + ":NotificationsKey";

    public static final int NOTIFICATION_ID = 1;
    NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

    public NotificationsService() {
        super("NotificationsService");
    }

    /**
     * Checks only whether the key exists, not how many entries the stored list holds.
     */
    public static boolean hasNotifications(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.contains(NOTIFICATIONS_KEY);
    }

    public static void clearSavedNotifications(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().remove(NOTIFICATIONS_KEY).commit();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Any other message type is ignored.
        if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
            	IssueNotificationDTO notification = new IssueNotificationDTO();
				notification.loadFromJSON(extras.getString("data"));
				// A visible app gets the message through a local broadcast instead of the system
				// tray; re-serialising with toJSON keeps the form
				// InAppNotificationBroadcastReceiver parses.
				if (ZukiApp.getApplication().isAppVisible()) {
                    Intent broadcastIntent = new Intent(InAppNotificationBroadcastReceiver.ISSUE_NOTIFICATION_BROADCAST_EVENT);
                    broadcastIntent.putExtra(InAppNotificationBroadcastReceiver.ISSUE_NOTIFICATION_DATA, notification.toJSON());
                    LocalBroadcastManager.getInstance(this).sendBroadcast(broadcastIntent);
                } else {
                    sendNotification(notification);
                }
                Log.i(TAG, "Received: " + extras.toString());
            }
        }
    }

    // Put the message into a notification and post it.
    private void sendNotification(IssueNotificationDTO notification) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // The new message goes to the front of the stored list, so the count and lines below
        // include every pending message.
        List<IssueNotificationDTO> notifications = getNotifications();
        addOrReplaceNotification(notification, notifications);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setLargeIcon(((BitmapDrawable) getResources().getDrawable(R.drawable.ic_launcher)).getBitmap())
                .setContentTitle(getString(R.string.notifications_header, notifications.size()))
                .setContentText(notification.getMessage()).setAutoCancel(true).setOnlyAlertOnce(true).setDefaults(Notification.DEFAULT_ALL);
        Intent targetIntent;
        NotificationCompat.Style style;
        // One pending message opens SplashScreenActivity and shows its full text; two or more open
        // HomeActivity, list one line per message with the newest first, and set the count as the
        // badge number.
        if (notifications.size() == 1) {
            targetIntent = new Intent(this, SplashScreenActivity.class);
            style = new NotificationCompat.BigTextStyle().bigText(notification.getMessage()).setSummaryText("");
        } else {
            targetIntent = new Intent(this, HomeActivity.class);
            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

            mBuilder.setNumber(notifications.size());

            for (IssueNotificationDTO notificationItem : notifications) {
                inboxStyle.addLine(notificationItem.getMessage());
            }

            // Empty summary text for the inbox style big view
            inboxStyle.setSummaryText("");
            style = inboxStyle;
        }
        // Only the newest message's key is passed as the "issue" extra, whichever activity opens.
        targetIntent.putExtra("issue", notification.getKey());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras, so a tap carries the latest key.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        mBuilder.setStyle(style);
        // Saving before notify lets the next message build on this list until
        // clearSavedNotifications removes it.
        saveNotifications(notifications);
        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Removes at most the first entry with a matching key, then inserts the new one at index 0.
     * For stored keys [A, B] and a new B, the result is [new B, A], so a repeated issue moves to
     * the top instead of appearing twice.
     */
    private void addOrReplaceNotification(IssueNotificationDTO notification, List<IssueNotificationDTO> notifications) {
        Iterator<IssueNotificationDTO> iterator = notifications.iterator();
        boolean found = false;
        while (iterator.hasNext() && !found) {
            IssueNotificationDTO notificationDTO = iterator.next();
            if (notificationDTO.getKey().equals(notification.getKey())) {
                iterator.remove();
                found = true;
            }
        }
        notifications.add(0, notification);
    }


    private List<IssueNotificationDTO> getNotifications() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key reads as "[]", which gives an empty list on first use.
        String notificationsArrayString = preferences.getString(NOTIFICATIONS_KEY, "[]");
        ObjectMapper mapper = new ObjectMapper();
        List<IssueNotificationDTO> notifications = new ArrayList<IssueNotificationDTO>();
        try {
            notifications = mapper.readValue(notificationsArrayString,
                    new TypeReference<List<IssueNotificationDTO>>() {
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return notifications;
    }

    private void saveNotifications(List<IssueNotificationDTO> notifications) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.edit().putString(NOTIFICATIONS_KEY, JsonableImpl.allToJSON(notifications)).commit();
    }
}
