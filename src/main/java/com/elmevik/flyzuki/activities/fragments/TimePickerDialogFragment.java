package com.elmevik.flyzuki.activities.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Time picker dialog that reports the picked time once, when it is set, tagged with the caller's
 * refId. It starts on the current time.
 */
public class TimePickerDialogFragment extends ZukiBaseDialogFragment implements TimePickerDialog.OnTimeSetListener {

    private OnTimeSetListener mListener;
    private int refId;

    public static TimePickerDialogFragment newInstance(int refId, OnTimeSetListener listener) {
        TimePickerDialogFragment f = new TimePickerDialogFragment();
        // Listener and refId are held in fields, not arguments, like the other pickers.
        f.mListener = listener;
        f.refId = refId;
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Follows the device's 12 or 24 hour setting rather than a fixed format.
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Only hour and minute come from the picker; the date part is today.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minute);
        mListener.onTimeSet(refId, c.getTime());
    }

    /**
     * The same callback as the inline picker's.
     */
    public interface OnTimeSetListener extends TimePickerFragment.OnTimeSetListener {
    }
}
