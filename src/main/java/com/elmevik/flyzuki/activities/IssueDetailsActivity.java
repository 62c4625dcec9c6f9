/*
 * Shows one issue in two swipeable tabs, details and activity, and keeps them in step as the issue
 * changes. The issue comes from one of three places: it is restored from saved state as JSON,
 * taken from the app's temp object store, or known only by a key in the intent. In the last case a
 * background loader fetches it before the tabs are built. Dialog and form fragments report
 * transitions, comments, assignee changes, attachments and work logs through the listener
 * callbacks. These funnel into onIssueChanged, which passes the change to each registered tab
 * fragment implementing IssueChangeObserver. mIssue is the shared object, and the loader refreshes
 * it in place rather than replacing it.
 */
package com.elmevik.flyzuki.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.StringRes;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.activities.fragments.AddAttachmentsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.AddCommentFragment;
import com.elmevik.flyzuki.activities.fragments.IssueActivityFragment;
import com.elmevik.flyzuki.activities.fragments.IssueDetailsFragment;
import com.elmevik.flyzuki.activities.fragments.LogHoursFragment;
import com.elmevik.flyzuki.activities.fragments.OptionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.TransitionsDialogFragment;
import com.elmevik.flyzuki.activities.fragments.UserListFragment;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.entities.AttachmentDTO;
import com.elmevik.flyzuki.entities.CommentDTO;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.WorklogDTO;
import com.elmevik.flyzuki.exceptions.ZukiBaseException;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;
import com.elmevik.flyzuki.utils.ProjectColorManager;

import java.util.List;

/**
 * Displays an issue details and activity in {@link Fragment}
 */
public class IssueDetailsActivity extends ZukiFragmentTabActivity
        implements IssueManager, TransitionsDialogFragment.OnTransitionChangeListener,
        UserListFragment.OnAssigneeChangeListener,
        AddCommentFragment.OnIssueCommentedListener,
        AddAttachmentsDialogFragment.OnAttachmentsAddedListener,
        LogHoursFragment.OnIssueWorkLoggedListener,
        GenericLoader.DataLoader<IssueDTO>, GenericLoader.LoaderCallbacksFinishedListener<IssueDTO> {

    /**
     * Set once the tabs are built. It stops initDetails from running twice, and it tells
     * onLoadFinished and onSaveInstanceState whether mIssue is a full issue or still just a key.
     */
    private boolean mInitialized;

    public static final String ISSUE_KEY = "issue";
    public static final String ISSUE_UPDATED_KEY = "issueUpdated";
    public static final String DETAILS_TAB_TAG = "details";
    public static final String ACTIVITY_TAB_TAG = "activity";
    public static final String DEFAULT_TAB_KEY = "default_tab";
    public static final String ISSUE_DATA_KEY = "issueUpdated";
    public static final String DEFAULT_TAB_TAG = DETAILS_TAB_TAG;
    /**
     * Hashed from a fixed string, so every instance of this activity uses the same loader id, and
     * restartLoader reuses it on each reload.
     */
    public final int LOADER_ID = (IssueDetailsActivity.class.getName() + ":IssueLoader").hashCode();

    public static final int ACTIVITY_RESULT_RELOAD = 2;
    private IssueDTO mIssue;
    private boolean issueUpdated;

    @Override
    public IssueDTO getIssue() {
        return mIssue;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the fragments it recreates find the issue; the temp object
        // the issue came in is read only once.
        if (savedInstanceState != null && savedInstanceState.containsKey(ISSUE_KEY)) {
            mIssue = new IssueDTO();
            mIssue.loadFromJSON(savedInstanceState.getString(ISSUE_KEY));
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_issue_details);

        createActionBar();
    }

    private void createActionBar() {
        // -- ActionBar setup --
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setCustomView(R.layout.layout_issue_details_action_bar);
            actionBar.setDisplayShowCustomEnabled(true);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // When the issue has to be fetched by key, the tabs are built later from onLoadFinished
        // instead of here.
        if (!checkIssueFromBundle()) initDetails();
    }

    private void initDetails() {
        if (mInitialized) return;

        mInitialized = true;

        // Neither saved state nor a load by key supplied the issue, so it is taken from the app's
        // temp object store under ISSUE_KEY.
        if (null == mIssue)
            mIssue = (IssueDTO) ZukiApp.getApplication().getTempObject(ISSUE_KEY);

        // With only two tabs, a limit of 2 keeps both pages' fragments alive while the other page
        // is shown.
        getViewPager().setOffscreenPageLimit(2);

        getTabsAdapter().addTab(createTabSpec(DETAILS_TAB_TAG, R.string.details),
                IssueDetailsFragment.class, null);

        getTabsAdapter().addTab(createTabSpec(ACTIVITY_TAB_TAG, R.string.activity),
                IssueActivityFragment.class, null);

        // The intent may pick the opening tab by tag; when the extra is absent, the details tab
        // opens.
        String defaultTabTag = getIntent().getStringExtra(DEFAULT_TAB_KEY);

        if (null == defaultTabTag) defaultTabTag = DEFAULT_TAB_TAG;

        getTabHost().setCurrentTabByTag(defaultTabTag);

        // Needs mIssue to be set, since it reads the issue's key, watch state and project.
        setupActionBar();
    }

    /**
     * If no issue is set yet and an issue key was passed in the intent, starts an async call
     * to load the {@link IssueDTO}.
     *
     * @return If it true it means that the object needs to be reloaded and it will handle the
     * creation of the details and all other info.
     */
    private boolean checkIssueFromBundle() {
        boolean load = false;
        // Only the key is known here, so mIssue holds just that key until loadInBackground fills
        // in the rest; returning true hands tab creation to onLoadFinished.
        if ((null == mIssue) && getIntent().hasExtra(ISSUE_KEY)) {
            mIssue = new IssueDTO();
            mIssue.setKey(getIntent().getStringExtra(ISSUE_KEY));
            showPreloader();
            loadIssue();
            load = true;
        }
        return load;
    }

    /**
     * Sets the custom view again through createActionBar before looking up its children. It then
     * rewires both buttons and refreshes the watch icon, key text and project colour from mIssue.
     * It runs after every change, so the bar follows the current issue.
     */
    public void setupActionBar() {
        // -- ActionBar setup --

        if (getSupportActionBar() != null) {
            createActionBar();

            View actionBarView = getSupportActionBar().getCustomView();

            actionBarView.findViewById(R.id.action_options)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showOptionsMenu();
                        }
                    });

            actionBarView.findViewById(R.id.action_back)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onBackPressed();
                        }
                    });

            actionBarView.findViewById(R.id.following_icon)
                    .setVisibility(mIssue.isWatched() ? View.VISIBLE : View.GONE);

            final TextView issueKeyTV = (TextView) actionBarView.findViewById(R.id.issue_key);

            issueKeyTV.setText(mIssue.getKey());

            if (null != mIssue.getProject()) {
                // The returned value is discarded; the colour applied comes from the project's
                // getColor on the next line.
                ProjectColorManager.getProjectColor(mIssue.getProject(), this);
                issueKeyTV.setTextColor(mIssue.getProject().getColor());
            }
        }
    }

    private void showPreloader() {
        // Hides the options button and shows the loading view; hidePreloader undoes both when
        // onLoadFinished runs.
        getSupportActionBar().getCustomView().findViewById(R.id.action_options).setVisibility(View.GONE);
        findViewById(R.id.loader).setVisibility(View.VISIBLE);
    }

    private void hidePreloader() {
        getSupportActionBar().getCustomView().findViewById(R.id.action_options)
                .setVisibility(View.VISIBLE);
        findViewById(R.id.loader).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {

        // When setIssueUpdated has flagged a change, the caller gets RESULT_OK with
        // ISSUE_UPDATED_KEY set to true. Otherwise normal back handling applies and no result is
        // set here.
        if (isIssueUpdated()) {
            Intent intent = new Intent();
            intent.putExtra(ISSUE_UPDATED_KEY, true);

            // Inside a parent activity the result goes on the parent, since that is the activity
            // its caller hears from.
            if (null == getParent())
                setResult(RESULT_OK, intent);
            else
                getParent().setResult(RESULT_OK, intent);

            finish();
        } else {
            super.onBackPressed();
        }
    }

    public boolean isIssueUpdated() {
        return issueUpdated;
    }

    public void setIssueUpdated(boolean issueUpdated) {
        this.issueUpdated = issueUpdated;
    }

    @Override
    protected View createTabView(Context context, @StringRes int text) {
        final LayoutInflater inflater = LayoutInflater.from(context);

        // Inflated without a parent view; the given string resource becomes the tab's label.
        View tabView = inflater.inflate(R.layout.layout_issue_details_tabs_bg, null);

        TextView textView = (TextView) tabView.findViewById(R.id.tab_text);

        textView.setText(text);

        return tabView;
    }

    public void showOptionsMenu() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Removing a dialog already tagged OptionsDialog keeps at most one on screen. Adding the
        // transaction to the back stack lets back dismiss the dialog.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("OptionsDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // Create and show the dialog.
        DialogFragment newFragment = OptionsDialogFragment.newInstance(mIssue);
        newFragment.show(ft, "OptionsDialog");
    }

    @Override
    public void onTransitionChanged(IssueDTO issue, TransitionDTO transition) {
        // Each dialog callback forwards to onIssueChanged with a field name that describes the
        // change and the data it carried.
        onIssueChanged(issue, "transition", transition);
    }

    @Override
    public void onIssueCommented(IssueDTO issue, CommentDTO comment) {
        onIssueChanged(issue, "comment", comment);
    }

    @Override
    public void onAssigneeChanged(IssueDTO issue, UserDTO assignee) {
        onIssueChanged(issue, "assignee", assignee);
    }

    @Override
    public void onAttachmentsAdded(IssueDTO issue, List<AttachmentDTO> attachments) {
        // A null fourth argument can only match the Object overload. Attachments are therefore
        // broadcast without the action bar being redrawn.
        onIssueChanged(issue, "attachments", attachments, null);
    }

    @Override
    public void onIssueWorkLogged(IssueDTO issue, WorklogDTO changedData) {
        // Work logs pass true, so the issue is also reloaded from the server as well as broadcast
        // at once.
        onIssueChanged(issue, "worklog", changedData, true);
    }

    public void onIssueChanged(IssueDTO issue, String field, Object changedData) {
        onIssueChanged(issue, field, changedData, false);
    }

    /**
     * A true flag adds a reload. The immediate broadcast and action bar refresh happen either way,
     * and the reload's onLoadFinished later broadcasts again with field "all".
     */
    public void onIssueChanged(IssueDTO issue, String field, Object changedData,
            boolean onlyReloadIssue) {
        if (onlyReloadIssue) {
            loadIssue();
        }

        onIssueChanged(issue, field, changedData, null);

        setupActionBar();
    }

    /**
     * Call to start the process of loading data.
     */
    private void loadIssue() {
        // restartLoader drops any load still running under LOADER_ID, so only the latest request
        // reaches onLoadFinished.
        getSupportLoaderManager()
                .restartLoader(LOADER_ID, null,
                        new GenericLoader.GenericLoaderCallbacksImpl<>(this, null, this));
    }

    public void postLoadIssue(List<TransitionDTO> issueTransitions, ZukiBaseException error) {
    }

    @Override
    public void onIssueChanged(IssueDTO issue, String field, Object changedData, Object extra) {
        // Only fragments the tabs adapter has registered are told. The SparseArray is walked by
        // index, which follows key order.
        SparseArray<Fragment> fragmentArray = getTabsAdapter().getFragmentsByPosition();
        for (int i = 0; i < fragmentArray.size(); i++) {
            Fragment f = fragmentArray.valueAt(i);
            if (f instanceof IssueChangeObserver) {
                ((IssueChangeObserver) f).notifyIssueChanged(field, issue, changedData, extra);
            }
        }
    }

    /**
     * Implemented by tab fragments that refresh when the issue changes. Every call in this class
     * passes null as extra.
     */
    public interface IssueChangeObserver {
        public void notifyIssueChanged(String field, IssueDTO issue, Object changedData, Object extra);
    }


    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<IssueDTO>> loader,
            GenericLoader.GenericLoaderResponse<IssueDTO> data) {
        hidePreloader();
        // On success loadInBackground has already updated mIssue in place. It is broadcast as
        // "all" if the tabs exist; on the first load the tabs are built from it instead.
        if (data.success()) {
            if (mInitialized) {
                // The boolean false selects the overload that also redraws the action bar without
                // starting another reload.
                onIssueChanged(mIssue, "all", null, false);
            } else {
                initDetails();
            }
        } else {
            ErrorHandler.handleException(data.getError(), this);
            // Without its issue the screen has nothing to show.
            if (!mInitialized) finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only a loaded issue is kept; one still loading by key is loaded again.
        if (mInitialized) outState.putString(ISSUE_KEY, mIssue.toJSON());
        super.onSaveInstanceState(outState);
    }

    @Override
    public IssueDTO loadInBackground(int loaderId, Bundle inputData) throws Exception {
        // mIssue is passed as the request; on a first load by key it carries only that key.
        IssueDTO issue = JiraFactory.getJiraServices().manageIssue().getIssue(mIssue);

        // The fields go first: the copied setters refresh the last activity from them.
        mIssue.setFields(issue.getFields());
        // Copies the fetched values onto the existing object instead of swapping references, so
        // code holding mIssue sees the update.
        NullAwareBeanUtils.getInstance().copyProperties(mIssue, issue);

        // Returns the activity's own object, not the fetched copy, so only one issue instance
        // stays in use.
        return mIssue;
    }
}
