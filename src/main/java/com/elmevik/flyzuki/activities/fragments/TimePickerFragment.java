/*
 * Shows a TimePicker set to the hour and minute of mDate and reports each change to an
 * OnTimeSetListener, together with refId, so that one listener can tell several pickers apart.
 * setDate can be called before or after the view exists: until onCreateView has inflated the
 * picker it only stores the date, and onCreateView then applies it. The reported date keeps
 * mDate's day and takes the picked hour and minute.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import com.elmevik.flyzuki.R;

import java.util.Calendar;
import java.util.Date;

public class TimePickerFragment extends ZukiBaseFragment implements TimePicker.OnTimeChangedListener {

    private OnTimeSetListener mListener;
    private TimePicker mTimePicker;
    /**
     * Defaults to the current time when setDate is never called.
     */
    private Date mDate = new Date();
    /**
     * Passed back unchanged with every onTimeSet call.
     */
    private int refId;

    public static TimePickerFragment newInstance(int refId, OnTimeSetListener listener) {
        TimePickerFragment f = new TimePickerFragment();
        // Listener and refId live only in fields, not in the arguments bundle; after recreation
        // onCreate takes the dialog holding this page as the listener.
        f.mListener = listener;
        f.refId = refId;
        final Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The parent fragment must implement OnTimeSetListener, or this cast throws
        // ClassCastException.
        if (mListener == null) {
            mListener = (OnTimeSetListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mTimePicker = (TimePicker) inflater.inflate(R.layout.layout_time_picker, container, false);
        setUpPicker();
        return mTimePicker;
    }

    private void setUpPicker() {
        // Null before onCreateView, so an early setDate only stores the date.
        if (mTimePicker != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(mDate);
            int hourOfDay = c.get(Calendar.HOUR_OF_DAY);
            int minute = c.get(Calendar.MINUTE);
            // Chooses the 12- or 24-hour display from the device setting.
            mTimePicker.setIs24HourView(DateFormat.is24HourFormat(mTimePicker.getContext()));
            mTimePicker.setCurrentHour(hourOfDay);
            mTimePicker.setCurrentMinute(minute);
            mTimePicker.setOnTimeChangedListener(this);
        }
    }

    public void setDate(Date date) {
        mDate = date;
        setUpPicker();
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        // Starts from mDate, so only hour and minute come from the picker. For 14:30 the result is
        // mDate's day at 14:30.
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        mListener.onTimeSet(refId, c.getTime());
    }

    public interface OnTimeSetListener {
        void onTimeSet(int refId, Date date);
    }
}
