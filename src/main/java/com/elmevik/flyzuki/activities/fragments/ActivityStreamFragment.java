/*
 * Shows the activity feed as a swipeable list of issues. Each page is fetched from the Jira issue
 * service using the fragment's current search and sorted with the base fragment's comparator.
 * Making the fragment visible clears saved notifications. The adapter and the swipe callbacks get
 * the same issue list and list view, so a swiped row changes the data the adapter shows.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.notifications.NotificationsService;
import com.elmevik.flyzuki.adapters.ActivityStreamListAdapter;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.SearchDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;

import java.util.Collections;

/**
 * A fragment to show the activity stream.
 *
 */
public class ActivityStreamFragment extends ZukiIssuesBaseFragment {
    /**
     * {@inheritDoc}
     */
    @Override
    public SearchDTO getIssuesSearch() throws ZukiBaseException {
        // Errors from the service reach the caller as ZukiBaseException; no partial result is
        // returned.
        SearchDTO search = JiraFactory.getJiraServices().manageIssues().getFeedIssues(getCurrentSearchDTO());
        // Only the page is sorted here, on the loader thread; refreshDataWithIssues adds it to the
        // shown list on the UI thread.
        Collections.sort(search.getIssues(), getComparator());
        return search;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // Clearing happens on each change to visible, before the base class handles the hint;
            // hiding the fragment leaves notifications alone.
            NotificationsService.clearSavedNotifications(ZukiApp.getApplication());
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        return inflater.inflate(layout, container, false);
    }

    @Override
    protected ArrayAdapter<IssueDTO> createAdapter() {
        return new ActivityStreamListAdapter(getActivity(), R.layout.layout_activity_item, getIssueList(), getListView());
    }

    @Override
    protected SwipeCallbacks createSwipeCallbacks() {
        return new ActivityStreamSwipeCallbacks(getIssueList(), getListView(), getIssuesAdapter(), this);
    }

    @Override
    public int getZeroStateImageResource() {
        return R.drawable.img_zerostate_feed;
    }

    @Override
    public int getZeroStateMessageResource() {
        return R.string.issues_zerostate_feed;
    }

    @Override
    public String getIssueDetailsTab() {
        // Selects the tab that issue details open on when an issue is picked from this feed.
        return "activity";
    }

}
