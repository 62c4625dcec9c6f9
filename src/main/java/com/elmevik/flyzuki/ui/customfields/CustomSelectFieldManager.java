/*
 * Manages a single-select custom field row: a tap opens or re-shows a per-field option dialog, and
 * the chosen option is stored as a tag on the row view with its value shown as text. After
 * initialization, a dialog recreated under this field's tag is linked back to this manager.
 * Choosing the option the field already holds clears the field.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.filler.FillerHelper;
import com.elmevik.flyzuki.activities.fragments.SelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CustomSelectFieldManager extends CustomFieldManager<FieldDTO> implements SelectCustomOptionDialogFragment.OnCustomFieldOptionChangeListener {

    public CustomSelectFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomSelectFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        // A dialog the system recreated for this field reports to this row, built anew with it.
        SelectCustomOptionDialogFragment dialog = (SelectCustomOptionDialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(SelectCustomOptionDialogFragment.class.getName() + getKey());
        if (dialog != null) {
            dialog.setListener(this);
        }
    }

    @Override
    public void onRequiredFieldClick(View customFieldRow) {
        super.onRequiredFieldClick(customFieldRow);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Looked up by the class name and field key tag so a second tap re-shows the existing
        // dialog rather than adding another.
        SelectCustomOptionDialogFragment customOptionDialogFragment = (SelectCustomOptionDialogFragment) fm.findFragmentByTag(SelectCustomOptionDialogFragment.class.getName() + getKey());

        if (customOptionDialogFragment == null) {
            // The current option is passed in so the dialog can start with it selected. The tag
            // built here must match the lookups above.
            customOptionDialogFragment = SelectCustomOptionDialogFragment.newInstance(getCustomField(), this, getFieldValue());
            customOptionDialogFragment.show(ft, SelectCustomOptionDialogFragment.class.getName() + getKey());
        } else {
            customOptionDialogFragment.getDialog().show();
        }
    }

    @Override
    public void onCustomFieldOptionChange(FieldDTO field, CustomFieldOptionDTO updatedValue) {
        String value = null;
        // Picking an option equal to what getFieldValue returns acts as a deselect, so the tag and
        // the text both become null. If the current option is X, choosing X again clears the
        // field, while choosing Y stores Y and shows Y.getValue(). updatedValue must not be null,
        // because equals is called on it.
        if (updatedValue.equals(getFieldValue())) {
            updatedValue = null;
        } else {
            value = updatedValue.getValue();
        }

        getView().setTag(R.string.required_field_value_tag, updatedValue);
        // FillerHelper.fillTextView receives null when the field was cleared.
        FillerHelper.fillTextView(getView(), R.id.content, value);
    }

    @Override
    public CustomFieldOptionDTO getFieldValue() {
        // Returns null or the option; any other stored type fails this cast with a
        // ClassCastException.
        return (CustomFieldOptionDTO) super.getFieldValue();
    }
}
