/*
 * List-based counterpart of the step fragment base, giving list screens the same action bar wiring
 * and step navigation. onResume takes the support action bar from the host CreateIssueActivity,
 * shows continue and binds it to executeConfirmation. That method advances only when the
 * subclass's onConfirmClick returns true, and goToNextStep swaps the next step into the fragments
 * holder on the back stack. Issue and metadata calls go straight to the host activity.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.view.View;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.CreateIssueActivity;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.wrappers.CreateMetadataWrapper;

public abstract class CreateIssueStepListFragment extends ZukiBaseListFragment implements CreateIssueStep {

    private CreateIssueActivity mCreateIssueActivity;

    private ActionBar mActionBar;

    private View.OnClickListener mDefaultOnBackClickListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Back closes the activity when no step is on the back stack and otherwise returns to the
        // previous step.
        mDefaultOnBackClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        };
        // Requires the host to be a CreateIssueActivity; the cast throws otherwise.
        mCreateIssueActivity = (CreateIssueActivity) getActivity();
        setHasOptionsMenu(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Refreshed on each resume so the action bar and issue come from the current host.
        mCreateIssueActivity = (CreateIssueActivity) getActivity();
        mActionBar = mCreateIssueActivity.getSupportActionBar();
        mActionBar.show();

        mActionBar.getCustomView().findViewById(R.id.action_continue).setVisibility(View.VISIBLE);
        mActionBar.getCustomView().findViewById(R.id.action_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                executeConfirmation();
            }
        });
        mActionBar.getCustomView().findViewById(R.id.action_back).setOnClickListener(mDefaultOnBackClickListener);

        // Called after the wiring, so subclasses that call super first can override the listeners
        // set here.
        super.onResume();
    }

    @Override
    public void executeConfirmation() {

        if (onConfirmClick(null)) {
            goToNextStep();
        }
    }

    @Override
    public void goToNextStep() {
        Fragment next = getNextStep();

        // No transaction happens when the subclass has no next step or this fragment is not
        // visible.
        if (next == null || !isVisible()) {
            return;
        }

        FragmentTransaction fc = getFragmentManager().beginTransaction();
        fc.replace(R.id.fragments_holder, next);
        fc.addToBackStack(null);

        fc.commit();
    }

    @Override
    public boolean addToBackStack() {
        return true;
    }

    @Override
    public ActionBar getActionBar() {
        return mActionBar;
    }

    @Override
    public CreateIssueActivity getCreateIssueActivity() {
        return mCreateIssueActivity;
    }

    @Override
    public IssueDTO getIssue() {
        return mCreateIssueActivity.getIssue();
    }

    @Override
    public CreateMetadataWrapper getCreateIssueMetadata() {
        return mCreateIssueActivity.getCreateIssueMetadata();
    }
}
