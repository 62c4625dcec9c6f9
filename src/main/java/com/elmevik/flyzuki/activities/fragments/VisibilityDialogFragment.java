/*
 * Shows a frameless dialog for picking the project role that limits an issue's visibility. Roles
 * already held by the issue's project are copied in when the dialog is created; otherwise a loader
 * fetches the project from the Jira service and merges it into the issue's project. A "-1" default
 * entry is placed first and is selected when no role was given. A click reports the role to the
 * listener and closes the dialog without calling the service.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.ProjectRolesAdapter;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;

import java.util.ArrayList;
import java.util.List;

public class VisibilityDialogFragment extends ZukiBaseDialogFragment implements GenericLoader.LoaderCallbacksFinishedListener<ProjectDTO>,
        GenericLoader.DataLoader<ProjectDTO>{

    public interface OnVisibilityChanged {
        void onVisibilityChanged(IssueDTO issue, ProjectRoleDTO projectRoleDTO);
    }

    // Fields
    private ListView mListView;
    private ProjectRolesAdapter mAdapter;
    private OnVisibilityChanged mListener;
    private IssueDTO mIssue;
    private ProgressBar mLoader;
    private boolean mLoading;
    /**
     * The role to highlight; null means the default entry, which checkDefaultProjectRole then
     * assigns.
     */
    private ProjectRoleDTO mSelected;
    /**
     * Filled in newInstance from the issue's project, or by onLoadFinished when the project had no
     * roles.
     */
    private List<ProjectRoleDTO> mProjectRoles = new ArrayList<>();

    // Final fields
    private final static int LOADER_ID = (String.valueOf(VisibilityDialogFragment.class) + ":LOADER_ID").hashCode();

    public static VisibilityDialogFragment newInstance(IssueDTO issue, OnVisibilityChanged listener, ProjectRoleDTO selected) {
        VisibilityDialogFragment f = new VisibilityDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.mIssue = issue;
        f.mListener = listener;
        f.mSelected = selected;
        // Only a non-empty role list is copied; otherwise showProjectRoles starts a load.
        if (issue.getProject().getRoles() != null && !issue.getProject().getRoles().getProjectRoles().isEmpty()) {
            f.mProjectRoles.clear();
            f.mProjectRoles.addAll(issue.getProject().getRoles().getProjectRoles());
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The instanceof check leaves mListener null when the activity does not implement the
        // interface; a click then just dismisses the dialog.
        if (mListener == null && activity instanceof OnVisibilityChanged) {
            mListener = (OnVisibilityChanged) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_components_dialog, container, false);
        // Sets background to transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);
        mAdapter = new ProjectRolesAdapter(getActivity(), mProjectRoles);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                onProjectRoleClick((ProjectRoleDTO) adapter.getItemAtPosition(position));
            }
        });

        // Touches that reach the root view dismiss the dialog and are consumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        showProjectRoles();
    }

    private void startProjectRolesLoad() {
        if (!mLoading) {
            mLoading = true;
            showPreloader();
            getLoaderManager().restartLoader(LOADER_ID, null, new GenericLoader.GenericLoaderCallbacksImpl<ProjectDTO>(this, null, this));
        }
    }

    private void showPreloader() {
        mLoader.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void showProjectRoles() {
        if (!mLoading) {
            if (mProjectRoles != null && !mProjectRoles.isEmpty()) {
                hidePreloader();
                checkDefaultProjectRole();
                // The selected index comes from equality in indexOf; for example, with mSelected
                // null it becomes the default entry at index 0, and a role not in the list gives
                // -1.
                mAdapter.setSelected(mProjectRoles.indexOf(mSelected));
                mAdapter.notifyDataSetChanged();
            } else {
                startProjectRolesLoad();
            }
        }
    }

    public void onProjectRoleClick(final ProjectRoleDTO projectRole) {
        // Blocks a second click before the dialog closes.
        mListView.setEnabled(false);
        if (mListener != null) {
            mListener.onVisibilityChanged(mIssue, projectRole);
        }
        dismiss();
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<ProjectDTO>> loader, GenericLoader.GenericLoaderResponse<ProjectDTO> data) {
        hidePreloader();
        if (data.success()) {
            mProjectRoles.clear();
            mProjectRoles.addAll(data.getData().getRoles().getProjectRoles());
            checkDefaultProjectRole();
            mAdapter.setSelected(mProjectRoles.indexOf(mSelected));
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), data.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
        // Cleared on both success and failure, so a later showProjectRoles call may try the load
        // again.
        mLoading = false;
    }

    private void checkDefaultProjectRole() {
        ProjectRoleDTO projectRole = new ProjectRoleDTO();
        projectRole.setId("-1");
        projectRole.setName(getString(R.string.default_project_role));
        // The contains check keeps repeated calls from adding the default entry twice, as far as
        // ProjectRoleDTO equality matches it.
        if (!mProjectRoles.contains(projectRole))
            mProjectRoles.add(0, projectRole);
        if (mSelected == null) {
            mSelected = projectRole;
        }
    }

    @Override
    public ProjectDTO loadInBackground(int loaderId, Bundle args) throws Exception {
        // Fetches the issue's project from the service.
        ProjectDTO project = JiraFactory.getJiraServices().manageProjects().getProject(mIssue.getProject());
        // After copying the fetched project's properties, the method returns the issue's own
        // project object, so onLoadFinished reads the roles from mIssue's project and they stay on
        // the issue for the next time the dialog opens.
        NullAwareBeanUtils.getInstance().copyProperties(mIssue.getProject(), project);
        return mIssue.getProject();
    }
}
