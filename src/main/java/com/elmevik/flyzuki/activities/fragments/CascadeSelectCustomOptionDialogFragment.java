/*
 * Shows a full-screen, frameless dialog that lists a field's allowed options so one can be chosen.
 * newInstance stores the field, the listener and the preselected option on the instance, field and
 * option also as JSON in the arguments for onCreate after recreation, and onViewCreated builds the
 * adapter from them. Done hands the adapter's selection to the listener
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

    private static final String FIELD_KEY = "FIELD";
    private static final String SELECTED_OPTION_KEY = "SELECTED_OPTION";

    public static CascadeSelectCustomOptionDialogFragment newInstance(FieldDTO field,
            OnCustomFieldOptionsChangeListener listener, CustomFieldOptionDTO selectedOption) {
        CascadeSelectCustomOptionDialogFragment f = new CascadeSelectCustomOptionDialogFragment();
        Bundle args = new Bundle();
        // Field and selection are also kept as JSON in the arguments for onCreate after
        // recreation; the listener, a field's row, then sets itself again through setListener.
        args.putString(FIELD_KEY, field.toJSON());
        if (selectedOption != null) {
            args.putString(SELECTED_OPTION_KEY, selectedOption.toJSON());
        }
        f.setArguments(args);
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
        // When no listener was passed in, the host activity is the listener if it implements
        // OnCustomFieldOptionsChangeListener.
        if (mListener == null && activity instanceof OnCustomFieldOptionsChangeListener) {
            mListener = (OnCustomFieldOptionsChangeListener) activity;
        }
    }

    public void setListener(OnCustomFieldOptionsChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mField == null) {
            mField = new FieldDTO();
            mField.loadFromJSON(getArguments().getString(FIELD_KEY));
            if (getArguments().containsKey(SELECTED_OPTION_KEY)) {
                mSelectedOption = new CustomFieldOptionDTO();
                mSelectedOption.loadFromJSON(getArguments().getString(SELECTED_OPTION_KEY));
            }
        }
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
