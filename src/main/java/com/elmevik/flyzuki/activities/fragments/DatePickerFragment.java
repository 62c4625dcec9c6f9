package com.elmevik.flyzuki.activities.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.elmevik.flyzuki.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Inline date picker that reports every change to a listener, tagged with the caller's refId.
 */
public class DatePickerFragment extends ZukiBaseFragment implements DatePicker.OnDateChangedListener {

    private OnDateSetListener mListener;
    private DatePicker mDatePicker;
    private Date mDate = new Date();
    private int refId;

    public static DatePickerFragment newInstance(int refId, OnDateSetListener listener) {
        DatePickerFragment f = new DatePickerFragment();
        // Listener and refId live only in fields, like TimePickerFragment; after recreation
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
        if (mListener == null) {
            mListener = (OnDateSetListener) getParentFragment();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mDatePicker = (DatePicker) inflater.inflate(R.layout.layout_date_picker, container, false);
        setUpPicker();
        return mDatePicker;
    }

    private void setUpPicker() {
        // setDate may arrive before the view exists; the picker is then set from mDate in
        // onCreateView.
        if (mDatePicker != null) {
            Calendar c = Calendar.getInstance();
            c.setTime(mDate);
            mDatePicker.init(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), this);
        }
    }

    public void setDate(Date date) {
        mDate = date;
        setUpPicker();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day come from the picker; the time part is mDate's.
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        c.set(year, monthOfYear, dayOfMonth);
        mListener.onDateSet(refId, c.getTime());
    }

    public interface OnDateSetListener {
        void onDateSet(int refId, Date date);
    }
}
