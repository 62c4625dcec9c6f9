/*
 * Shows a custom field's allowed options as a checkable list that starts from a given selection,
 * and passes the adapter's selected items and the field to a listener when Done is tapped. Field
 * and selection come either from newInstance or, after recreation, from JSON in the arguments read
 * by onCreate; the adapter is built over the field's allowed values in onViewCreated. A touch that
 * reaches the root view closes the dialog without reporting anything.
 */
package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.MultiSelectCustomOptionAdapter;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.utils.JsonableImpl;

import java.util.ArrayList;
import java.util.List;

public class MultiSelectCustomOptionDialogFragment
        extends ZukiBaseDialogFragment {

    /**
     * Argument keys for the field JSON and the selected-options JSON.
     */
    private static final String FIELD_KEY = "FIELD";
    private static final String SELECTED_OPTIONS_KEY = "SELECTED_OPTIONS";
    private ListView mListView;
    private FieldDTO mField;

    private OnCustomFieldOptionsChangeListener mListener;
    private MultiSelectCustomOptionAdapter mAdapter;
    /**
     * Starts empty; newInstance replaces it with the caller's list, or onCreate fills it from the
     * arguments.
     */
    private List<CustomFieldOptionDTO> mSelectedOptions = new ArrayList<>();

    public MultiSelectCustomOptionDialogFragment() {
    }

    /**
     * The caller's list is used as the initial selection without being copied. A null list leaves
     * an empty selection. Field and selection are also kept as JSON in the arguments for onCreate
     * after recreation; the listener, a field's row, then sets itself again through setListener.
     */
    public static MultiSelectCustomOptionDialogFragment newInstance(
            FieldDTO field, OnCustomFieldOptionsChangeListener listener,
            List<CustomFieldOptionDTO> selectedOptions) {
        MultiSelectCustomOptionDialogFragment f = new MultiSelectCustomOptionDialogFragment();
        Bundle args = new Bundle();
        args.putString(FIELD_KEY, field.toJSON());
        f.setArguments(args);

        f.mListener = listener;
        f.mField = field;
        if (selectedOptions != null) {
            f.mSelectedOptions = selectedOptions;
            args.putString(SELECTED_OPTIONS_KEY, JsonableImpl.allToJSON(selectedOptions));
        }
        return f;
    }

    /**
     * Without a listener from newInstance, the host activity is the listener if it implements the
     * interface.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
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
        // A null field means the fragment was recreated; the selection is restored only if
        // newInstance was given a non-null list and wrote the key.
        if (mField == null) {
            mField = new FieldDTO();
            mField.loadFromJSON(getArguments().getString(FIELD_KEY));
            if (getArguments().containsKey(SELECTED_OPTIONS_KEY)) {
                mSelectedOptions.addAll(JsonableImpl.loadAllFromJSON(getArguments().getString(SELECTED_OPTIONS_KEY), new TypeReference<List<CustomFieldOptionDTO>>(){}));
            }
        }
        // No frame with a full-screen theme; onCreateView then makes the window background
        // transparent so only the layout draws.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Theme_AppCompat_Light);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.layout_issue_components_multi_select_dialog,
                                  container,
                                  false);
        // getDialog is non-null only while the fragment is shown as a dialog, so it must be shown
        // with show rather than embedded.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets the list view itself.
        mListView = (ListView) view.findViewById(android.R.id.list);
        mAdapter = new MultiSelectCustomOptionAdapter(getActivity(),
                                                      mField.getAllowedValues(),
                                                      mListView);
        mListView.setAdapter(mAdapter);
        // The starting selection is handed to the adapter after it is attached to the list.
        mAdapter.setSelectedItems(mSelectedOptions);

        // Touches that no child view consumes reach the root, which dismisses the dialog and
        // consumes the event; only Done reports a choice.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();
                return true;
            }
        });

        view.findViewById(R.id.action_done).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onCustomFieldOptionsSelected(mAdapter.getSelectedItems());
                    }
                });
    }

    /**
     * mListener must be set by this point, from newInstance, setListener or the activity in
     * onAttach; the listener runs before the dialog is dismissed.
     */
    public void onCustomFieldOptionsSelected(List<CustomFieldOptionDTO> options) {
        mListener.onCustomFieldOptionsChange(mField, options);
        dismiss();
    }

    /**
     * Receives the field together with the full selected list each time Done is tapped.
     */
    public static interface OnCustomFieldOptionsChangeListener {
        public void onCustomFieldOptionsChange(FieldDTO field,
                                               List<CustomFieldOptionDTO> options);
    }
}
