/*
 * Collects the core data of a new issue: issue type, priority, assignee and summary. When the
 * chosen project's create metadata is missing, a loader fetches it. On success the form is filled;
 * on failure the error is reported and the back stack is popped. Issue type, priority and assignee
 * are picked in dialogs or in an embedded user list. These report back through the listener
 * callbacks, each of which writes into the shared issue and refreshes its row. The continue action
 * is enabled only while the summary has text, and the summary is copied into the issue on confirm.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import org.apache.commons.lang.StringUtils;

public class CreateIssuePrimaryDataFragment extends CreateIssueStepFragment implements
        IssueTypesDialogFragment.OnIssueTypeChangeListener,
        PrioritiesDialogFragment.OnPriorityChangeListener, UserListFragment.OnAssigneeChangeListener,
        Resources.ResourceCallback, GenericLoader.LoaderCallbacksFinishedListener<Boolean>,
        GenericLoader.DataLoader<Boolean> {

    private TextView mIssueTypeTV;
    private ImageView mIssueTypeIconIV;
    private TextView mPriorityTV;
    private ImageView mPriorityIconIV;
    private TextView mAssigneeTV;
    private ImageView mAssigneeIconIV;
    private TextView mSummaryTV;
    private View mLoaderView;
    /**
     * Created on first use and reused on later assignee selections, so the list is not rebuilt
     * each time.
     */
    private UserListFragment mUserListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_issue_primary_data, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mIssueTypeIconIV = (ImageView) view.findViewById(R.id.issue_type_icon);
        mIssueTypeTV = (TextView) view.findViewById(R.id.issue_type);
        mPriorityIconIV = (ImageView) view.findViewById(R.id.priority_icon);
        mPriorityTV = (TextView) view.findViewById(R.id.priority);
        mAssigneeIconIV = (ImageView) view.findViewById(R.id.assignee_icon);
        mAssigneeTV = (TextView) view.findViewById(R.id.assignee);
        mSummaryTV = (TextView) view.findViewById(R.id.summary);
        mLoaderView = view.findViewById(R.id.loader);

        mSummaryTV.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-checks the continue action after every edit, so its state follows the
                // summary's text.
                validateNextStep();
            }
        });

        //setting click listeners
        view.findViewById(R.id.priority_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrioritiesDialog();
            }
        });

        view.findViewById(R.id.issue_type_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showIssueTypesDialog();
            }
        });

        view.findViewById(R.id.assignee_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAssigneeDialog();
            }
        });

        //this method sets up the data in the UI and gets needed data from API if required
        setUpData();
    }

    /**
     * Returns false when the project has no issue types or when the first one carries no fields;
     * only the first type is checked.
     */
    private boolean areValidIssueTypes() {
        //the project metadata must be the project specific create metadata. We assume
        //it is the right metadata object if the first issue type has non-null fields
        return (getIssue().getProject().getIssueTypes() != null
                && !getIssue().getProject().getIssueTypes().isEmpty()
                && getIssue().getProject().getIssueTypes().get(0).getFields() != null);
    }

    private void setUpData() {
        if (!areValidIssueTypes()) {
            //the metadata is not loaded yet, so we need to request it
            showLoader();
            // Loader id 0 is restarted rather than initialised, so a new fetch runs even if an
            // earlier result exists; onLoadFinished then calls this method again.
            getLoaderManager().restartLoader(0, null,
                    new GenericLoader.GenericLoaderCallbacksImpl<Boolean>(this, null, this));
        } else {
            //data is already loaded
            hideLoader();
            // An issue type that doesn't belong to the current project is replaced with the
            // project's first type.
            if (!getIssue().getProject().getIssueTypes().contains(getIssue().getIssueType())) {
                IssueTypeDTO defaultIssueType = getIssue().getProject().getIssueTypes().get(0);
                getIssue().setIssueType(defaultIssueType);
            }
            // Called even when the type is unchanged, so the type row is drawn and the priority is
            // checked against it.
            onIssueTypeChanged(getIssue(), getIssue().getIssueType());

            if (getIssue().getAssignee() == null) {
                // With no assignee set, the logged-in user from the cache becomes the default;
                // onAssigneeChanged below still handles a null result.
                UserDTO defaultAssignee = ZukiApp.getApplication().getCacheManager().getLoggedInUser();
                getIssue().setAssignee(defaultAssignee);
            }
            onAssigneeChanged(getIssue(), getIssue().getAssignee());
        }
    }

    private void validateNextStep() {
        // With no action bar the button state is left as it is; onResume calls this method again.
        if (getActionBar() != null) {
            View v = getActionBar().getCustomView().findViewById(R.id.action_continue);
            // isNotEmpty treats whitespace as text, so a summary of a single space enables
            // continue, and only an empty field disables it.
            if (StringUtils.isNotEmpty(mSummaryTV.getText().toString())) {
                v.setEnabled(true);
            } else {
                v.setEnabled(false);
            }
        }
    }

    public void showPrioritiesDialog() {
        // Any dialog found under the class-name tag is removed in the same transaction, the
        // transaction goes on the back stack, and show commits it.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(PrioritiesDialogFragment.class.getName());

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        // The choices are the priorities of the issue's current issue type, so the issue type must
        // already be set.
        PrioritiesDialogFragment.newInstance(getIssue(), getIssue().getIssueType().getPriorities(), this)
                .show(ft, PrioritiesDialogFragment.class.getName());
    }

    public void showIssueTypesDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(IssueTypesDialogFragment.class.getName());

        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        IssueTypesDialogFragment.newInstance(getIssue(),
                getIssue().getProject().getIssueTypes(), this).show(ft, IssueTypesDialogFragment.class.getName());
    }

    public void showAssigneeDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment fragment = getFragmentManager().findFragmentByTag(UserListFragment.class.getName());
        // The fragment is added only when the manager holds none under that tag; otherwise the
        // existing one is just shown again.
        if (mUserListFragment == null) {
            mUserListFragment = UserListFragment.newInstance(getIssue(), this);
        }
        if (fragment == null) {
            ft.add(R.id.fragments_holder, mUserListFragment, UserListFragment.class.getName());
        }
        // Hides this step and shows the user list in one back-stack entry, so Back restores this
        // step.
        ft.hide(this);
        ft.show(mUserListFragment);
        ft.addToBackStack(null);
        ft.commit();

        // The continue action is hidden while the list is shown; onHiddenChanged makes it visible
        // again when this fragment reappears.
        getActionBar().getCustomView().findViewById(R.id.action_continue).setVisibility(View.GONE);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only showing restores the button; hiding leaves it alone because showAssigneeDialog has
        // already hidden it.
        if (!hidden) {
            getActionBar().getCustomView().findViewById(R.id.action_continue).setVisibility(View.VISIBLE);
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The back action is bound again on every resume and closes the whole activity from this
        // step.
        getActionBar().getCustomView().findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        validateNextStep();
        KeyboardUtils.show(getActivity());
    }

    @Override
    public Fragment getNextStep() {
        return new CreateIssueSecondaryDataFragment();
    }

    @Override
    public boolean onConfirmClick(View v) {
        // The summary is read from the field only here, at confirm time; edits do not update the
        // issue before that.
        getIssue().setSummary(mSummaryTV.getText().toString());
        return true;
    }

    @Override
    public void onIssueTypeChanged(IssueDTO issue, IssueTypeDTO issueType) {
        mIssueTypeTV.setText(issueType.getName());
        Integer iconResource = IssueIconsManager.getIssueTypeIconResource(issueType);
        // Types without a known icon hide the icon view instead of keeping the previous type's
        // icon.
        if (iconResource != null) {
            mIssueTypeIconIV.setVisibility(View.VISIBLE);
            mIssueTypeIconIV.setBackgroundResource(iconResource);
        } else {
            mIssueTypeIconIV.setVisibility(View.GONE);
        }

        //verify that contains the priority and set the first as default if needed
        if (!issueType.getPriorities().contains(getIssue().getPriority())) {
            PriorityDTO defaultPriority = issueType.getPriorities().get(0);
            getIssue().setPriority(defaultPriority);
        }
        //make sure that the icon and priority name are updated
        onPriorityChanged(getIssue(), getIssue().getPriority());
    }

    @Override
    public void onPriorityChanged(IssueDTO issue, PriorityDTO priority) {
        mPriorityTV.setText(priority.getName());
        Integer iconResource = IssueIconsManager.getIssuePriorityIconResource(priority);
        // A priority without a known icon hides the icon view.
        if (iconResource != null) {
            mPriorityIconIV.setVisibility(View.VISIBLE);
            mPriorityIconIV.setBackgroundResource(iconResource);
        } else {
            mPriorityIconIV.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAssigneeChanged(IssueDTO issue, UserDTO assignee) {
        if (assignee != null) {
            mAssigneeTV.setText(assignee.getDisplayName());
            // Shows whatever loadAsync returns right away; when the image arrives later,
            // onLoadedResource sets it.
            Drawable userImage = Resources.getInstance().loadAsync(this, assignee.getAvatarUrls().getBig());
            mAssigneeIconIV.setImageDrawable(userImage);
        } else {
            mAssigneeTV.setText(R.string.unassigned);
            mAssigneeIconIV.setImageResource(R.drawable.img_user_zero_state);
        }
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // The URL is compared with the current assignee's avatar, so an image that arrives after
        // the assignee has changed is dropped.
        if (url.equals(getIssue().getAssignee().getAvatarUrls().getBig())) {
            mAssigneeIconIV.setImageDrawable(resource);
        }
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Accepts every loaded image; filtering by URL happens in onLoadedResource.
        return true;
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<Boolean>> loader,
            GenericLoader.GenericLoaderResponse<Boolean> result) {
        // Proceeds only when the call succeeded and returned true; a false result is treated like
        // a failure.
        if (result.success() && result.getData()) {
            //success and should update the data
            setUpData();
        } else {
            // Uses the loader's error when there is one, otherwise a generic exception; a non-Zuki
            // one shows the project-data message.
            ErrorHandler.handleException(result.getError() != null ? result.getError() : new Exception(
                    getString(R.string.err_msg_could_not_get_project_data)), getActivity(),
                    getString(R.string.err_msg_could_not_get_project_data));
            // The fragment manager is null once the fragment is detached; in that case only the
            // error is shown. The pop is posted: no transaction may run inside onLoadFinished.
            final FragmentManager fragmentManager = getFragmentManager();
            if (fragmentManager != null) {
                mLoaderView.post(new Runnable() {
                    @Override
                    public void run() {
                        fragmentManager.popBackStack();
                    }
                });
            }
        }
    }

    @Override
    public Boolean loadInBackground(int loaderId, Bundle args) throws Exception {
        // Runs on the loader's background thread; the Boolean it returns decides the branch in
        // onLoadFinished.
        return JiraFactory.getJiraServices().manageIssue().projectCreateMeta(getIssue().getProject());
    }

    private void showLoader() {
        mLoaderView.setVisibility(View.VISIBLE);
    }

    private void hideLoader() {
        mLoaderView.setVisibility(View.GONE);
    }

}
