/*
 * Shows a dialog that lists the issue types of one issue and applies the one the user picks. The
 * list comes from newInstance when given; otherwise a loader fetches the issue's edit metadata and
 * takes the types from it. For an issue with an id, a pick is sent to the server by an
 * AsyncLoaderTask, and onPostExecute then logs a changelog item, sets the type and calls the
 * listener. For an issue without an id, the type is set locally and the listener is called at
 * once. mIssueTypes is the one list shared by the adapter, the loader result and the selection,
 * and mLoading keeps loads from overlapping.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueContainer;
import com.elmevik.flyzuki.adapters.IssueTypesAdapter;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.BasicFieldDTO;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueTypeDTO;
import com.elmevik.flyzuki.entities.IssueUpdatedFieldsDTO;
import com.elmevik.flyzuki.entities.wrappers.EditMetadataWrapper;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IssueTypesDialogFragment extends ZukiBaseDialogFragment implements
        LoaderTask<Void>,
        GenericLoader.LoaderCallbacksFinishedListener<List<IssueTypeDTO>>,
        GenericLoader.DataLoader<List<IssueTypeDTO>> {

    /**
     * Hash of the class's string form plus a fixed suffix, so every instance uses the same id and
     * restartLoader replaces the earlier loader for this dialog.
     */
    private static final int LOADER_ID = (IssueTypesDialogFragment.class
            + ":LOADER_ID").hashCode();

    /**
     * Key in the params map that carries the picked type from onIssueTypeClick through onExecute
     * to onPostExecute.
     */
    public static final String ISSUE_TYPE_KEY =  "ISSUE_TYPE";
    /**
     * Argument key for the JSON copy of the preloaded types, which survives recreation when the
     * fields do not.
     */
    private static final String ISSUE_TYPES_KEY = "ISSUE_TYPES";

    /**
     * Not stored in the arguments; after recreation onCreate takes it from the host activity.
     */
    private IssueDTO mIssue;
    private OnIssueTypeChangeListener mListener;
    private ListView mListView;
    private ProgressBar mLoader;
    private IssueTypesAdapter mAdapter;
    /**
     * True from startIssueTypesLoad until onLoadFinished; while set, neither a new load nor
     * showIssueTypes does anything.
     */
    private boolean mLoading;
    /**
     * The adapter is built on this same list, so it is always cleared and refilled in place, never
     * replaced.
     */
    private List<IssueTypeDTO> mIssueTypes = new ArrayList<>();

    public static IssueTypesDialogFragment newInstance(IssueDTO issue,
                                                       List<IssueTypeDTO> issueTypes,
                                                       OnIssueTypeChangeListener listener) {
        IssueTypesDialogFragment f = new IssueTypesDialogFragment();
        Bundle args = new Bundle();
        // After recreation onCreate takes the issue from the host activity, the types come back
        // from the arguments and onAttach takes the listener fragment back as the target.
        f.setArguments(args);
        f.mIssue = issue;
        f.mListener = listener;
        if (listener instanceof Fragment) {
            f.setTargetFragment((Fragment) listener, 0);
        }
        // With null types no argument is written, so the list stays empty and showIssueTypes
        // starts a load.
        if (issueTypes != null) {
            f.mIssueTypes.clear();
            f.mIssueTypes.addAll(issueTypes);
            args.putString(ISSUE_TYPES_KEY, JsonableImpl.allToJSON(issueTypes));
        }
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener passed to newInstance wins. Otherwise the target fragment or, without one,
        // the activity must implement OnIssueTypeChangeListener, or this cast throws.
        if (mListener == null) {
            mListener = (OnIssueTypeChangeListener) (getTargetFragment() != null ? getTargetFragment() : activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mIssue is null only when the framework rebuilt the fragment without newInstance, so the
        // saved types are read only then; otherwise mIssueTypes is already filled.
        if (mIssue == null) {
            // The host activity must implement IssueContainer, or this cast throws.
            mIssue = ((IssueContainer) getActivity()).getIssue();
            if (getArguments().containsKey(ISSUE_TYPES_KEY)) {
                mIssueTypes.addAll(JsonableImpl.loadAllFromJSON(getArguments().getString(ISSUE_TYPES_KEY), new TypeReference<List<IssueTypeDTO>>(){}));
            }
        }
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_components_dialog,
                container, false);
        // A transparent background, so only the inflated layout shows and the window frame
        // does not.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);

        // The adapter wraps mIssueTypes directly, so later refills only need notifyDataSetChanged.
        mAdapter = new IssueTypesAdapter(getActivity(), mIssueTypes);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view,
                    int position, long id) {
                onIssueTypeClick((IssueTypeDTO) adapter
                        .getItemAtPosition(position));
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dismiss the dialog by touching outside of it
                dismiss();
                return true;
            }
        });
        // Either shows the types already held or starts the loader, which shows a progress bar
        // until onLoadFinished.
        showIssueTypes();
    }

    /**
     * The callbacks object gets this fragment as the data loader and as the listener for the
     * finished result.
     */
    private void startIssueTypesLoad() {
        if (!mLoading) {
            mLoading = true;
            showPreloader();
            getLoaderManager().restartLoader(
                    LOADER_ID,
                    null,
                    new GenericLoader.GenericLoaderCallbacksImpl<List<IssueTypeDTO>>(
                            this, null, this));
        }
    }

    /**
     * showPreloader and hidePreloader toggle the progress bar and the list together, so exactly
     * one of them is visible.
     */
    private void showPreloader() {
        mLoader.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    /**
     * Does nothing during a load. indexOf uses IssueTypeDTO equality, so if the current type is
     * not in the list, setSelected receives -1.
     */
    public void showIssueTypes() {
        if (!mLoading) {
            if (mIssueTypes == null || mIssueTypes.isEmpty()) {
                startIssueTypesLoad();
            } else {
                hidePreloader();
                mAdapter.setSelected(mIssueTypes.indexOf(mIssue.getIssueType()));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The list is disabled first so a second tap cannot start a second update. An issue without an
     * id has nothing on the server to update; for example, a new issue gets the type, the listener
     * call and the dismiss in one step.
     */
    public void onIssueTypeClick(IssueTypeDTO issueType) {
        Map<String, Object> params = new HashMap<>();
        params.put(ISSUE_TYPE_KEY, issueType);
        mListView.setEnabled(false);
        if (mIssue.getId() != null) {
            showPreloader();
            // The same params map comes back to onPostExecute, which reads the picked type from
            // it.
            new AsyncLoaderTask<>().setParamsMap(params).execute(this);
        } else {
            mIssue.setIssueType(issueType);
            mListener.onIssueTypeChanged(mIssue, issueType);
            dismiss();
        }
    }

    @Override
    public void onPostExecute(
            GenericLoader.GenericLoaderResponse<Void> result,
            Map<String, Object> params) {
        // The dialog is dismissed whether or not the update succeeded. On failure the listener is
        // not called, the issue keeps its old type and the error message is shown.
        dismiss();
        if (result.success()) {
            IssueTypeDTO issueType = (IssueTypeDTO) params
                    .get(ISSUE_TYPE_KEY);
            // Must run before setIssueType, because the changelog item reads the old type from
            // mIssue.
            createChangelogEvent(issueType);
            mIssue.setIssueType(issueType);
            mListener.onIssueTypeChanged(mIssue, issueType);
        } else {
            Toast.makeText(getActivity(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds an item that records the change from the issue's current type to the given one, by id
     * and by name, and appends it to the issue's changelog.
     */
    private void createChangelogEvent(IssueTypeDTO issueType) {
        ChangelogHistoryItemDTO item = new ChangelogHistoryItemDTO();
        item.setField(ChangelogHistoryItemDTO.ChangelogEvents.ISSUE_TYPE.eventName());
        item.setFieldType(ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());
        item.setFrom(mIssue.getIssueType().getId());
        item.setTo(issueType.getId());
        item.setFromString(mIssue.getIssueType().getName());
        item.setToString(issueType.getName());
        mIssue.createChangelogEvent(item);
    }


    /**
     * Sends a field map that holds only "issuetype" with the picked type's id, so no other field
     * of the issue is written. Any exception is left for the task to report.
     */
    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        IssueUpdatedFieldsDTO fields = new IssueUpdatedFieldsDTO();
        fields.getFields().put("issuetype",
                new BasicFieldDTO(((IssueTypeDTO) params.get(ISSUE_TYPE_KEY)).getId()));
        JiraFactory.getJiraServices().manageIssue().updateIssue(mIssue, fields);
        return null;
    }

    /**
     * True only while the host activity exists and is not finishing.
     */
    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        return getActivity() != null && !getActivity().isFinishing();
    }

    /**
     * The progress bar is hidden even on failure, so an error leaves an empty list under the
     * toast. mLoading is cleared last, so a later showIssueTypes can retry the load.
     */
    @Override
    public void onLoadFinished(
            Loader<GenericLoader.GenericLoaderResponse<List<IssueTypeDTO>>> loader,
            GenericLoader.GenericLoaderResponse<List<IssueTypeDTO>> data) {
        hidePreloader();
        if (data.success()) {
            mIssueTypes.clear();
            mIssueTypes.addAll(data.getData());
            mAdapter.setSelected(mIssueTypes.indexOf(mIssue.getIssueType()));
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), data.getError().getMessage(),
                    Toast.LENGTH_LONG).show();
        }
        mLoading = false;
    }

    /**
     * Needs the issue's key. It stores the fetched edit metadata on the issue as a side effect and
     * returns the issue-type list from it.
     */
    @Override
    public List<IssueTypeDTO> loadInBackground(int loaderId, Bundle extras)
            throws Exception {
        EditMetadataWrapper editMeta = JiraFactory.getJiraServices().manageIssue()
                .editMeta(mIssue.getKey());
        mIssue.setEditMeta(editMeta);
        return editMeta.getFields().getIssueTypeField().getIssueTypes();
    }

    /**
     * Called once per applied change, with the issue already carrying the new type.
     */
    public interface OnIssueTypeChangeListener {
        void onIssueTypeChanged(IssueDTO issue, IssueTypeDTO issueType);
    }

}
