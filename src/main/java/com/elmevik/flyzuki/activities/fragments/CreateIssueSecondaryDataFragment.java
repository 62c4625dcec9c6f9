/*
 * Final step of issue creation: it collects the description, custom field values and attachments,
 * then submits the issue in the background and closes the activity on success. onViewCreated
 * restores saved attachments, prefills the description from the activity's issue, and builds the
 * attachments pager and the custom fields manager. onResume swaps the action bar's continue button
 * for finish and rewires back and finish, and onPause reverses the visibility. Pressing finish
 * copies the description and required field values into the issue, shows the loader and starts an
 * AsyncLoaderTask. Its onExecute creates the issue and then uploads attachments, and its
 * onPostExecute sets the activity result and finishes. The same mAttachments list object is handed
 * to the pager adapter and to the add-attachments dialog.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.AttachmentsPagerAdapter;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.customfields.CustomFieldsManager;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CreateIssueSecondaryDataFragment extends CreateIssueStepFragment implements LoaderTask<IssueDTO>, AddAttachmentsDialogFragment.OnAttachmentsAddedListener, AttachmentsPagerAdapter.AttachmentsPagerAdapterStateListener {

    /**
     * Uploaded only after the issue itself has been created; filled from saved state only when it
     * is still empty at view creation.
     */
    private List<AttachmentDTO> mAttachments = new ArrayList<AttachmentDTO>();
    private CustomFieldsManager mCustomFieldsManager;
    private View mLoader;
    private EditText mDescription;
    private ViewPager mAttachmentsWrapper;
    private AttachmentsPagerAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_create_issue_secondary_data, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Runs before the pager adapter is built, so any restored attachments are already in the
        // list the adapter receives.
        checkAttachmentsFromInstanceState(savedInstanceState);
        mLoader = view.findViewById(R.id.loader);

        mDescription = (EditText) view.findViewById(R.id.description);
        // Prefilled from the activity's issue; the typed text is written back into that issue only
        // in onConfirmClick.
        mDescription.setText(getIssue().getDescription());
        mDescription.requestFocus();

        mAttachmentsWrapper = (ViewPager) view.findViewById(R.id.attachments_wrapper);
        // The pager starts from mAttachments and reports back through onAdapterEmpty and
        // onAdapterChanged, since this fragment is passed as its state listener.
        mAdapter = new AttachmentsPagerAdapter(getActivity(), mAttachmentsWrapper, mAttachments, this);

        view.findViewById(R.id.add_attachments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAddAttachmentsDialog();
            }
        });

        // Built from the issue type's field definitions and the issue's current field values; its
        // required values are merged back into the issue on confirm.
        mCustomFieldsManager = new CustomFieldsManager(this, getIssue().getIssueType().getFields().attributes(), getIssue().getFields().attributes());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set after super.onResume, so it replaces the default back listener the base class
        // installs; with a null name and no flags, popBackStack pops only the top entry.
        getActionBar().getCustomView().findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFragmentManager().popBackStack(null, 0);
            }
        });
        // Finish calls onConfirmClick directly rather than executeConfirmation, so no step change
        // is attempted; getNextStep is null here anyway.
        getActionBar().getCustomView().findViewById(R.id.action_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirmClick(v);
            }
        });
        // Continue is hidden and finish shown only while this step is resumed; onPause restores
        // the other state.
        getActionBar().getCustomView().findViewById(R.id.action_continue).setVisibility(View.GONE);
        getActionBar().getCustomView().findViewById(R.id.action_finish).setVisibility(View.VISIBLE);

        checkAddAttachmentsDialog();
        KeyboardUtils.show(getActivity());
    }

    /**
     * Looks up the dialog by its class-name tag, the same tag showAddAttachmentsDialog uses; it
     * does nothing if no such dialog is held by the fragment manager, as after recreation with the
     * dialog closed.
     */
    private void checkAddAttachmentsDialog() {
        AddAttachmentsDialogFragment fragment = (AddAttachmentsDialogFragment) getFragmentManager().findFragmentByTag(AddAttachmentsDialogFragment.class.getName());

        if (fragment != null) {
            fragment.setListener(this);
            fragment.setIssue(getIssue());
            fragment.setAttachments(mAttachments);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Puts continue back and hides finish so the previous step shows its usual buttons when
        // the user goes back.
        getActionBar().getCustomView().findViewById(R.id.action_continue).setVisibility(View.VISIBLE);
        getActionBar().getCustomView().findViewById(R.id.action_finish).setVisibility(View.GONE);
    }

    @Override
    public Fragment getNextStep() {
        return null;
    }

    /**
     * Returns true even though submission is asynchronous; the result is handled in onPostExecute,
     * not by the caller.
     */
    @Override
    public boolean onConfirmClick(View v) {
        getIssue().setDescription(mDescription.getText().toString());
        // Runs after the description is set and before the task starts, so onExecute sends the
        // complete issue.
        retrieveRequiredFieldsValues();
        // Disables finish and back while the task runs, so the issue cannot be submitted twice or
        // left mid-request.
        showLoader();
        new AsyncLoaderTask<IssueDTO>().execute(this);

        return true;
    }

    public void showLoader() {
        mLoader.setVisibility(View.VISIBLE);

        getActionBar().getCustomView().findViewById(R.id.action_finish).setEnabled(false);
        getActionBar().getCustomView().findViewById(R.id.action_back).setEnabled(false);
    }

    public void hideLoader() {
        mLoader.setVisibility(View.GONE);

        getActionBar().getCustomView().findViewById(R.id.action_finish).setEnabled(true);
        getActionBar().getCustomView().findViewById(R.id.action_back).setEnabled(true);
    }

    private void retrieveRequiredFieldsValues() {
        // putAll overwrites any field key already in the issue with the manager's value and keeps
        // the others.
        getIssue().getFields().attributes().putAll(mCustomFieldsManager.retrieveRequiredFieldsValues());
    }

    /**
     * Removes any existing dialog with the same tag in the same transaction before showing a new
     * one, and puts it on the back stack so back dismisses it.
     */
    public void showAddAttachmentsDialog ()
    {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(AddAttachmentsDialogFragment.class.getName());

        if (prev != null) {
            ft.remove(prev);
        }

        ft.addToBackStack(null);

        AddAttachmentsDialogFragment newFragment = AddAttachmentsDialogFragment.newInstance(getIssue(), null, mAttachments);
        newFragment.show(ft, AddAttachmentsDialogFragment.class.getName());
    }

    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<IssueDTO> result, Map<String, Object> params) {
        if (result.success() ) {
            Intent data = new Intent();
            data.putExtra("wasIssueCreated", true);
            if (getActivity().getParent() == null) {
                getActivity().setResult(Activity.RESULT_OK, data);
            } else {
                getActivity().getParent().setResult(Activity.RESULT_OK, data);
            }
            getActivity().finish();
        }

        hideLoader();
    }

    @Override
    public IssueDTO onExecute(Map<String, Object> params) throws Exception {
        // Attachments are uploaded against the issue returned by the server, so if createIssue
        // throws, no upload is tried.
        IssueDTO issue = JiraFactory.getJiraServices().manageIssue().createIssue(getIssue());

        if (!mAttachments.isEmpty()) {
            JiraFactory.getJiraServices().manageIssue().createAttachments(issue, mAttachments);
        }

        return issue;
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        return true;
    }

    @Override
    public void onAttachmentsAdded(IssueDTO issue, List<AttachmentDTO> attachments) {
        if (!mAttachments.isEmpty()) {
            mAttachmentsWrapper.setVisibility(View.VISIBLE);
        } else {
            mAttachmentsWrapper.setVisibility(View.GONE);
        }

        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAdapterEmpty() {
        mAttachmentsWrapper.setVisibility(View.GONE);
    }

    @Override
    public void onAdapterChanged() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The key is the class name plus ":attachments", the same key
        // checkAttachmentsFromInstanceState reads.
        outState.putString(getClass().getName() + ":attachments", JsonableImpl.allToJSON(mAttachments));
        super.onSaveInstanceState(outState);
    }

    /* Restores the attachments picked through AddAttachmentsDialogFragment when this fragment is recreated,
     * e.g. after the activity was killed in the background. onSaveInstanceState() stores them as a JSON string. */
    private void checkAttachmentsFromInstanceState(Bundle savedInstanceState) {
        // check in case if the fragment was recreated
        if (mAttachments.isEmpty() && savedInstanceState != null && savedInstanceState.containsKey(this.getClass().getName() + ":attachments"))
        {
            // unpack the stored attachments list, by converting the json string which represents the objects
            // from this fragment stored in the instance state to a list of attachment DTOs
            mAttachments.addAll(JsonableImpl.loadAllFromJSON(savedInstanceState.getString(this.getClass().getName() + ":attachments"), new TypeReference<List<AttachmentDTO>>(){}));
        }
    }
}
