/*
 * Sends Google Analytics hits through EasyTracker on the application context: a screen view named
 * after a fragment class, and success or failure records for a named action.
 */
package com.elmevik.flyzuki.ui.utils;

import android.support.v4.app.Fragment;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.elmevik.flyzuki.ZukiApp;

public class AnalyticsUtils {

    /**
     * Parameter key under which each app view carries its name; both methods set it.
     */
    public static final String ANALYTICS_ACTIVITY_NAME_PARAM = "&cd";

    public static void fragmentStart(Fragment sender) {
        EasyTracker tracker = EasyTracker.getInstance(ZukiApp.getApplication());
        tracker.send(MapBuilder.createAppView().set(ANALYTICS_ACTIVITY_NAME_PARAM, sender.getClass().getCanonicalName()).build());
    }

    public static void registerJiraAction(String jiraActionId, boolean success) {
        EasyTracker tracker = EasyTracker.getInstance(ZukiApp.getApplication());
        // Each call sends two hits: an app view named, for example, "failed_42", and an event with
        // the same outcome label and a value of 1 for success or 0 for failure.
        tracker.send(MapBuilder.createAppView().set(ANALYTICS_ACTIVITY_NAME_PARAM, (success ? "succeed" : "failed") + "_" + jiraActionId).build());
        tracker.send(MapBuilder.createEvent("jira_action", jiraActionId, success ? "succeed" : "failed", success ? 1L : 0L).build());
    }

}
