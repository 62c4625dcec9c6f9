package com.elmevik.flyzuki.activities.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.adapters.SelectCustomOptionAdapter;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

/**
 * Shows a dialog for picking one of a field's allowed option values, marking the current
 * selection. A click passes the field and the chosen option to the listener and dismisses. The
 * listener comes from newInstance, from setListener or, failing both, from an activity that
 * implements the interface. After recreation onCreate restores the field and selection from their
 * JSON in the arguments.
 */
public class SelectCustomOptionDialogFragment extends ZukiBaseDialogFragment {

    private static final String FIELD_KEY = "FIELD";
    private static final String SELECTED_OPTION_KEY = "SELECTED_OPTION";

    private ListView mListView;
    private FieldDTO mField;
    /**
     * May be null when nothing is selected yet; then the selected index is -1.
     */
    private CustomFieldOptionDTO mSelectedOption;
    private SelectCustomOptionAdapter mAdapter;
    private OnCustomFieldOptionChangeListener mListener;

    public static SelectCustomOptionDialogFragment newInstance(
            FieldDTO field, OnCustomFieldOptionChangeListener listener, CustomFieldOptionDTO selectedOption) {
        SelectCustomOptionDialogFragment fragment = new SelectCustomOptionDialogFragment();
        Bundle args = new Bundle();
        // Field and selection are also kept as JSON in the arguments for onCreate after
        // recreation; the listener, a field's row, then sets itself again through setListener.
        args.putString(FIELD_KEY, field.toJSON());
        // The selection is optional; without the key, onCreate leaves mSelectedOption null after
        // recreation.
        if (selectedOption != null) {
            args.putString(SELECTED_OPTION_KEY, selectedOption.toJSON());
        }
        fragment.setArguments(args);
        fragment.mListener = listener;
        fragment.mField = field;
        fragment.mSelectedOption = selectedOption;
        
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Without a listener, the activity is the listener if it implements the interface.
        if (mListener == null && activity instanceof OnCustomFieldOptionChangeListener) {
            mListener = (OnCustomFieldOptionChangeListener) activity;
        }
    }

    /**
     * After recreation mListener is null unless the activity implements the interface, so it must
     * be set here before an option is clicked.
     */
    public void setListener(OnCustomFieldOptionChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null field means the fragment was recreated, so the field and any selection are
        // rebuilt from the arguments.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layout_issue_components_dialog, container, false);

        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListView = (ListView) view.findViewById(android.R.id.list);

        // Rows and selected index both come from getAllowedValues, so the index found below
        // matches a row position.
        mAdapter = new SelectCustomOptionAdapter(getActivity(), mField.getAllowedValues());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                onCustomFieldOptionSelected((CustomFieldOptionDTO) adapterView.getItemAtPosition(i));
            }
        });

        // indexOf compares with equals, giving -1 for a null selection or one not among the
        // allowed values.
        mAdapter.setSelected(mField.getAllowedValues().indexOf(mSelectedOption));

        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismiss();

                return true;
            }

        });

        // Nothing is loaded in this dialog, so the progress bar is hidden at once; getView works
        // here because the view has been created by now.
        hidePreloader();
    }

    private void hidePreloader() {
        getView().findViewById(R.id.loader).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
    }

    public void onCustomFieldOptionSelected(final CustomFieldOptionDTO option) {

        // The listener is called even when the clicked option equals the current selection.
        mListener.onCustomFieldOptionChange(mField, option);
        dismiss();
    }

    public interface OnCustomFieldOptionChangeListener {
        void onCustomFieldOptionChange(FieldDTO field, CustomFieldOptionDTO option);
    }

}
