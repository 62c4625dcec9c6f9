/*
 * Builds one WorklogDTO from the form and the chosen visibility, then saves it for the issue
 * through JiraFactory on an AsyncLoaderTask. The date and time pickers store their chosen Date as
 * the tag of their text view, and onDoneClick reads both tags back and merges them, so the tags,
 * not the displayed text, are what gets saved. The visibility button becomes usable only once the
 * issue's project holds a non-empty role list, either from the start or after the project loader
 * copies the fetched project onto the issue's own project object. The host learns of a saved
 * worklog through OnIssueWorkLoggedListener.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.Loader;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ZukiApp;
import com.elmevik.flyzuki.async.AsyncLoaderTask;
import com.elmevik.flyzuki.async.GenericLoader;
import com.elmevik.flyzuki.async.LoaderTask;
import com.elmevik.flyzuki.entities.IssueDTO;
import com.elmevik.flyzuki.entities.ProjectDTO;
import com.elmevik.flyzuki.entities.ProjectRoleDTO;
import com.elmevik.flyzuki.entities.VisibilityDTO;
import com.elmevik.flyzuki.entities.WorklogDTO;
import com.elmevik.flyzuki.services.JiraFactory;
import com.elmevik.flyzuki.utils.DateUtil;
import com.elmevik.flyzuki.utils.ErrorHandler;
import com.elmevik.flyzuki.utils.NullAwareBeanUtils;
import com.nineoldandroids.view.ViewHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Screen for logging work on an issue. It swaps in its own action bar view while resumed, loads
 * the project roles when the issue lacks them, and posts the worklog in the background before
 * popping itself off the back stack, or shows the error of a failed post and stays.
 */
public class LogHoursFragment extends ZukiBaseFragment
        implements LoaderTask<WorklogDTO>, GenericLoader.DataLoader<ProjectDTO>,
        GenericLoader.LoaderCallbacksFinishedListener<ProjectDTO>, VisibilityDialogFragment.OnVisibilityChanged,
        DatePickerDialogFragment.OnDateSetListener,
        TimePickerDialogFragment.OnTimeSetListener {
    private EditText mDescription;
    private View mVisibilityButton;
    private View mLoader;
    private TextView mVisibilityLabelET;
    private ImageView mVisibilityIV;
    private IssueDTO mIssue;
    private ProjectRoleDTO mSelectedProjectRole;
    private OnIssueWorkLoggedListener mListener;
    private EditText mTimeSpent;
    private TextView mDateStarted;
    private TextView mTimeStarted;
    /**
     * One instance serves every Done tap: visibility is set only by onVisibilityChanged and stays
     * until changed, while comment, author, time spent and start date are overwritten on each tap.
     */
    private WorklogDTO mWorkLog = new WorklogDTO();
    private ActionBar mActionBar;
    /**
     * The custom view the action bar had before this fragment; onPause puts it back.
     */
    private View mPrevActionBarView;
    private View mActionBarView;
    private View mDoneAction;
    private static final String LOG_WORK_KEY = "workLogDTO";
    private static final String ISSUE_KEY = "issue";

    /**
     * String.valueOf on a Class gives "class " plus the full class name, so this is the hash of
     * that text with ":LOADER_ID" appended, the same value for every instance.
     */
    private static final int LOADER_ID =
            (String.valueOf(LogHoursFragment.class) + ":LOADER_ID").hashCode();

    public LogHoursFragment() {
    }

    /**
     * The issue is also kept as JSON in the arguments, so a fragment the framework recreates from
     * saved state reads it back in onCreate; onAttach finds the listener again.
     */
    public static LogHoursFragment newInstance(IssueDTO issue,
            OnIssueWorkLoggedListener listener) {
        LogHoursFragment f = new LogHoursFragment();
        Bundle args = new Bundle();
        args.putString(ISSUE_KEY, issue.toJSON());
        f.setArguments(args);
        f.mListener = listener;
        f.mIssue = issue;
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        // A listener passed to newInstance is kept; the activity is used only when none was set
        // and only if it implements the interface.
        if (mListener == null
                && activity instanceof OnIssueWorkLoggedListener) {
            mListener = (OnIssueWorkLoggedListener) activity;
        }
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null issue means the fragment did not come from newInstance, so the arguments must
        // hold ISSUE_KEY here.
        if (mIssue == null) {
            mIssue = new IssueDTO();
            mIssue.loadFromJSON(getArguments().getString(ISSUE_KEY));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_issue_work_log, container,
                false);

        mActionBar = ((ActionBarActivity) getActivity()).getSupportActionBar();
        mActionBarView = inflater.inflate(
                R.layout.layout_issue_work_log_action_bar, null, false);
        // The activity must already have a custom action bar view, since its layout params are
        // copied onto the replacement.
        mPrevActionBarView = mActionBar.getCustomView();
        mActionBarView.setLayoutParams(new ViewGroup.LayoutParams(
                mPrevActionBarView.getLayoutParams()));
        mDoneAction = mActionBarView.findViewById(R.id.action_done);

        mLoader = v.findViewById(R.id.loader);
        mVisibilityButton = v.findViewById(R.id.visibility);
        mVisibilityLabelET = (TextView) v.findViewById(R.id.visibility_label);
        mVisibilityLabelET.setText(getString(R.string.viewable_by_role, getString(R.string.default_project_role)));
        mVisibilityIV = (ImageView) v.findViewById(R.id.visibility_icon);
        // Half alpha marks visibility as unavailable until setUpVisibilityButton raises it to full
        // and adds the click listener.
        ViewHelper.setAlpha(mVisibilityIV, 0.5f);

        mDescription = (EditText) v.findViewById(R.id.description);

        mDateStarted = (TextView) v.findViewById(R.id.date_started);
        mTimeStarted = (TextView) v.findViewById(R.id.time_started);
        mTimeSpent = (EditText) v.findViewById(R.id.time_spent);

        mDateStarted.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showDatePickerDialog(R.id.date_started);
            }
        });

        mTimeStarted.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showTimePickerDialog(R.id.time_started);
            }
        });

        // The same moment fills both fields and sets both tags, so onDoneClick always has two
        // Dates even if no picker is opened; refId is not used by either callback.
        Date date = new Date();
        onTimeSet(R.id.time_started, date);
        onDateSet(R.id.date_started, date);

        loadVisibility();
        return v;
    }

    private void loadVisibility() {
        // Three cases: roles present and non-empty enable the button, roles present but empty
        // leave it dim with no click listener, and null roles start a fetch of the project.
        if (mIssue.getProject().getRoles() != null) {
            if (!mIssue.getProject().getRoles().getProjectRoles().isEmpty()) {
                setUpVisibilityButton();
            }
        } else {
            // restartLoader drops any earlier loader under LOADER_ID, so each new view fetches the
            // project again.
            getLoaderManager().restartLoader(
                    LOADER_ID,
                    null,
                    new GenericLoader.GenericLoaderCallbacksImpl<ProjectDTO>(this, null, this));
        }
    }

    @Override
    public void onResume() {
        // The custom view installed here is swapped back in onPause, so the bar is only replaced
        // while this fragment is resumed.
        mActionBar.setCustomView(mActionBarView);
        mActionBarView.findViewById(R.id.action_back).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
        mDoneAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick(v);
            }
        });

        super.onResume();
    }

    /**
     * The preloader shown here is hidden in onPostExecute, whatever the outcome.
     */
    private void onDoneClick(View v) {
        showPreloader();

        mWorkLog.setComment(mDescription.getText().toString());
        mWorkLog.setAuthor(ZukiApp.getApplication().getCacheManager()
                .getLoggedInUser());
        // Time spent is sent exactly as typed; nothing here parses or checks it.
        mWorkLog.setTimeSpent(mTimeSpent.getText().toString());

        mWorkLog.setStartDate(joinDateAndTime((Date) mDateStarted.getTag(),
                (Date) mTimeStarted.getTag()));

        // The worklog reaches onExecute through this map under LOG_WORK_KEY.
        Map<String, Object> params = new HashMap<>();
        params.put(LOG_WORK_KEY, mWorkLog);
        new AsyncLoaderTask<WorklogDTO>().setParamsMap(params).execute(this);

    }

    /**
     * Keeps year, month, day, seconds and milliseconds from date and takes only hour and minute
     * from time, both in the default time zone. Example: a date tag of 08:15:30 on one day and a
     * time tag of 17:40 on another give 17:40:30 on the first day.
     */
    private Date joinDateAndTime(Date date, Date time) {

        Calendar dateCal = Calendar.getInstance();
        Calendar timeCal = Calendar.getInstance();

        dateCal.setTime(date);
        timeCal.setTime(time);

        dateCal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
        dateCal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));

        return dateCal.getTime();
    }

    @Override
    public void onPause() {
        // Restores the action bar view saved in onCreateView.
        mActionBar.setCustomView(mPrevActionBarView);
        super.onPause();
    }

    private void showPreloader() {
        mLoader.setVisibility(View.VISIBLE);
    }

    private void hidePreloader() {
        mLoader.setVisibility(View.GONE);
    }

    /**
     * Pops the top entry of the fragment manager's back stack.
     */
    public void close() {
        getFragmentManager().popBackStack();
    }

    /**
     * The fragment closes once saving succeeded. On failure the error is shown and the form stays
     * open; the listener is not told and the issue's worklog list is left unchanged.
     */
    @Override
    public void onPostExecute(GenericLoader.GenericLoaderResponse<WorklogDTO> result,
            Map<String, Object> params) {
        hidePreloader();
        if (result.success()) {
            WorklogDTO worklog = result.getData();
            // The saved worklog is appended before the listener runs, so it receives the issue
            // with its new entry.
            mIssue.getWorklogs().add(worklog);
            if (mListener != null) {
                mListener.onIssueWorkLogged(mIssue, worklog);
            }
            close();
        } else {
            ErrorHandler.handleException(result.getError(), getActivity());
        }
    }

    @Override
    public WorklogDTO onExecute(Map<String, Object> params) throws Exception {
        // Uses the fragment's current issue and the worklog put in the map by onDoneClick.
        return JiraFactory
                .getJiraServices()
                .manageIssue()
                .saveWorklog(mIssue, (WorklogDTO) params.get(LOG_WORK_KEY));
    }

    @Override
    public boolean awaitingTaskResult(Map<String, Object> params) {
        // Returns false once the fragment is detached or its activity is finishing; onPostExecute
        // touches views, getActivity and the fragment manager.
        return getActivity() != null && !getActivity().isFinishing();
    }

    @Override
    public void onLoadFinished(Loader<GenericLoader.GenericLoaderResponse<ProjectDTO>> loader,
            GenericLoader.GenericLoaderResponse<ProjectDTO> result) {
        // The loader result's data is not read; the check goes through mIssue because
        // loadInBackground fills the issue's project in place. On failure the button simply stays
        // dim.
        if (result.success()
                && !mIssue.getProject().getRoles().getProjectRoles().isEmpty()) {
            setUpVisibilityButton();
        }
    }

    /**
     * Calling this again only replaces the click listener.
     */
    private void setUpVisibilityButton() {
        ViewHelper.setAlpha(mVisibilityIV, 1f);
        mVisibilityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showVisibilityDialog();
            }
        });
    }

    private void showVisibilityDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // The dialog is shown under the tag looked up here, so a previous one is found and removed.
        Fragment prev = getFragmentManager().findFragmentByTag(
                VisibilityDialogFragment.class.getName());
        if (prev != null) {
            ft.remove(prev);
        }
        // show(ft, tag) commits this transaction, so removing an old dialog and adding the new one
        // happen together and Back reverses both.
        ft.addToBackStack(null);

        // mSelectedProjectRole is null until the user has made a first choice.
        DialogFragment newFragment = VisibilityDialogFragment.newInstance(
                mIssue, this, mSelectedProjectRole);
        newFragment.show(ft, VisibilityDialogFragment.class.getName());

    }

    private void showDatePickerDialog(int refId) {
        // The tag joins the two full class names, so this fragment class keeps at most one date
        // picker found under it.
        String tag = LogHoursFragment.class.getName()
                + DatePickerDialogFragment.class.getName();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = DatePickerDialogFragment.newInstance(
                refId, this);
        newFragment.show(ft, tag);
    }

    private void showTimePickerDialog(int refId) {
        String tag = LogHoursFragment.class.getName()
                + TimePickerDialogFragment.class.getName();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag(tag);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = TimePickerDialogFragment.newInstance(refId,
                this);
        newFragment.show(ft, tag);
    }

    @Override
    public ProjectDTO loadInBackground(int loaderId, Bundle args) throws Exception {

        // The fetched project's properties are copied onto the issue's own project instance, which
        // is then returned, so mIssue sees the roles without being replaced.
        ProjectDTO project = JiraFactory.getJiraServices().manageProjects()
                .getProject(mIssue.getProject());
        NullAwareBeanUtils.getInstance().copyProperties(mIssue.getProject(),
                project);
        return mIssue.getProject();
    }

    @Override
    public void onVisibilityChanged(IssueDTO issue,
            ProjectRoleDTO projectRole) {
        mSelectedProjectRole = projectRole;

        // A role id of "-1" stands for no restriction: the worklog carries no visibility. Any
        // other role restricts the worklog to that role by name.
        if ("-1".equals(projectRole.getId())) {
            mWorkLog.setVisibility(null);
            mVisibilityLabelET.setText(getString(R.string.viewable_by_role,
                    projectRole.getName()));
            mVisibilityIV.setBackgroundResource(R.drawable.ic_issue_unlocked);
        } else {
            mWorkLog.setVisibility(new VisibilityDTO(VisibilityDTO.Types.ROLE, projectRole
                    .getName()));
            mVisibilityLabelET.setText(getString(R.string.restricted_to_role,
                    projectRole.getName()));
            mVisibilityIV.setBackgroundResource(R.drawable.ic_issue_locked);
        }
    }

    @Override
    public void onTimeSet(int refId, Date date) {
        mTimeStarted.setTag(date);
        // The device's 24-hour setting picks between the two formats.
        mTimeStarted
                .setText(DateFormat.is24HourFormat(getActivity()) ? DateUtil.hhMM(date)
                        : DateUtil.hhMMAMPM(date));

    }

    @Override
    public void onDateSet(int refId, Date date) {
        mDateStarted.setTag(date);
        mDateStarted.setText(DateUtil.onlyDate(date));
    }

    /**
     * Called once per successful save, after the worklog is added to the issue.
     */
    public static interface OnIssueWorkLoggedListener {
        public void onIssueWorkLogged(IssueDTO issue, WorklogDTO workLog);
    }
}
