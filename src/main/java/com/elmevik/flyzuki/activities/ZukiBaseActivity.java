/*
 * Base activity that the app's screens extend for tracking, notification clearing and in-app issue
 * banners. Start and stop are reported both to the analytics tracker and to the application
 * object. Each start also clears saved notifications. While the activity is resumed, a local
 * broadcast receiver listens for issue notification events and calls onInAppNotificationReceived.
 * That method shows a clickable toast at the top of the screen which opens the issue's details.
 * getActionBar never returns null.
 */
package com.elmevik.flyzuki.activities;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.notifications.InAppNotificationBroadcastReceiver;
import com.elmevik.flyzuki.activities.notifications.IssueNotificationDTO;
import com.elmevik.flyzuki.activities.notifications.NotificationsService;
import com.elmevik.flyzuki.activities.utils.DummyActionBar;

public class ZukiBaseActivity extends ActionBarActivity implements InAppNotificationBroadcastReceiver.OnInAppNotificationReceivedListener{

    /**
     * Created in onCreate but registered only between onResume and onPause, so only the foreground
     * activity receives in-app notifications.
     */
    private InAppNotificationBroadcastReceiver mInAppNotificationsBroadcastReceiver;

    @TargetApi(11)
    @Override
    public ActionBar getActionBar() {
        // The platform action bar is null when the window has none; substituting a DummyActionBar
        // lets callers use it without null checks.
        ActionBar actionBar =  super.getActionBar();

        if(actionBar == null){
            actionBar = new DummyActionBar();
        }

        return actionBar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mInAppNotificationsBroadcastReceiver = new InAppNotificationBroadcastReceiver(this);
    }

    @Override
    protected void onStart() {
        EasyTracker.getInstance(this).activityStart(this);
        ZukiApp.getApplication().activityStart(this);

        // Clearing on every start means saved notifications are dropped as soon as any screen
        // extending this class becomes visible.
        NotificationsService.clearSavedNotifications(this);

        super.onStart();
    }

    @Override
    protected void onStop() {
        EasyTracker.getInstance(this).activityStop(this);
        ZukiApp.getApplication().activityStop(this);

        super.onStop();
    }

    @Override
    protected void onResume() {

        // Registration here pairs with unregistration in onPause; keeping the two symmetric stops
        // the receiver from staying registered after the activity leaves the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mInAppNotificationsBroadcastReceiver, new IntentFilter(InAppNotificationBroadcastReceiver.ISSUE_NOTIFICATION_BROADCAST_EVENT));

        super.onResume();
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mInAppNotificationsBroadcastReceiver);

        super.onPause();
    }

    /**
     *
     * In App Notification Logic
     *
     */

    @Override
    public void onInAppNotificationReceived(final IssueNotificationDTO notification) {
        // A Toast with a custom view serves as a floating banner, placed below the action bar
        // height and inset horizontally by the small margin.
        final Toast t = new Toast(this);

        int offsetY = (int) getResources().getDimension(R.dimen.action_bar_size);
        int offsetX = (int) getResources().getDimension(R.dimen.small_margin);

        t.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, offsetX, offsetY);

        // The decor view is given only to compute layout params; passing false leaves the view
        // unattached because the toast takes ownership of it.
        final View v = LayoutInflater.from(this).inflate(R.layout.layout_in_app_notification, (ViewGroup) getWindow().getDecorView(), false);
        v.setTag(notification);

        TextView messageTV = (TextView) v.findViewById(R.id.notification_message);
        messageTV.setText(notification.getMessage());

        v.findViewById(R.id.notification_message_wrapper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The key goes under "issue", the same extra SplashScreenActivity checks. The
                // toast is cancelled first so it does not stay over the new screen.
                Intent i = new Intent(ZukiBaseActivity.this, IssueDetailsActivity.class);
                i.putExtra("issue", notification.getKey());

                t.cancel();

                startActivity(i);
            }
        });

        t.setView(v);
        t.setDuration(Toast.LENGTH_LONG);
        t.show();
    }

}
