/*
 * Drives the visibility control for a comment. The constructor finds the label, icon and button in
 * the given view, shows the default role text, and dims the icon. If the issue's project already
 * has roles, the button is enabled when that list is non-empty. Otherwise a loader fetches the
 * project in the background, merges it into the issue's project, and enables the button once it
 * finishes. A click opens VisibilityDialogFragment, which reports back through
 * onVisibilityChanged; that method updates the comment's visibility, the label and the icon.
 */
package com.elmevik.flyzuki.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.VisibilityDialogFragment;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.entities.VisibilityDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;
import com.nineoldandroids.view.ViewHelper;

/**
 * <p/>
 * This class manages the functionality of adding visibility to comments.
 */
public class CommentVisibilityManager implements GenericLoader.DataLoader<ProjectDTO>, GenericLoader.LoaderCallbacksFinishedListener<ProjectDTO>, VisibilityDialogFragment.OnVisibilityChanged {

    /**
     * The ID is derived from the class name's string hash, so it is the same for every instance.
     * restartLoader with this ID replaces any earlier load from this class in the same activity.
     */
    private static final int LOADER_ID = (CommentVisibilityManager.class + ":LOADER_ID").hashCode();


    //UI References
    private View mVisibilityButton;
    private TextView mVisibilityLabelET;
    private ImageView mVisibilityIV;

    //Loaded information
    private ProjectRoleDTO mSelectedProjectRole;
    private IssueDTO mIssue;
    private CommentDTO mComment;

    //Android references
    private View mView;
    private FragmentActivity mActivity;

    /**
     * The view must contain the visibility_label, visibility_icon and visibility IDs. Setup runs
     * inside the constructor, so all four fields are assigned before setUpVisibility uses them.
     */
    public CommentVisibilityManager(FragmentActivity activity, View v, IssueDTO issue, CommentDTO comment) {
        mView = v;
        mActivity = activity;
        mIssue = issue;
        mComment = comment;
        setUpVisibility();
    }

    /**
     * Uses fragment.getView(), so this constructor needs the fragment's view to exist already.
     */
    public CommentVisibilityManager(Fragment fragment, IssueDTO issue, CommentDTO comment) {
        this(fragment.getActivity(), fragment.getView(), issue, comment);
    }

    /**
     * Set up the elements related to Visibility.
     */
    private void setUpVisibility() {
        mVisibilityLabelET = (TextView) mView.findViewById(R.id.visibility_label);
        mVisibilityLabelET.setText(getString(R.string.viewable_by_role, getString(R.string.default_project_role)));
        mVisibilityIV = (ImageView) mView.findViewById(R.id.visibility_icon);
        mVisibilityButton = mView.findViewById(R.id.visibility);
        // Half alpha marks the control as inactive until roles are known; setUpVisibilityButton
        // raises it to full alpha.
        com.nineoldandroids.view.ViewHelper.setAlpha(mVisibilityIV, .5f);
        loadVisibility();
    }

    private void loadVisibility() {
        // Null roles start a load. A loaded but empty role list leaves the icon dimmed and the
        // button without a click listener.
        if (mIssue.getProject().getRoles() != null) {
            if (!mIssue.getProject().getRoles().getProjectRoles().isEmpty())
                setUpVisibilityButton();
        } else {
            // This object serves both as the background data loader and as the finish listener.
            mActivity.getSupportLoaderManager().restartLoader(LOADER_ID, null, new GenericLoader.GenericLoaderCallbacksImpl<>(this, null, this));
        }
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<ProjectDTO>> loader, GenericLoader.GenericLoaderResponse<ProjectDTO> result) {
        // Roles are read from mIssue's project, which loadInBackground filled in place, not from
        // the result object.
        if (result.success() && !mIssue.getProject().getRoles().getProjectRoles().isEmpty())
            setUpVisibilityButton();
    }

    private void setUpVisibilityButton() {
        ViewHelper.setAlpha(mVisibilityIV, 1f);
        //Lets setup an on click listener to the visibility button
        mVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVisibilityDialog();
            }
        });

    }

    private void showVisibilityDialog() {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        Fragment prev = mActivity.getSupportFragmentManager().findFragmentByTag(VisibilityDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Adding the transaction to the back stack lets Back undo it and close the dialog.
        ft.addToBackStack(null);

        // Create and show the dialog.
        VisibilityDialogFragment
                .newInstance(mIssue, this, mSelectedProjectRole)
                .show(ft, VisibilityDialogFragment.class.getName());
    }

    @Override
    public ProjectDTO loadInBackground(int flag, Bundle args) throws Exception {
        // The fetched project is merged into the issue's own project object, so every holder of
        // mIssue sees the roles. The returned value is that same object.
        ProjectDTO project = JiraFactory.getJiraServices().manageProjects().getProject(mIssue.getProject());
        NullAwareBeanUtils.getInstance().copyProperties(mIssue.getProject(), project);
        return mIssue.getProject();
    }


    @Override
    public void onVisibilityChanged(IssueDTO issue, ProjectRoleDTO projectRole) {
        mSelectedProjectRole = projectRole;
        // A role ID of "-1" means no restriction: the visibility is cleared, the unlocked icon is
        // shown, and the "viewable by" text is used. Any other role restricts the comment to that
        // role's name. The chosen role is kept so the next dialog opens with it selected.
        if ("-1".equals(projectRole.getId())) {
            mComment.setVisibility(null);
            mVisibilityLabelET.setText(getString(R.string.viewable_by_role, projectRole.getName()));
            mVisibilityIV.setBackgroundResource(R.drawable.ic_issue_unlocked);
        } else {
            mComment.setVisibility(new VisibilityDTO(VisibilityDTO.Types.ROLE, projectRole.getName()));
            mVisibilityLabelET.setText(getString(R.string.restricted_to_role, projectRole.getName()));
            mVisibilityIV.setBackgroundResource(R.drawable.ic_issue_locked);
        }

    }

    /**
     * Formats a string resource through the activity with the given arguments.
     */
    public String getString(int id, Object... args) {
        return mActivity.getString(id, args);
    }

    /**
     * Replacing the issue does not rerun loadVisibility, so the button keeps the state set for the
     * previous issue.
     */
    public void setIssue(IssueDTO issue) {
        mIssue = issue;
    }

    public void setComment(CommentDTO comment) {
        mComment = comment;
    }
}
