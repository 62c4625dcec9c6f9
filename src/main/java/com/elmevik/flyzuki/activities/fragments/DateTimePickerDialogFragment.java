/*
 * Dialog that edits one Date through a date tab and a time tab shown in a pager. Both child
 * pickers get this dialog as their listener, and onDateSet and onTimeSet merge their picked values
 * into mDate through DateUtil. Done passes refId and mDate to the listener and dismisses the
 * dialog. refId, mDate and the selected tab are kept in saved state, but the listener is not, so
 * it must be supplied again with setListener after recreation.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.ui.TabsAdapter;
import com.elmevik.flyzuki.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class DateTimePickerDialogFragment extends ZukiBaseDialogFragment implements DatePickerFragment.OnDateSetListener,
        TimePickerFragment.OnTimeSetListener {

    private TabHost mTabHost;
    private TabsAdapter mTabsAdapter;
    private ViewPager mViewPager;
    private OnDateTimeSetListener mListener;
    /**
     * Defaults to the moment the dialog object is created when newInstance gets a null date.
     */
    private Date mDate = new Date();
    /**
     * Passed unchanged to both pickers and back to the listener.
     */
    private int refId;

    public static DateTimePickerDialogFragment newInstance(int refId, Date date, OnDateTimeSetListener listener) {
        DateTimePickerDialogFragment f = new DateTimePickerDialogFragment();
        // After recreation refId and date come back from the saved state, and the listener, a
        // field's row, sets itself again through setListener.
        f.mListener = listener;
        f.refId = refId;
        if (date != null) {
            f.mDate = date;
        }

        // The arguments bundle stays empty; all state lives in fields and saved instance state.
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            refId = savedInstanceState.getInt("refId");
            mDate = (Date) savedInstanceState.getSerializable("date");
        }

        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_date_time_picker_dialog, container, false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
        mTabHost.setup();

        mViewPager = (ViewPager) view.findViewById(R.id.pager);

        mTabsAdapter = new TabsAdapter(this, mTabHost, mViewPager);

        // With only two pages, a limit of two keeps both picker pages alive while switching tabs.
        getViewPager().setOffscreenPageLimit(2);

        // Both pickers start from the same mDate and report to this dialog.
        DatePickerFragment dateFragment = DatePickerFragment.newInstance(refId, this);
        dateFragment.setDate(mDate);
        TimePickerFragment timeFragment = TimePickerFragment.newInstance(refId, this);
        timeFragment.setDate(mDate);

        getTabsAdapter().addTab(createTabSpec(DatePickerFragment.class.getName(), R.string.date), dateFragment, null);
        getTabsAdapter().addTab(createTabSpec(TimePickerFragment.class.getName(), R.string.time), timeFragment, null);

        // Tags are the picker class names given in createTabSpec, so the saved tag reselects the
        // same page.
        if (savedInstanceState != null) {
            mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
        }

        view.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDoneClick(v);
            }
        });

        // The pager gets the date page's measured size so the dialog wraps its content.
        measurePager(dateFragment);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void measurePager(Fragment fragment) {

        // Calls onCreateView directly to inflate a separate view that is only measured. Each
        // dimension is bounded with AT_MOST by the window's decor view, so a decor of 1080 by 1920
        // and a view wanting 600 by 800 gives a pager of 600 by 800, while larger wishes are
        // capped at the decor size.
        View fragmentView = fragment.onCreateView(getLayoutInflater(null), mViewPager, null);

        fragmentView.measure(
                View.MeasureSpec.makeMeasureSpec(
                        getActivity().getWindow().getDecorView().getWidth(),
                        View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(
                        getActivity().getWindow().getDecorView().getHeight(),
                        View.MeasureSpec.AT_MOST));

        int height = fragmentView.getMeasuredHeight();
        int width = fragmentView.getMeasuredWidth();

        mViewPager.getLayoutParams().height = height;
        mViewPager.getLayoutParams().width = width;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tab", mTabHost.getCurrentTabTag());
        outState.putInt("refId", refId);
        outState.putSerializable("date", mDate);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mTabHost.clearAllTabs();
    }

    public void setListener(OnDateTimeSetListener listener) {
        mListener = listener;
    }

    public void onDoneClick(View v) {
        // A listener must have been supplied by newInstance or setListener before Done is pressed.
        mListener.onDateTimeSet(refId, mDate);
        this.dismiss();
    }

    protected TabHost.TabSpec createTabSpec(String tag, int label) {
        TabHost.TabSpec ts = getTabHost().newTabSpec(tag);
        ts.setIndicator(getString(label));

        return ts;
    }

    public TabHost getTabHost() {
        return mTabHost;
    }

    public TabsAdapter getTabsAdapter() {
        return mTabsAdapter;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    @Override
    synchronized public void onDateSet(int refId, Date date) {
        // Passes the picked Date, the current mDate and the year, month and day fields to DateUtil
        // and keeps the result as the new mDate; synchronized like onTimeSet so the two callbacks
        // never update mDate at once.
        mDate = DateUtil.setDateValues(date, mDate, Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH);
    }

    @Override
    synchronized public void onTimeSet(int refId, Date date) {
        // Same merge as onDateSet, but limited to the hour-of-day and minute fields.
        mDate = DateUtil.setDateValues(date, mDate, Calendar.HOUR_OF_DAY, Calendar.MINUTE);
    }

    /**
     * Receives the picked date and time when the dialog is confirmed.
     */
    public interface OnDateTimeSetListener {
        public void onDateTimeSet(int refId, Date date);
    }
}
