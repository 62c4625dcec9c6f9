/*
 * Shows the project list with a loading state. onViewCreated wraps the project adapter in a
 * loadable adapter that starts in loading mode. onProjectsLoaded refills the shared list and ends
 * loading, and issue changes only trigger a redraw. Both of these calls need onViewCreated to have
 * run first, since it creates the adapter.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.adapters.ProjectListAdapter;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.ui.LoadableListViewAdapter;
import com.elmevik.flyzuki.ui.LoadableListViewArrayAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class ProjectListFragment extends ZukiBaseListFragment implements
        IssueDetailsActivity.IssueChangeObserver {

    private List<ProjectDTO> mProjects = new ArrayList<>();
    private LoadableListViewAdapter<ArrayAdapter<ProjectDTO>> mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_projects_list, container, false);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The loadable wrapper takes the project adapter built over mProjects, so refilling that
        // list and notifying is how new projects are shown.
        mAdapter = new LoadableListViewArrayAdapterBase<>(
                getActivity(),
                -1,
                ProjectListAdapter.newInstance(getActivity(), mProjects)
        );

        // Stays in loading mode until onProjectsLoaded switches it off.
        mAdapter.setLoading(true);

        setListAdapter(mAdapter);
    }

    /**
     * The list is replaced, not appended to; an empty list ends loading with no rows.
     */
    public void onProjectsLoaded(List<ProjectDTO> projects) {
        mProjects.clear();
        mProjects.addAll(projects);

        mAdapter.setLoadingAndNotify(false);
    }

    @Override
    public void notifyIssueChanged(String field,
                                   IssueDTO issue, Object fieldData, Object trigger) {
        mAdapter.notifyDataSetChanged();
    }
}
