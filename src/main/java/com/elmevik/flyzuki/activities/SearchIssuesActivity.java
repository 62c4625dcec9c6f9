/*
 * Hosts a SearchIssuesFragment under a custom action bar that has a back button and a search
 * field. Each edit of the field destroys the fragment's loader and hands the fragment the new
 * text. Transition, assignee, comment and attachment callbacks all trigger a refresh of the
 * fragment. The refresh happens only when the fragment holds the changed issue.
 */
package com.elmevik.flyzuki.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.AddCommentFragment;
import com.elmevik.flyzuki.activities.fragments.SearchIssuesFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;

import java.util.List;

public class SearchIssuesActivity extends ZukiBaseActivity implements TransitionsDialogFragment.OnTransitionChangeListener,
        UserListFragment.OnAssigneeChangeListener,
        AddCommentFragment.OnIssueCommentedListener,
        AddAttachmentsDialogFragment.OnAttachmentsAddedListener {

    public static final String FILTER_KEY = "filter";
    private SearchIssuesFragment mSearchIssuesFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_issues);

        // ActionBar setup
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.layout_search_issues_action_bar);
        actionBar.setDisplayShowCustomEnabled(true);

        // The back button in the custom bar runs the same path as the system back key.
        actionBar.getCustomView().findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // replace drops any fragment restored into the holder after recreation, so
        // mSearchIssuesFragment refers to the one added here.
        mSearchIssuesFragment = new SearchIssuesFragment();
        ft.replace(R.id.fragments_holder, mSearchIssuesFragment, SearchIssuesFragment.class.getName());
        ft.commit();

        ((EditText) findViewById(R.id.search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The previous search's loader is destroyed before the new text is set, so results
                // for old text cannot arrive after it.
                getSupportLoaderManager().destroyLoader(mSearchIssuesFragment.LOADER_ID);
                mSearchIssuesFragment.setSearch(s.toString());
            }
        });
    }

    @Override
    public void onTransitionChanged(IssueDTO issue, TransitionDTO transition) {
        onIssueChanged(issue);
    }

    @Override
    public void onAssigneeChanged(IssueDTO issue, UserDTO userDTO) {
        onIssueChanged(issue);
    }

    @Override
    public void onIssueCommented(IssueDTO issue, CommentDTO comment) {
        onIssueChanged(issue);
    }

    @Override
    public void onAttachmentsAdded(IssueDTO issue, List<AttachmentDTO> attachments) {
        onIssueChanged(issue);
    }

    private void onIssueChanged(IssueDTO issue) {
        // The null check covers callbacks that arrive before onPostCreate has created the
        // fragment. Issues the fragment does not hold cause no refresh.
        if (mSearchIssuesFragment != null && mSearchIssuesFragment.hasIssue(issue)) {
            mSearchIssuesFragment.refresh();
        }
    }
}
