/*
 * Shows the issues matching one filter in a FilteredIssuesFragment, with the filter's name and a
 * back button in a custom action bar. The filter is read from the app's temporary objects under
 * FILTER_KEY, so a caller has to store it there before starting this activity. Transition,
 * assignee, comment and attachment callbacks all lead to one method that refreshes the list only
 * when it contains the changed issue.
 */
package com.elmevik.flyzuki.activities;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.AddCommentFragment;
import com.elmevik.flyzuki.activities.fragments.FilteredIssuesFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.JiraFilterDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;

import java.util.List;

public class FilteredIssuesActivity
	extends ZukiBaseActivity
	implements TransitionsDialogFragment.OnTransitionChangeListener, UserListFragment.OnAssigneeChangeListener,
			   AddCommentFragment.OnIssueCommentedListener, AddAttachmentsDialogFragment.OnAttachmentsAddedListener
{
	public final static String FILTER_KEY = "filter";

	private FilteredIssuesFragment mFilteredIssuesFragment;

	private JiraFilterDTO mFilter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_filtered_issues);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.layout_filtered_issues_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);

		// mFilter is only set here, so it is null on each creation; the setText call below needs
		// this lookup to return a filter.
		if (mFilter == null)
			mFilter = (JiraFilterDTO) ZukiApp.getApplication().getTempObject(FILTER_KEY);

		actionBar.getCustomView().findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The action bar's back button follows the same path as the system back key.
				FilteredIssuesActivity.this.onBackPressed();
			}
		});

		((TextView) actionBar.getCustomView().findViewById(R.id.filter_name)).setText(mFilter.getName());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// replace, rather than add, swaps any fragment restored after recreation for a fresh one
		// built from the current filter.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		mFilteredIssuesFragment = FilteredIssuesFragment.newInstance(mFilter);
		ft.replace(R.id.fragments_holder, mFilteredIssuesFragment, FilteredIssuesFragment.class.getName());
		ft.commit();
	}

	@Override
	public void onTransitionChanged(IssueDTO issue, TransitionDTO transition)
	{
		onIssueChanged(issue);
	}

	@Override
	public void onAssigneeChanged(IssueDTO issue, UserDTO userDTO)
	{
		onIssueChanged(issue);
	}

	@Override
	public void onIssueCommented(IssueDTO issue, CommentDTO comment)
	{
		onIssueChanged(issue);
	}

	@Override
	public void onAttachmentsAdded(IssueDTO issue, List<AttachmentDTO> attachments)
	{
		onIssueChanged(issue);
	}

	private void onIssueChanged(IssueDTO issue)
	{
		// The null check covers callbacks arriving before onPostCreate has created the fragment.
		if(mFilteredIssuesFragment != null && mFilteredIssuesFragment.hasIssue(issue)){
			mFilteredIssuesFragment.refresh();
		}
	}
}
