/*
 * Shows a frameless dialog listing the workflow transitions available to an issue and applies the
 * one the user picks. Transitions cached on the issue are shown as they are; otherwise a loader
 * fetches them from the Jira service into the same list. Either way, an entry for the current
 * status is placed first. A click stores the transition in mTransitionCreator. If the transition
 * has fields, TransitionFieldsFragment collects them and calls back onTransitionFieldsCompleted.
 * Otherwise the transition is posted at once through AsyncLoaderTask, which runs onExecute in the
 * background and then onPostExecute to update the issue and notify the listener.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.IssueContainer;
import com.elmevik.flyzuki.adapters.TransitionsAdapter;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.ChangelogHistoryItemDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.creators.TransitionCreator;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.ui.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransitionsDialogFragment extends ZukiBaseDialogFragment implements LoaderTask<Void>, GenericLoader.LoaderCallbacksFinishedListener<List<TransitionDTO>>,
        GenericLoader.DataLoader<List<TransitionDTO>>, TransitionFieldsFragment.OnTransitionFieldsCompletedListener {

    /**
     * Called only after a successful transition, when the issue already carries the new status and
     * a changelog entry for the change.
     */
    public interface OnTransitionChangeListener {
        public void onTransitionChanged(IssueDTO issue, TransitionDTO transition);
    }

    // Fields
    private ListView mListView;
    private TransitionsAdapter mAdapter;
    /**
     * Comes from newInstance, or from the host activity in onAttach when none was given.
     */
    private OnTransitionChangeListener mListener;
    private IssueDTO mIssue;
    private ProgressBar mLoader;
    /**
     * True while the transitions loader runs, so that showTransitions and startTransitionsLoad do
     * not start a second load; onLoadFinished and setUpTransitions clear it.
     */
    private boolean mLoading;
    /**
     * After onViewCreated this is the same list object the issue holds, so transitions loaded here
     * stay cached on the issue for the next time the dialog opens.
     */
    private List<TransitionDTO> mTransitions = new ArrayList<>();
    /**
     * Holds the chosen transition from the click until the request is posted; the same instance is
     * passed to the fields fragment.
     */
    private TransitionCreator mTransitionCreator = new TransitionCreator();

    /**
     * When false, createTransition only disables the list and does not swap it for the progress
     * bar while the request runs.
     */
    private boolean mShowSenderPreloader = true;

    // Final fields
    private final static int LOADER_ID = (String.valueOf(TransitionsDialogFragment.class) + ":LOADER_ID").hashCode();
    public static final String TRANSITION_KEY = "TRANSITION";

    /**
     * The issue and listener are set directly on fields; after recreation onCreate takes the issue
     * from a host activity that holds one, and onAttach the listener.
     */
    public static TransitionsDialogFragment newInstance(IssueDTO issue, OnTransitionChangeListener listener) {
        TransitionsDialogFragment f = new TransitionsDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        f.mIssue = issue;
        f.mListener = listener;
        return f;
    }

    public void setShowSenderPreloader(boolean showSenderPreloader) {
        this.mShowSenderPreloader = showSenderPreloader;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Falls back to the host activity only when no listener was given; the cast throws if the
        // activity does not implement OnTransitionChangeListener.
        if (mListener == null) {
            mListener = (OnTransitionChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mIssue == null && getActivity() instanceof IssueContainer) {
            mIssue = ((IssueContainer) getActivity()).getIssue();
        }
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_components_dialog, container, false);
        // Sets background to transparent
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mLoader = (ProgressBar) view.findViewById(R.id.loader);
        // An issue with no cached transitions is given this fragment's list to be filled by the
        // load; otherwise the issue's list is reused and the adapter shows it.
        if (mIssue.getTransitions() == null) {
            mIssue.setTransitions(mTransitions);
        } else {
            mTransitions = mIssue.getTransitions();
        }
        mAdapter = new TransitionsAdapter(getActivity(), mTransitions);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
                onTransitionClick((TransitionDTO) adapter.getItemAtPosition(position));
            }
        });
        // Touches that reach the root view dismiss the dialog, and returning true consumes them.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });
        showTransitions();
    }

    private void startTransitionsLoad() {
        if (!mLoading) {
            mLoading = true;
            showPreloader();
            // restartLoader replaces any earlier loader with this id; the callbacks route the
            // background work to loadInBackground and the result to onLoadFinished.
            getLoaderManager().restartLoader(LOADER_ID, null, new GenericLoader.GenericLoaderCallbacksImpl<List<TransitionDTO>>(this, null, this));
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

    /**
     * Does nothing while a load is running; a non-empty cached list is shown directly, and an
     * empty one triggers a load.
     */
    public void showTransitions() {
        if (!mLoading) {
            if (mTransitions != null && !mTransitions.isEmpty()) {
                setUpTransitions();
            } else {
                startTransitionsLoad();
            }
        }
    }

    /**
     * Fired when a Transition item is clicked
     */
    public void onTransitionClick(final TransitionDTO transition) {
        mTransitionCreator.setTransition(transition);
        // Transitions that need fields go through the fields fragment first; the others are posted
        // straight away.
        if (!transition.getFields().isEmpty()) {
            showTransitionsFieldsFragment();
        } else {
            createTransition();
        }
    }

    public void showTransitionsFieldsFragment() {
        FragmentTransaction ft = getFragmentManager()
                .beginTransaction();

        // Reuses a fields fragment already added under this tag instead of adding a second one.
        Fragment fragment = getFragmentManager().findFragmentByTag(TransitionFieldsFragment.class.getName());
        if (fragment == null) {
            fragment = TransitionFieldsFragment.newInstance(mTransitionCreator, mIssue, this);
            ft.add(R.id.fragments_holder, fragment, TransitionFieldsFragment.class.getName());
        }

        ft.hide(this);
        // Hides the dialog window right away, before the commit runs; afterwards onHiddenChanged
        // keeps the window in step with the fragment.
        getDialog().hide();
        ft.show(fragment);
        ft.addToBackStack(null);

        ft.commit();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding or showing the fragment does not change its Dialog window, so the window follows
        // here; when the back stack pops the fields fragment, this fragment is shown and its
        // dialog reappears.
        setDialogVisibility(!hidden);
        super.onHiddenChanged(hidden);
    }

    private void setDialogVisibility(boolean show) {
        // There is no Dialog before it is created or after it is torn down, so nothing is changed
        // then.
        if (getDialog() != null) {
            if (show)
                getDialog().show();
            else
                getDialog().hide();
        }
    }

    private void createTransition() {
        Map<String, Object> params = new HashMap<>();
        // The params map carries the creator to onExecute on the background thread and back to
        // onPostExecute.
        params.put(TRANSITION_KEY, mTransitionCreator);

        // Disabling the list keeps a second click from posting another transition while the first
        // is in flight.
        mListView.setEnabled(false);
        if (mShowSenderPreloader)
            showPreloader();

        new AsyncLoaderTask<Void>().setParamsMap(params)
                .execute(this);
    }

    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<Void> result, Map<String, Object> params) {
        // The dialog closes whether or not the request succeeded; a failure shows its error
        // message.
        dismiss();

        if (result.success()) {
            TransitionDTO transition = ((TransitionCreator) params.get(TRANSITION_KEY)).getTransition();
            // This must run before setStatus, because the changelog entry reads the old status
            // from mIssue.
            createChangelogEvent(transition);
            mIssue.setStatus(transition.getStatus());
            mListener.onTransitionChanged(mIssue, transition);
        } else {
            Toast.makeText(getActivity(), result.getError().getMessage(), Toast.LENGTH_LONG).show();
        }

        // The analytics event records both successful and failed transitions.
        AnalyticsUtils.registerJiraAction("workflow_transition", result.success());
    }

    private void createChangelogEvent(TransitionDTO transition) {
        ChangelogHistoryItemDTO item = new ChangelogHistoryItemDTO();
        item.setField(ChangelogHistoryItemDTO.ChangelogEvents.STATUS.eventName());
        item.setFieldType(ChangelogHistoryItemDTO.FieldTypes.JIRA.fieldName());
        item.setFrom(mIssue.getStatus().getId());
        item.setTo(transition.getStatus().getId());
        item.setFromString(mIssue.getStatus().getName());
        item.setToString(transition.getStatus().getName());
        mIssue.createChangelogEvent(item);
    }

    @Override
    public Void onExecute(Map<String, Object> params) throws Exception {
        TransitionCreator transitionCreator = (TransitionCreator) params.get(TRANSITION_KEY);
        // Runs on the AsyncLoaderTask's background thread; only the success flag of the response
        // matters to onPostExecute.
        JiraFactory.getJiraServices().manageIssue().transitionTo(mIssue, transitionCreator);
        return null;
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        // Reports whether the host activity still exists and is not finishing.
        return getActivity() != null && !getActivity().isFinishing();
    }

    private void setUpTransitions() {
        hidePreloader();
        // The entry for the current status has id "-1" and takes the issue's status name, so the
        // current status heads the list and is selected at index 0.
        TransitionDTO transition = new TransitionDTO();
        transition.setId("-1");
        transition.setName(mIssue.getStatus().getName());
        transition.setStatus(mIssue.getStatus());
        // The contains check keeps a reopened dialog's cached list from gaining a second
        // current-status entry, as far as TransitionDTO equality matches it.
        if (!mTransitions.contains(transition))
            mTransitions.add(0, transition);
        mAdapter.setSelected(0);
        mAdapter.notifyDataSetChanged();
        mLoading = false;
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<List<TransitionDTO>>> loader, GenericLoader.GenericLoaderResponse<List<TransitionDTO>> data) {
        hidePreloader();
        if (data.success()) {
            // The list is cleared and refilled rather than replaced, so the adapter and mIssue
            // keep sharing the same list.
            mTransitions.clear();
            mTransitions.addAll(data.getData());
            setUpTransitions();
        } else {
            // On failure the error message is shown in a toast and the list keeps its earlier
            // contents.
            Toast.makeText(getActivity(), data.getError().getMessage(), Toast.LENGTH_LONG).show();
        }
        mLoading = false;
    }

    @Override
    public List<TransitionDTO> loadInBackground(int loaderId, Bundle args) throws Exception {
        return JiraFactory.getJiraServices().manageIssue().getIssueTransitions(mIssue);
    }

    @Override
    public void onTransitionFieldsCompleted(TransitionCreator transitionCreator) {
        // The argument is the object handed to the fields fragment, or, after recreation, the
        // fields fragment's copy of it; createTransition posts it.
        mTransitionCreator = transitionCreator;
        createTransition();
    }

}
