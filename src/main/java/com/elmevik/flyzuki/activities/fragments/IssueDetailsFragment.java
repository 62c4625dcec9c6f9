/*
 * Shows one issue's details and lets the user edit them in place. Summary and description are
 * edited inside a support action mode. On save, the edited field and its listener go into a params
 * map for AsyncLoaderTask; onExecute sends the update to the Jira service, and onPostExecute hands
 * the saved value back to that listener, which updates the label and adds a changelog item to
 * mIssue. Status, type, priority and assignee are picked through dialogs or a user list; the label
 * is updated directly and the change is reported to the host's IssueManager with this fragment as
 * trigger, and notifyIssueChanged refills the view only for changes made elsewhere.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueContainer;
import com.elmevik.flyzuki.activities.IssueDetailsActivity;
import com.elmevik.flyzuki.activities.IssueManager;
import com.elmevik.flyzuki.activities.filler.issue.IssueDetailsFiller;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.IssueUpdatedFieldsDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.metadata.IssueTypeFieldDTO;
import com.elmevik.flyzuki.entities.metadata.PriorityFieldDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;
import com.elmevik.flyzuki.ui.utils.Resources;
import com.elmevik.flyzuki.utils.IssueIconsManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueDetailsFragment extends ZukiBaseFragment
        implements IssueDetailsActivity.IssueChangeObserver, TransitionsDialogFragment.OnTransitionChangeListener,
                   IssueTypesDialogFragment.OnIssueTypeChangeListener,
                   PrioritiesDialogFragment.OnPriorityChangeListener,
                   UserListFragment.OnAssigneeChangeListener, Resources.ResourceCallback,
                   LoaderTask<Void> {

    /**
     * Params-map key for the IssueUpdatedFieldsDTO of one save; onExecute sends it and
     * onPostExecute reads the saved value back from it.
     */
    public static final String ISSUE_UPDATE_VALUES_KEY = "issueUpdateValues";

    /**
     * Params-map key for the editor listener that onPostExecute calls once the save succeeds.
     */
    public static final String ON_SUCCESS_LISTENER_KEY = "onSuccessListener";

    private FragmentActivity mActivity;

    /**
     * Issue being shown; taken from the host only while null, and replaced by notifyIssueChanged
     * when another component changes it.
     */
    private IssueDTO mIssue;

    private IssueManager mIssueManager;

    private IssueDetailsFiller mFiller;

    private ViewGroup mView;

    private ImageView mIssueTypeIconIV;

    private TextView mIssueTypeTV;

    private ImageView mPriorityIconIV;

    private TextView mPriorityTV;

    private ImageView mAssigneeIconIV;

    private TextView mAssigneeTV;

    private TextView mStatusTV;

    private TextView mDescriptionTV;

    private EditText mDescriptionEditorET;

    private TextView mSummaryTV;

    private EditText mSummaryEditorET;

    /**
     * Progress view looked up in the host activity rather than in this fragment's layout, so the
     * activity layout must contain R.id.loader.
     */
    private View mLoader;

    /**
     * Assignee list created on first use and reused, so repeated opens show the same fragment
     * instance.
     */
    private UserListFragment mUserListFragment;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_issue_details, container, false);
        mActivity = getActivity();
        // Both this cast and the IssueContainer cast below require the host activity to implement
        // those interfaces, otherwise a ClassCastException is thrown.
        mIssueManager = (IssueManager) mActivity;

        // Only fetched when unset, so an issue already replaced through notifyIssueChanged is kept
        // when the view is recreated on the same fragment instance.
        if (mIssue == null) {
            mIssue = ((IssueContainer) mActivity).getIssue();
        }

        // Finishes the activity when there is no issue to show
        checkIssueIsPresent();
        return v;
    }

    public IssueDTO getIssue() {
        return mIssue;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The filler populates every field from mIssue first; the lookups below keep the views
        // that are later changed directly by the change callbacks.
        mFiller = new IssueDetailsFiller(getActivity());

        mView = (ViewGroup) view;
        mFiller.fill(mIssue, mView);

        mLoader = mActivity.findViewById(R.id.loader);

        mIssueTypeIconIV = (ImageView) view.findViewById(R.id.issue_type_icon);
        mIssueTypeTV = (TextView) view.findViewById(R.id.issue_type);

        mPriorityIconIV = (ImageView) view.findViewById(R.id.priority_icon);
        mPriorityTV = (TextView) view.findViewById(R.id.priority);

        mAssigneeIconIV = (ImageView) view.findViewById(R.id.assignee_icon);
        mAssigneeTV = (TextView) view.findViewById(R.id.assignee);

        mStatusTV = (TextView) view.findViewById(R.id.status);

        mDescriptionTV = (TextView) view.findViewById(R.id.description);
        mDescriptionEditorET = (EditText) view.findViewById(R.id.description_editor);
        view.findViewById(R.id.action_edit_description)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Here view is the clicked edit button; it stays hidden while editing and
                    // onClosed makes it visible again.
                    view.setVisibility(View.GONE);
                    ((ActionBarActivity) getActivity()).startSupportActionMode(
                            new EditActionModeCallback(
                                    new EditActionModeCallback.OnEditActionListener() {
                                        @Override
                                        public void onSave() {
                                            // Builds a single-entry field map keyed "description";
                                            // onPostExecute relies on there being exactly one
                                            // entry, and passes this anonymous listener back
                                            // through the map so the right editor is told of
                                            // success.
                                            showPreloader();
                                            Map<String, Object> params = new HashMap<String,
                                                    Object>();

                                            IssueUpdatedFieldsDTO fields
                                                    = new IssueUpdatedFieldsDTO();
                                            fields.getFields().put("description",
                                                                   mDescriptionEditorET.getText()
                                                                                       .toString());

                                            params.put(ISSUE_UPDATE_VALUES_KEY, fields);
                                            params.put(ON_SUCCESS_LISTENER_KEY, this);

                                            // The fragment itself is the LoaderTask, so onExecute
                                            // and onPostExecute below run for this save.
                                            new AsyncLoaderTask<Void>().setParamsMap(params)
                                                                       .execute(
                                                                               IssueDetailsFragment.this);
                                        }

                                        @Override
                                        public void onShow() {
                                            // Called from onPrepareActionMode; the editor starts
                                            // from the stored description, not from the label
                                            // text.
                                            mDescriptionEditorET.setVisibility(View.VISIBLE);
                                            mDescriptionEditorET.setText(
                                                    mIssue.getDescription());
                                            mDescriptionEditorET.requestFocus();
                                            mDescriptionTV.setVisibility(View.GONE);
                                            KeyboardUtils.show(mActivity);
                                        }

                                        @Override
                                        public void onSuccessfulSave(String newValue) {
                                            // The old value is read from mIssue before
                                            // setDescription overwrites it. Example: description
                                            // "a" saved as "b" gives an item from "a" to "b", and
                                            // mIssue then holds "b".
                                            mDescriptionTV.setText(newValue);
                                            ChangelogHistoryItemDTO item
                                                    = new ChangelogHistoryItemDTO();
                                            item.setField(
                                                    ChangelogHistoryItemDTO.ChangelogEvents.DESCRIPTION.eventName());
                                            item.setFieldType(
                                                    ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());
                                            item.setFrom(mIssue.getDescription());
                                            item.setTo(newValue);
                                            item.setFromString(mIssue.getDescription());
                                            item.setToString(newValue);
                                            mIssue.setDescription(newValue);

                                            mIssue.createChangelogEvent(item);
                                        }

                                        @Override
                                        public void onClosed() {
                                            // Runs whenever the action mode ends, saved or not; on
                                            // cancel the typed text is simply hidden and mIssue is
                                            // unchanged.
                                            mDescriptionEditorET.setVisibility(View.GONE);
                                            mDescriptionTV.setVisibility(View.VISIBLE);
                                            view.setVisibility(View.VISIBLE);
                                            // Any view in the same window provides the token
                                            // needed to hide the keyboard.
                                            KeyboardUtils.hide(mActivity,
                                                               mDescriptionTV.getWindowToken());
                                        }
                                    }));
                }
            });

        mSummaryTV = (TextView) view.findViewById(R.id.summary);
        mSummaryEditorET = (EditText) view.findViewById(R.id.summary_editor);
        view.findViewById(R.id.action_edit_summary)
            .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    view.setVisibility(View.GONE);
                    ((ActionBarActivity) getActivity()).startSupportActionMode(
                            new EditActionModeCallback(
                                    new EditActionModeCallback.OnEditActionListener() {
                                        // Same flow as the description editor, with a single
                                        // "summary" entry in the field map.
                                        @Override
                                        public void onSave() {
                                            showPreloader();
                                            Map<String, Object> params = new HashMap<String,
                                                    Object>();

                                            IssueUpdatedFieldsDTO fields
                                                    = new IssueUpdatedFieldsDTO();
                                            fields.getFields().put("summary",
                                                                   mSummaryEditorET.getText()
                                                                                   .toString());

                                            params.put(ISSUE_UPDATE_VALUES_KEY, fields);
                                            params.put(ON_SUCCESS_LISTENER_KEY, this);

                                            new AsyncLoaderTask<Void>().setParamsMap(params)
                                                                       .execute(
                                                                               IssueDetailsFragment.this);
                                        }

                                        @Override
                                        public void onShow() {
                                            // The editor is reset from the stored summary each
                                            // time the action mode is prepared.
                                            mSummaryEditorET.setVisibility(View.VISIBLE);
                                            mSummaryEditorET.setText(mIssue.getSummary());
                                            mSummaryTV.setVisibility(View.GONE);
                                            KeyboardUtils.show(mActivity);
                                        }

                                        @Override
                                        public void onSuccessfulSave(String newValue) {
                                            // As with the description, from values must be read
                                            // before setSummary replaces the stored summary.
                                            mSummaryTV.setText(newValue);

                                            ChangelogHistoryItemDTO item
                                                    = new ChangelogHistoryItemDTO();
                                            item.setField(
                                                    ChangelogHistoryItemDTO.ChangelogEvents.SUMMARY.eventName());
                                            item.setFieldType(
                                                    ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());
                                            item.setFrom(mIssue.getSummary());
                                            item.setTo(newValue);
                                            item.setFromString(mIssue.getSummary());
                                            item.setToString(newValue);
                                            mIssue.setSummary(newValue);

                                            mIssue.createChangelogEvent(item);
                                        }

                                        @Override
                                        public void onClosed() {
                                            // Runs right after onSave when Save is tapped, before
                                            // the update result arrives; the label keeps its old
                                            // text until onSuccessfulSave.
                                            mSummaryEditorET.setVisibility(View.GONE);
                                            mSummaryTV.setVisibility(View.VISIBLE);
                                            mSummaryEditorET.requestFocus();
                                            view.setVisibility(View.VISIBLE);
                                            KeyboardUtils.hide(mActivity,
                                                               mDescriptionTV.getWindowToken());
                                        }
                                    }));
                }
            });

        // Hooks up the four chooser rows once the views above are in place.
        bindActions(view);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns false and finishes the host activity when there is no issue to show.
     */
    private boolean checkIssueIsPresent() {
        boolean ret = true;
        if (mIssue == null) {
            mActivity.finish();
            ret = false;
        }
        return ret;
    }

    /**
     * Each wrapper row opens the chooser for its field; the choice comes back through the matching
     * on...Changed callback below.
     */
    private void bindActions(View v) {
        v.findViewById(R.id.status_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTransitionsDialog();
            }
        });
        v.findViewById(R.id.issue_type_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showIssueTypesDialog();
            }
        });
        v.findViewById(R.id.priority_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPrioritiesDialog();
            }
        });
        v.findViewById(R.id.assignee_wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAssigneeDialog();
            }
        });
    }

    /**
     * Shown when a save starts and hidden again in onPostExecute.
     */
    private void showPreloader() {
        mLoader.setVisibility(View.VISIBLE);
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
    }

    /**
     * Any earlier transitions dialog found by its class-name tag is removed in the same
     * transaction; the new dialog is shown under that tag.
     */
    public void showTransitionsDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(TransitionsDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        // Putting the transaction on the back stack lets Back undo it; show() below commits it
        // under the class-name tag that the lookup above searches for.
        ft.addToBackStack(null);

        // This fragment is passed as the listener, so a chosen transition comes back to
        // onTransitionChanged.
        TransitionsDialogFragment.newInstance(mIssue, this).show(ft, TransitionsDialogFragment.class.getName());
    }

    /**
     * Same remove-and-show pattern as the transitions dialog; the choices come from the issue's
     * edit metadata.
     */
    public void showPrioritiesDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(PrioritiesDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        List<PriorityDTO> priorities = null;
        // Edit metadata and its fields must be present; when the priority field is absent, a null
        // list is handed to the dialog.
        PriorityFieldDTO priorityField = mIssue.getEditMeta().getFields().getPriorityField();

        if (priorityField != null) {
            priorities = priorityField.getPriorities();
        }

        PrioritiesDialogFragment.newInstance(getIssue(), priorities, this).show(ft, PrioritiesDialogFragment.class.getName());
    }

    /**
     * Same pattern as the priorities dialog, with the issue types taken from the edit metadata.
     */
    public void showIssueTypesDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(IssueTypesDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        List<IssueTypeDTO> issueTypes = null;
        IssueTypeFieldDTO issueTypeField = mIssue.getEditMeta().getFields().getIssueTypeField();

        if (issueTypeField != null) {
            issueTypes = issueTypeField.getIssueTypes();
        }

        // When the issue-type field is absent from the edit metadata, issueTypes stays null and is
        // passed as is.
        IssueTypesDialogFragment.newInstance(getIssue(), issueTypes, this).show(ft, IssueTypesDialogFragment.class.getName());

    }

    /**
     * Swaps this fragment for the assignee list inside R.id.fragments_holder instead of opening a
     * dialog; since the hide/show sits on the back stack, Back brings the details back.
     */
    public void showAssigneeDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(UserListFragment.class.getName());
        // After recreation the manager may hold a restored list; that one is shown, not a new one.
        if (mUserListFragment == null) {
            mUserListFragment = prev != null ? (UserListFragment) prev : UserListFragment.newInstance(getIssue(), this);
        }

        // The list is added only when the manager lacks it, because adding an already added
        // fragment throws an IllegalStateException.
        if (prev == null) {
            ft.add(R.id.fragments_holder, mUserListFragment, UserListFragment.class.getName());
        }

        ft.hide(this);
        ft.show(mUserListFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * A change this fragment triggered has already updated its own labels, so only changes from
     * other components replace mIssue and refill the whole view.
     */
    @Override
    public void notifyIssueChanged(String field, IssueDTO issue, Object fieldData, Object trigger) {
        if (trigger != this) {
            mIssue = issue;
            mFiller.fill(mIssue, mView);
        }
    }

    @Override
    public void onTransitionChanged(IssueDTO issue, TransitionDTO transition) {
        // Only the status label is updated here; mIssue itself is passed unchanged to the manager
        // with the transition as field data.
        mStatusTV.setText(transition.getStatus().getName());
        mIssueManager.onIssueChanged(mIssue, "transition", transition, this);
    }

    @Override
    public void onPriorityChanged(IssueDTO issue, PriorityDTO priority) {
        // The icon comes from the priority held by the issue argument, while the label text comes
        // from the priority argument; with no icon resource the icon is hidden.
        Integer resourceId = IssueIconsManager.getIssuePriorityIconResource(issue.getPriority());
        mPriorityTV.setText(priority.getName());
        if (resourceId != null) {
            mPriorityIconIV.setVisibility(View.VISIBLE);
            mPriorityIconIV.setImageResource(resourceId);
        } else {
            mPriorityIconIV.setVisibility(View.GONE);
        }

        mIssueManager.onIssueChanged(mIssue, "priority", priority, this);
    }

    @Override
    public void onIssueTypeChanged(IssueDTO issue, IssueTypeDTO issueType) {
        // Same handling as priority: icon from the issue argument's type, text from issueType, and
        // the icon hidden when there is no resource.
        Integer resourceId = IssueIconsManager.getIssueTypeIconResource(issue.getIssueType());
        mIssueTypeTV.setText(issueType.getName());
        if (resourceId != null) {
            mIssueTypeIconIV.setVisibility(View.VISIBLE);
            mIssueTypeIconIV.setImageResource(resourceId);
        } else {
            mIssueTypeIconIV.setVisibility(View.GONE);
        }

        mIssueManager.onIssueChanged(mIssue, "issueType", issueType, this);
    }

    @Override
    public void onAssigneeChanged(IssueDTO issue, UserDTO assignee) {
        // A null assignee means unassigned and shows the placeholder text and image; otherwise the
        // drawable that loadAsync returns right away is shown and may be replaced later in
        // onLoadedResource.
        if (assignee != null) {
            mAssigneeTV.setText(assignee.getDisplayName());
            Drawable userImage = Resources.getInstance()
                                          .loadAsync(this, assignee.getAvatarUrls().getBig());
            mAssigneeIconIV.setImageDrawable(userImage);
        } else {
            mAssigneeTV.setText(R.string.unassigned);
            mAssigneeIconIV.setImageResource(R.drawable.img_user_zero_state);
        }

        mIssueManager.onIssueChanged(mIssue, "assignee", assignee, this);
    }

    @Override
    public void onLoadedResource(String url, Drawable resource, Object lastCaller) {
        // Only a drawable whose URL matches the current assignee's big avatar is applied, so a
        // load finishing for a previously chosen assignee does not overwrite the icon.
        if (url.equals(getIssue().getAssignee().getAvatarUrls().getBig())) {
            mAssigneeIconIV.setImageDrawable(resource);
        }
    }

    @Override
    public boolean isAvailableToReceive(Object lastCaller) {
        // Loaded resources are always accepted, whatever the caller.
        return true;
    }

    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<Void> result, Map<String, Object> params) {
        // The loader is hidden on both success and failure; on failure the label and mIssue keep
        // their old values.
        hidePreloader();

        if (result.success()) {
            Object onSuccessListener = params.get(ON_SUCCESS_LISTENER_KEY);
            if (onSuccessListener != null
                    && onSuccessListener instanceof EditActionModeCallback.OnEditActionListener) {
                // Takes the first value of the field map, which works because each onSave puts
                // exactly one entry. Example: {"summary": "New title"} passes "New title" to
                // onSuccessfulSave.
                IssueUpdatedFieldsDTO fields
                        = (IssueUpdatedFieldsDTO) params.get(
                        ISSUE_UPDATE_VALUES_KEY);
                ((EditActionModeCallback.OnEditActionListener) onSuccessListener)
                        .onSuccessfulSave((String) fields.getFields().values()
                                                         .toArray()[0]);
            }
        }
    }

    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        // Sends the whole update DTO for mIssue; any exception is thrown out of onExecute, and no
        // view is touched here.
        JiraFactory.getJiraServices()
                   .manageIssue()
                   .updateIssue(mIssue, (IssueUpdatedFieldsDTO) params.get(
                           ISSUE_UPDATE_VALUES_KEY));
        return null;
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        // True only while the fragment is attached to an activity that is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * Adapts ActionMode.Callback to OnEditActionListener: the inline-edit menu is inflated on
     * create, onShow runs on prepare, the save item runs onSave and then ends the mode, and ending
     * the mode runs onClosed.
     */
    public static class EditActionModeCallback implements ActionMode.Callback {

        private OnEditActionListener mListener;

        public EditActionModeCallback(OnEditActionListener listener) {
            mListener = listener;
        }

        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            MenuInflater inflater = actionMode.getMenuInflater();
            inflater.inflate(R.menu.menu_edit_field_inline, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            // The framework calls this after onCreateActionMode and again whenever the mode is
            // invalidated, and each call resets the editor through onShow; returning false reports
            // that the menu was not changed.
            mListener.onShow();
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            boolean result = false;
            switch (menuItem.getItemId()) {
                case R.id.action_save:
                    // onSave must come before finish(), because finishing leads to
                    // onDestroyActionMode and onClosed, which hide the editor whose text onSave
                    // reads.
                    mListener.onSave();
                    actionMode.finish();
                    result = true;
                    break;
            }
            return result;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
            mListener.onClosed();
        }

        /**
         * On a save the calls arrive as onShow, onSave, onClosed, and later onSuccessfulSave only
         * if the update succeeds.
         */
        public interface OnEditActionListener {
            void onSave();

            void onShow();

            void onSuccessfulSave(String newValue);

            void onClosed();
        }
    }
}
