/*
 * Lists projects as the first step of issue creation, with a search box that filters the list and
 * with pull-to-refresh. The hosting CreateIssueActivity loads the project data and hands it over
 * through onProjectsLoaded, which may happen before or after the view exists. Tapping a project
 * stores it on the shared issue and calls executeConfirmation, and the next step is
 * CreateIssuePrimaryDataFragment.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.CreateIssueActivity;
import com.elmevik.flyzuki.adapters.ProjectListAdapter;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.ui.LoadableListViewAdapter;
import com.elmevik.flyzuki.ui.LoadableListViewArrayAdapterBase;

import java.util.ArrayList;
import java.util.List;

public class CreateIssueProjectListFragment extends CreateIssueStepListFragment {

    /**
     * This same list instance is given to ProjectListAdapter, so onProjectsLoaded clears and
     * refills it instead of replacing it.
     */
    private List<ProjectDTO> mProjects = new ArrayList<>();

    private LoadableListViewAdapter<ArrayAdapter<ProjectDTO>> mAdapter;

    private PullToRefreshListView mListView;

    private EditText mSearchTV;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_issue_projects_list, container,
                false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ProjectListAdapter adapter = ProjectListAdapter.newInstance(getActivity(), mProjects);
        // Wraps the filtering adapter in a loadable adapter that can show a loading state; the
        // list view is given the wrapper.
        mAdapter = new LoadableListViewArrayAdapterBase<>(getActivity(), -1, adapter);

        mSearchTV = (EditText) view.findViewById(R.id.search);
        mSearchTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Filters on every text change, using the inner adapter's filter.
                adapter.getFilter().filter(s);
            }
        });

        mListView = (PullToRefreshListView) getView().findViewById(R.id.pull_to_refresh_list);
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A refresh reloads through the activity, and the answer comes back through
                // onProjectsLoaded, which ends the refresh; this is skipped when the fragment is
                // detached.
                if (getActivity() != null) {
                    ((CreateIssueActivity) getActivity()).startCreateMetadataLoad();
                }
            }
        });

        mListView.setAdapter(mAdapter);
        // An empty list means the data hasn't arrived yet, so the loading state is shown until
        // onProjectsLoaded clears it.
        if (mProjects.isEmpty()) {
            mAdapter.setLoading(true);
        }
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continue is hidden because tapping a project already advances the step.
        getActionBar().getCustomView().findViewById(R.id.action_continue).setVisibility(View.GONE);
    }

    public void onProjectsLoaded(List<ProjectDTO> projects) {
        mProjects.clear();
        mProjects.addAll(projects);
        // The adapter and list view are null until onViewCreated, so a call before the view exists
        // only stores the data.
        if (mAdapter != null) {
            mAdapter.setLoadingAndNotify(false);
            // Reapplies the current search text so the new data appears already filtered.
            mAdapter.getWrappedAdapter().getFilter().filter(mSearchTV.getText());
        }
        if (mListView != null) {
            mListView.onRefreshComplete();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object item = mListView.getRefreshableView().getAdapter().getItem(position);
        // Positions for which the wrapped list's adapter returns null are ignored.
        if (item != null) {
            getIssue().setProject((ProjectDTO) item);
            executeConfirmation();
        }
    }

    @Override
    public Fragment getNextStep() {
        return new CreateIssuePrimaryDataFragment();
    }

    @Override
    public boolean onConfirmClick(View v) {
        // There is nothing to save here, since the project was stored when it was tapped.
        return true;
    }

}
