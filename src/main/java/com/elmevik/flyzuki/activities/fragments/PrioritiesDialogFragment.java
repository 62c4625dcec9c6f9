/*
 * Shows a dialog for picking an issue's priority. The list comes either from newInstance or, when
 * empty, from a loader that fetches the issue's edit metadata and keeps it on the issue. A click
 * on an issue with an id sends the new priority to the server through AsyncLoaderTask: onExecute
 * does the update and onPostExecute records a changelog entry, sets the priority and tells the
 * listener. An issue without an id only gets the priority set locally before the listener is told.
 * The mLoading flag keeps a second load from starting while one is running.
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
import com.elmevik.flyzuki.adapters.PrioritiesAdapter;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.BasicFieldDTO;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.IssueUpdatedFieldsDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;
import com.elmevik.flyzuki.entities.wrappers.EditMetadataWrapper;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrioritiesDialogFragment extends ZukiBaseDialogFragment implements LoaderTask<Void>,
        GenericLoader.LoaderCallbacksFinishedListener<List<PriorityDTO>>, GenericLoader.DataLoader<List<PriorityDTO>> {

    public static final String PRIORITY_KEY = "PRIORITY";
    private static final String PRIORITIES_KEY = "PRIORITIES";

    /**
     * A fixed id built from the hash of the class name plus a suffix, so every instance of this
     * class uses the same loader id with restartLoader.
     */
    private static final int LOADER_ID = (String.valueOf(PrioritiesDialogFragment.class) + ":"
            + "LOADER_ID").hashCode();

    private ProgressBar mLoader;
    private ListView mListView;
    private IssueDTO mIssue;
    /**
     * Handed to the adapter in onViewCreated and later refilled in place; each refill is followed
     * by notifyDataSetChanged so the rows follow the list.
     */
    private List<PriorityDTO> mPriorities = new ArrayList<>();
    private PrioritiesAdapter mAdapter;
    /**
     * Set in startPrioritiesLoad and cleared at the end of onLoadFinished; while it is true
     * neither showPriorities nor startPrioritiesLoad does anything.
     */
    private boolean mLoading;
    private OnPriorityChangeListener mListener;

    public static PrioritiesDialogFragment newInstance(IssueDTO issue,
                                                       List<PriorityDTO> priorities, OnPriorityChangeListener listener) {
        PrioritiesDialogFragment fragment = new PrioritiesDialogFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        // After recreation onCreate takes the issue from the host activity, the list comes back
        // from the arguments and onAttach takes the listener fragment back as the target.
        fragment.mIssue = issue;
        fragment.mListener = listener;
        if (listener instanceof Fragment) {
            fragment.setTargetFragment((Fragment) listener, 0);
        }

        // With null priorities the list stays empty and no JSON is stored, so showPriorities
        // starts a load, also after recreation when onCreate finds no key.
        if (priorities != null) {
            fragment.mPriorities.clear();
            fragment.mPriorities.addAll(priorities);
            args.putString(PRIORITIES_KEY, JsonableImpl.allToJSON(priorities));
        }
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Set only when newInstance did not give one, which is the case after the system recreates
        // the fragment.
        if (mListener == null) {
            // Throws ClassCastException if the target fragment or, without one, the host activity
            // does not implement the interface.
            mListener = (OnPriorityChangeListener) (getTargetFragment() != null ? getTargetFragment() : activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null issue means the fragment was recreated; the host activity must then implement
        // IssueContainer or the cast throws.
        if (mIssue == null) {
            mIssue = ((IssueContainer) getActivity()).getIssue();
            if (getArguments().containsKey(PRIORITIES_KEY)) {
                mPriorities.addAll(JsonableImpl.loadAllFromJSON(getArguments().getString(PRIORITIES_KEY), new TypeReference<List<PriorityDTO>>(){}));
            }
        }
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_issue_components_dialog, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);

        mAdapter = new PrioritiesAdapter(getActivity(), mPriorities);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onPriorityClick((PriorityDTO) adapterView.getItemAtPosition(i));
            }
        });

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();

                return true;
            }

        });

        showPriorities();
    }

    private void startPrioritiesLoad() {

        if (!mLoading) {
            mLoading = true;
            showPreloader();
            // restartLoader drops any earlier loader with this id and starts anew; this fragment
            // acts as both the data loader, through loadInBackground, and the finished listener,
            // through onLoadFinished.
            getLoaderManager().restartLoader(LOADER_ID, null,
                    new GenericLoader.GenericLoaderCallbacksImpl<List<PriorityDTO>>(this, null, this));
        }
    }

    private void showPreloader() {
        mLoader.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void showPriorities() {

        if (!mLoading) {
            // An empty list means nothing was passed in, so the priorities are fetched; otherwise
            // the known list is shown at once.
            if (mPriorities == null || mPriorities.isEmpty()) {
                startPrioritiesLoad();
            } else {
                hidePreloader();
                // indexOf compares with equals, so the result is -1 when the issue has no priority
                // or its priority is not in the list.
                mAdapter.setSelected(mPriorities.indexOf(mIssue.getPriority()));
                mAdapter.notifyDataSetChanged();
            }
        }
    }

    public void onPriorityClick(final PriorityDTO priority) {

        Map<String, Object> params = new HashMap<>();
        params.put(PRIORITY_KEY, priority);

        // Disabled so a second click cannot start another update while the first runs; the dialog
        // is dismissed afterwards either way.
        mListView.setEnabled(false);

        // Only an issue with an id exists on the server and can be updated there; one without an
        // id is changed locally only.
        if (mIssue.getId() != null) {
            showPreloader();
            // The same params map reaches onExecute and then onPostExecute, which is how the
            // chosen priority gets from the click to the result handling.
            new AsyncLoaderTask<Void>().setParamsMap(params).execute(this);
        } else {
            mIssue.setPriority(priority);
            mListener.onPriorityChanged(mIssue, priority);
            dismiss();
        }
    }

    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<Void> result,
                              Map<String, Object> params) {

        // Dismissed on both success and failure; a failed update shows its error message.
        dismiss();

        if (result.success()) {
            PriorityDTO priority = (PriorityDTO) params.get(PRIORITY_KEY);
            // The changelog entry is built before setPriority because createChangelogEvent reads
            // the current priority as the old value; in the other order old and new would be the
            // same.
            createChangelogEvent(priority);
            mIssue.setPriority(priority);
            mListener.onPriorityChanged(mIssue, priority);
        } else {
            Toast.makeText(getActivity(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void createChangelogEvent(PriorityDTO priority) {
        ChangelogHistoryItemDTO item = new ChangelogHistoryItemDTO();
        item.setField(ChangelogHistoryItemDTO.ChangelogEvents.PRIORITY.eventName());
        item.setFieldType(ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());

        // An issue that had no priority before gives a change from nothing.
        PriorityDTO from = mIssue.getPriority();
        item.setFrom(from != null ? from.getId() : null);
        item.setTo(priority.getId());
        item.setFromString(from != null ? from.getName() : null);
        item.setToString(priority.getName());
        mIssue.createChangelogEvent(item);
    }

    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        IssueUpdatedFieldsDTO updatedFields = new IssueUpdatedFieldsDTO();
        // The update body holds only the priority field, set to the chosen priority's id.
        updatedFields.getFields().put("priority",
                new BasicFieldDTO(((PriorityDTO) params.get(PRIORITY_KEY)).getId()));

        JiraFactory.getJiraServices().manageIssue().updateIssue(mIssue, updatedFields);

        return null;
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        // The result is wanted only while the host activity exists and is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onLoadFinished(
            Loader<GenericLoader.GenericLoaderResponse<List<PriorityDTO>>> loader,
            GenericLoader.GenericLoaderResponse<List<PriorityDTO>> data) {

        // The progress bar is hidden on success and on failure alike.
        hidePreloader();

        if (data.success()) {
            mPriorities.clear();
            mPriorities.addAll(data.getData());

            mAdapter.setSelected(mPriorities.indexOf(mIssue.getPriority()));
            mAdapter.notifyDataSetChanged();
        } else {
            Toast.makeText(getActivity(), data.getError().getMessage(), Toast.LENGTH_LONG).show();
        }

        // Cleared after either outcome, so a later showPriorities call can try again if the list
        // is still empty.
        mLoading = false;
    }

    @Override
    public List<PriorityDTO> loadInBackground(int id, Bundle args) throws Exception {
        // Fetches the edit metadata for the issue key, stores it on the issue as a side effect and
        // returns the allowed values of its priority field.
        EditMetadataWrapper editMeta = JiraFactory.getJiraServices().manageIssue()
                .editMeta(mIssue.getKey());

        mIssue.setEditMeta(editMeta);
        return editMeta.getFields().getPriorityField().getPriorities();
    }

    public interface OnPriorityChangeListener {
        void onPriorityChanged(IssueDTO issue, PriorityDTO priority);
    }

}
