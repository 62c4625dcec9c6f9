/*
 * Shows the issue's activity stream as a list, built from the host IssueDetailsActivity's issue.
 * As an issue change observer it gives the adapter the new issue and refreshes on each change.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.adapters.IssueActivityStreamListAdapter;
import com.elmevik.flyzuki.entities.IssueDTO;

public class IssueActivityFragment extends ZukiBaseListFragment implements IssueDetailsActivity.IssueChangeObserver {

    private IssueDetailsActivity mActivity;
    private IssueActivityStreamListAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_issue_details_activity_list, container, false);
        // Requires the host to be an IssueDetailsActivity; the cast throws otherwise.
        mActivity = (IssueDetailsActivity) getActivity();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mAdapter = IssueActivityStreamListAdapter.buildInstance(getActivity(), mActivity.getIssue(), getListView());
        setListAdapter(mAdapter);
    }

    @Override
    public void notifyIssueChanged(String field, IssueDTO issue, Object fieldData, Object trigger) {
        // The field, field data and trigger are ignored, so any change reloads the whole stream.
        mAdapter.setIssue(issue);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {

        // Skipped when no adapter was built.
        if (mAdapter != null) {
            mAdapter.onStop();
        }

        super.onStop();
    }
}
