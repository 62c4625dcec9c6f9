package com.elmevik.flyzuki.async;

import android.os.AsyncTask;

import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;

import java.util.Map;

/**
 * Sets the watch state of the issue under ISSUE_KEY to the state under WATCH_STATE_KEY, the state
 * the user asked for; the response holds the resulting state.
 */
public class ToggleWatchAsyncTask extends AsyncTask<Map<String, Object>, Void, GenericLoader.GenericLoaderResponse<Boolean>> {

    public static final String ISSUE_KEY = ToggleWatchAsyncTask.class.getName() + ":IssueKey";
    public static final String WATCH_STATE_KEY = ToggleWatchAsyncTask.class.getName() + ":WatchStateKey";

    @Override
    protected GenericLoader.GenericLoaderResponse<Boolean> doInBackground(Map<String, Object>... params) {
        try {
            IssueDTO issue = (IssueDTO) params[0].get(ISSUE_KEY);
            boolean watch = (Boolean) params[0].get(WATCH_STATE_KEY);
            return new GenericLoader.GenericLoaderResponse<Boolean>(
                    JiraFactory.getJiraServices().manageIssue().changeWatch(issue, watch));
        } catch (Exception e) {
            return new GenericLoader.GenericLoaderResponse<Boolean>(e);
        }
    }
}
