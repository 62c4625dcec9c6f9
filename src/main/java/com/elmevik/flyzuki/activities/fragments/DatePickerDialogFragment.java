package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker dialog that reports the picked date once, when it is set, tagged with the caller's
 * refId.
 */
public class DatePickerDialogFragment extends ZukiBaseDialogFragment implements DatePickerDialog.OnDateSetListener {

    private OnDateSetListener mListener;
    private Date mDate = new Date();
    private int refId;

    public static DatePickerDialogFragment newInstance(int refId, OnDateSetListener listener) {
        return newInstance(refId, listener, null);
    }

    /**
     * A null date starts the picker on today.
     */
    public static DatePickerDialogFragment newInstance(int refId, OnDateSetListener listener, Date date) {
        DatePickerDialogFragment f = new DatePickerDialogFragment();
        // After recreation refId and date come back from the saved state; a listener fragment
        // comes back as the target, and a field's row sets itself again through setListener.
        f.mListener = listener;
        if (listener instanceof Fragment) {
            f.setTargetFragment((Fragment) listener, 0);
        }
        f.refId = refId;
        if (date != null) {
            f.mDate = date;
        }
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (mListener == null && getTargetFragment() instanceof OnDateSetListener) {
            mListener = (OnDateSetListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            refId = savedInstanceState.getInt("refId");
            mDate = (Date) savedInstanceState.getSerializable("date");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("refId", refId);
        outState.putSerializable("date", mDate);
    }

    public void setListener(OnDateSetListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        c.setTime(mDate);
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
                c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // Only year, month and day come from the picker; the time part is the current one.
        Calendar c = Calendar.getInstance();
        c.set(year, monthOfYear, dayOfMonth);
        mListener.onDateSet(refId, c.getTime());
    }

    /**
     * The same callback as the inline picker's.
     */
    public interface OnDateSetListener extends DatePickerFragment.OnDateSetListener {
    }
}
