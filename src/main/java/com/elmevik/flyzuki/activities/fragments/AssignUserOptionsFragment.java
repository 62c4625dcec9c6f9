/*
 * Hosts a UserListFragment as a child and wraps it in its own action bar, letting the user pick an
 * assignee for an issue. The child reports the choice to this fragment, which pops itself off the
 * back stack and forwards the issue and user to its own listener. The custom bar is installed on
 * resume and the previous one restored on pause.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.UserListFragment.OnAssigneeChangeListener;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.UserDTO;

public class AssignUserOptionsFragment extends ZukiBaseFragment implements OnAssigneeChangeListener {

	private ActionBar mActionBar;
	private View mActionBarView;
	private View mPrevActionBarView;
	private UserListFragment mUserListFragment;
	private OnAssigneeChangeListener mListener;

	public AssignUserOptionsFragment() {
		super();
	}
	
	public static AssignUserOptionsFragment newInstance(IssueDTO issue, OnAssigneeChangeListener listener) {
		AssignUserOptionsFragment f = new AssignUserOptionsFragment();
		Bundle args = new Bundle();
		f.setArguments(args);
		// The child is created with this fragment as its listener, so every pick routes through
		// onAssigneeChanged here.
		f.mUserListFragment = UserListFragment.newInstance(issue, f);
		f.mListener = listener;
		
		return f;
	}
	
	@Override
    public void onAttach(Activity activity) {
		// The host activity becomes the listener only when newInstance gave none.
		if (mListener == null && activity instanceof OnAssigneeChangeListener) {
			mListener = (OnAssigneeChangeListener) activity;
		}
		
	    super.onAttach(activity);
	}
	
	public UserListFragment getUserListFragment() {
		return mUserListFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_list_dialog, container, false);
		
		// Adds the child, tagged with UserListFragment's class name; a fragment the framework
		// recreates takes back the child its child manager restored instead.
		if (mUserListFragment == null) {
			mUserListFragment = (UserListFragment) getChildFragmentManager().findFragmentByTag(UserListFragment.class.getName());
		} else {
			getChildFragmentManager().beginTransaction().add(R.id.user_list_dialog_fragments_holder, mUserListFragment, UserListFragment.class.getName()).commit();
		}
		
		mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
		mActionBarView = inflater.inflate(R.layout.layout_user_assignment_action_bar, null, false);
		mPrevActionBarView = mActionBar.getCustomView();
		// Copies the current bar view's layout params so the replacement fills the same space; a
		// custom view must already be set on the action bar.
		mActionBarView.setLayoutParams(new LayoutParams(mPrevActionBarView.getLayoutParams()));

		return v;
	}
	
	@Override
	public void onAssigneeChanged(IssueDTO issue, UserDTO userDTO) {
		getFragmentManager().popBackStack();
		// The listener is called without a null check, so newInstance or an implementing activity
		// must have supplied one.
		mListener.onAssigneeChanged(issue, userDTO);
	}

	@Override
	public void onResume() {
		mActionBar.setCustomView(mActionBarView);
		mActionBarView.findViewById(R.id.action_back).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});
		super.onResume();
	}
	
	@Override
	public void onPause() {
		// Restores the previous bar so the host screen gets its own bar back when this fragment
		// leaves.
		mActionBar.setCustomView(mPrevActionBarView);
		super.onPause();
	}
	
}
