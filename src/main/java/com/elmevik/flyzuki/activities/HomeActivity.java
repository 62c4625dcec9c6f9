/*
 * Main screen with a drawer menu and three tabs for own issues, the activity feed and all issues,
 * opening on the feed. New issues are created in CreateIssueActivity started for a result, and a
 * reported creation refreshes every issue list tab. Transition, assignee, comment and attachment
 * callbacks refresh only the tabs that hold the changed issue. An in-app notification refreshes
 * the feed and, while another tab is shown, swaps the feed icon for a "new" one, which switching
 * to the feed puts back. Logout clears the session and replaces this screen with the login screen.
 */
package com.elmevik.flyzuki.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.View;
import android.widget.TabHost;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.fragments.ActivityStreamFragment;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.AddCommentFragment;
import com.elmevik.flyzuki.activities.fragments.AllIssuesFragment;
import com.elmevik.flyzuki.activities.fragments.LateralMenuFragment;
import com.elmevik.flyzuki.activities.fragments.MyIssuesFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.activities.fragments.ZukiIssuesBaseFragment;
import com.elmevik.flyzuki.activities.notifications.IssueNotificationDTO;
import com.elmevik.flyzuki.adapters.MenuAdapter;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.ui.TabsAdapter;

import java.util.List;

public class HomeActivity
    extends ZukiDrawerFragmentTabActivity
    implements TransitionsDialogFragment.OnTransitionChangeListener, UserListFragment.OnAssigneeChangeListener,
               AddCommentFragment.OnIssueCommentedListener, LateralMenuFragment.OnLateralMenuClickListener,
               AddAttachmentsDialogFragment.OnAttachmentsAddedListener
{
	/**
	 * Tags the CreateIssueActivity launch so onActivityResult can tell its result apart.
	 */
	private static final int CREATE_ISSUE_REQUEST_CODE = 5;

	/**
	 * Tabs are added in order my issues (0), feed (1), all issues (2); changing that order
	 * requires changing this index.
	 */
	private static final int FEED_TAB_INDEX = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setCustomView(R.layout.layout_home_action_bar);
		actionBar.setDisplayShowCustomEnabled(true);

		FragmentManager fragmentManager = getSupportFragmentManager();
		// The lateral menu lives in the drawer container, separate from the tab pages.
		fragmentManager.beginTransaction().replace(R.id.left_drawer, new LateralMenuFragment()).commit();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// With three tabs, a limit of 3 keeps every tab's page alive whichever tab is current.
		getViewPager().setOffscreenPageLimit(3);
		getTabsAdapter().addTab(createTabSpec(MyIssuesFragment.class.getName(),
			R.drawable.dw_ic_navbar_my_issues), MyIssuesFragment.class, null);
		getTabsAdapter().addTab(createTabSpec(ActivityStreamFragment.class.getName(),
			R.drawable.dw_ic_navbar_feed), ActivityStreamFragment.class, null);
		getTabsAdapter().addTab(createTabSpec(AllIssuesFragment.class.getName(),
			R.drawable.dw_ic_navbar_all_issues), AllIssuesFragment.class, null);

		// Tabs are tagged with their fragment class name, so this selects the feed tab.
		getTabHost().setCurrentTabByTag(ActivityStreamFragment.class.getName());

		findViewById(R.id.create_issue_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onCreateIssueClick(v);
			}
		});

		getTabsAdapter().setOnCurrentTabClickListener(new TabsAdapter.OnCurrentTabClickListener()
		{
			@Override
			public void onCurrentTabClicked()
			{
				// Getting currentFragment
				Fragment fragment = getTabsAdapter().getFragmentsByPosition().get(getTabHost().getCurrentTab());
				if (fragment instanceof ZukiIssuesBaseFragment) {
					ZukiIssuesBaseFragment issuesFragment = (ZukiIssuesBaseFragment) fragment;
					issuesFragment.goToTop();
				}
			}
		});

		getTabsAdapter().setOnTabChangeListener(new TabHost.OnTabChangeListener()
		{
			@Override
			public void onTabChanged(String tabId) {
				// Restores the normal feed icon that onInAppNotificationReceived may have
				// replaced.
				if (getTabHost().getCurrentTab() == FEED_TAB_INDEX) {
					getFeedTabView().setBackgroundResource(R.drawable.dw_ic_navbar_feed);
				}
			}
		});
	}

	public void onCreateIssueClick(View v)
	{
		Intent createIntent = new Intent(this, CreateIssueActivity.class);
		startActivityForResult(createIntent, CREATE_ISSUE_REQUEST_CODE);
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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Both checks are needed: a cancelled creation or another request code leaves the tabs
		// untouched.
		if (resultCode == RESULT_OK && requestCode == CREATE_ISSUE_REQUEST_CODE) {
			boolean wasCreated = data.getBooleanExtra(CreateIssueActivity.WAS_ISSUE_CREATED_KEY, false);
			if (wasCreated) {
				SparseArray<Fragment> fragments = getTabsAdapter().getFragmentsByPosition();
				// A new issue cannot be matched with hasIssue, so every issue list tab is
				// refreshed.
				for (int index = 0; index < fragments.size(); index++) {
					Fragment fragment = fragments.valueAt(index);
					if (fragment instanceof ZukiIssuesBaseFragment) {
						ZukiIssuesBaseFragment issuesFragment = (ZukiIssuesBaseFragment) fragment;
						issuesFragment.refresh();
					}
				}
			}
		}

		// Called after the local handling so the base class still sees every result.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void onIssueChanged(IssueDTO issue)
	{
		SparseArray<Fragment> fragments = getTabsAdapter().getFragmentsByPosition();
		for (int index = 0; index < fragments.size(); index++) {
			Fragment fragment = fragments.valueAt(index);
			if (fragment instanceof ZukiIssuesBaseFragment) {
				ZukiIssuesBaseFragment issuesFragment = (ZukiIssuesBaseFragment) fragment;
				if (issuesFragment.hasIssue(issue)) {
					issuesFragment.refresh();
				}
			}
		}
	}

	@Override
	public void onLogoutClick(MenuAdapter.MenuItem menuItem, View view)
	{
		// Logout runs first, and finish removes this screen so back from the login screen does not
		// return here.
		ZukiApp.getApplication().logout();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}

	@Override
	public void onInAppNotificationReceived(IssueNotificationDTO notification) {
		super.onInAppNotificationReceived(notification);
		// The "new" icon is shown only when the user is not already looking at the feed.
		if (getTabHost().getCurrentTab() != FEED_TAB_INDEX) {
			getFeedTabView().setBackgroundResource(R.drawable.ic_navbar_feed_new);
		}

		// The cast requires the fragment at the feed position to exist and be a
		// ZukiIssuesBaseFragment.
		ZukiIssuesBaseFragment issuesFragment = (ZukiIssuesBaseFragment) getTabsAdapter().
				getFragmentsByPosition().get(FEED_TAB_INDEX);

		issuesFragment.refresh();
	}

	private View getFeedTabView()
	{
		return getTabHost().getTabWidget().getChildTabViewAt(FEED_TAB_INDEX);
	}
}
