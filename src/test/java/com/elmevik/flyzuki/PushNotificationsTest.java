/*
 * Checks that a push broadcast ends as one status-bar notification, counted by issue. push builds
 * the broadcast intent with its JSON payload. deliver sends it, idles the main looper so the
 * receivers run, and checks that NotificationsService was started. It then runs that service by
 * hand and idles again. statusBarNotification and targetOf read back what was posted and the
 * intent its tap would fire, and the tests assert title, text and target.
 */
package com.elmevik.flyzuki;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.elmevik.flyzuki.activities.HomeActivity;
import com.elmevik.flyzuki.activities.LoginActivity;
import com.elmevik.flyzuki.activities.SplashScreenActivity;
import com.elmevik.flyzuki.activities.notifications.NotificationsService;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** J3: a GCM push reaches the receiver and the service, which posts a status-bar notification. */
public class PushNotificationsTest extends AppTestBase {

    /** A push intent as GCM broadcasts it, with the IssueNotificationDTO JSON under "data". */
    static Intent push(String key, String message) {
        // key and message go into the JSON unescaped, so callers pass text without quotes or
        // backslashes.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.elmevik.flyzuki_prynot")
                .putExtra("data", "{\"key\":\"" + key + "\",\"message\":\"" + message + "\"}");
    }

    /** Broadcasts the push to the receivers the manifest registers, then runs the service they start. */
    static void deliver(Intent push) {
        ZukiApp app = ZukiApp.getApplication();
        app.sendBroadcast(push);
        // The broadcast is only queued on the main looper; without this idle no receiver runs and
        // no service is started.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedService takes the intent off the queue, so each deliver handles exactly
        // the service its own push started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        // Robolectric does not run started services, so the service is built with the started
        // intent and handleIntent runs its work synchronously here.
        Robolectric.buildIntentService(NotificationsService.class, started).create().handleIntent();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification statusBarNotification() {
        NotificationManager manager = (NotificationManager) ZukiApp.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // All pushes post under the same ID, so this returns the latest notification, which
        // replaces the earlier ones.
        return shadowOf(manager).getNotification(NotificationsService.NOTIFICATION_ID);
    }

    static Intent targetOf(Notification notification) {
        // The content PendingIntent wraps the activity intent; the shadow gives back the intent it
        // was created from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushWithNoScreenVisiblePostsStatusBarNotification() throws Exception {
        // The title and target asserted below are those for an app with no visible screen.
        assertFalse(ZukiApp.getApplication().isAppVisible());

        deliver(push("PROJ-1", "alice commented on PROJ-1"));

        Notification notification = statusBarNotification();
        assertEquals("1 new notifications", shadowOf(notification).getContentTitle().toString());
        assertEquals("alice commented on PROJ-1", shadowOf(notification).getContentText().toString());
        Intent target = targetOf(notification);
        // A single push opens the splash screen, which gets the issue key as the "issue" extra.
        assertEquals(SplashScreenActivity.class.getName(), target.getComponent().getClassName());
        assertEquals("PROJ-1", target.getStringExtra("issue"));
    }

    /** Pushes stack newest first, one line per issue, opening home; a started screen clears the stack. */
    @Test
    public void pushesStackByIssueUntilAScreenStarts() throws Exception {
        deliver(push("PROJ-1", "first on PROJ-1"));
        deliver(push("PROJ-3", "on PROJ-3"));
        // PROJ-1 comes twice, so the title counts two issues, not three pushes, and PROJ-1's line
        // shows its newer message, placed first.
        deliver(push("PROJ-1", "second on PROJ-1"));

        Notification notification = statusBarNotification();
        assertEquals("2 new notifications", shadowOf(notification).getContentTitle().toString());
        assertEquals(Arrays.asList("second on PROJ-1", "on PROJ-3"), Arrays.asList(
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[0].toString(),
                notification.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES)[1].toString()));
        // With more than one issue the tap opens Home, still carrying the key of the newest push,
        // PROJ-1.
        assertEquals(HomeActivity.class.getName(), targetOf(notification).getComponent().getClassName());
        assertEquals("PROJ-1", targetOf(notification).getStringExtra("issue"));

        // Starting and stopping a screen empties the stack, so the next push counts as the first
        // again.
        Robolectric.buildActivity(LoginActivity.class).setup().stop();
        deliver(push("PROJ-2", "on PROJ-2"));

        assertEquals("1 new notifications", shadowOf(statusBarNotification()).getContentTitle().toString());
    }
}
