/*
 * Shows a full-screen, frameless dialog that lists a field's allowed options so one can be chosen.
 * newInstance stores the field, the listener and the preselected option on the instance, and
 * onViewCreated builds the adapter from them. Done hands the adapter's selection to the listener
 * before closing. Touching the dialog's background closes it without reporting anything.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.CascadeSelectCustomOptionAdapter;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CascadeSelectCustomOptionDialogFragment extends ZukiBaseDialogFragment {

    public static CascadeSelectCustomOptionDialogFragment newInstance(FieldDTO field,
            OnCustomFieldOptionsChangeListener listener, CustomFieldOptionDTO selectedOption) {
        CascadeSelectCustomOptionDialogFragment f = new CascadeSelectCustomOptionDialogFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        // These values live only in fields, not in the empty arguments bundle, so they must be set
        // here before the fragment is shown.
        f.mListener = listener;
        f.mField = field;
        f.mSelectedOption = selectedOption;
        return f;
    }

    private ListView mListView;

    private OnCustomFieldOptionsChangeListener mListener;

    private CascadeSelectCustomOptionAdapter mAdapter;

    private FieldDTO mField;

    private CustomFieldOptionDTO mSelectedOption;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // When no listener was passed in, the host activity is used instead and must implement
        // OnCustomFieldOptionsChangeListener, or the cast throws ClassCastException.
        if (mListener == null) {
            mListener = (OnCustomFieldOptionsChangeListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_components_multi_select_dialog, container, false);
        // Clears the window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = CascadeSelectCustomOptionAdapter.newInstance(getActivity(),
                mField.getAllowedValues(), mListView);
        mListView.setAdapter(mAdapter);
        // Marks the option passed to newInstance as already selected.
        mAdapter.setSelectedItems(mSelectedOption);

        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                // Returning true consumes the touch, so the first touch that reaches the root view
                // closes the dialog.
                return true;
            }
        });

        view.findViewById(R.id.action_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomFieldOptionsSelected(mAdapter.getSelectedItem());
            }
        });
    }

    public void onCustomFieldOptionsSelected(CustomFieldOptionDTO option) {
        // The listener gets the field together with the option and is called before the dialog is
        // dismissed.
        mListener.onCustomFieldOptionsChange(mField, option);
        dismiss();
    }

    public interface OnCustomFieldOptionsChangeListener {
        public void onCustomFieldOptionsChange(FieldDTO cf, CustomFieldOptionDTO selectedOption);
    }
}
