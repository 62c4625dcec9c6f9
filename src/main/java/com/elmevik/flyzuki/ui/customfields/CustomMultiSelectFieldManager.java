/*
 * Manages one multi-select custom field row: a tap opens an option dialog, and the dialog's reply
 * is stored on the row view and shown as joined text. The row is filled once at start-up from the
 * current value. A dialog that the system recreated is found by its per-field tag and pointed back
 * to this manager.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.fragments.MultiSelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.utils.ArrayUtils;

import java.util.List;

public class CustomMultiSelectFieldManager extends CustomFieldManager<FieldDTO> implements MultiSelectCustomOptionDialogFragment.OnCustomFieldOptionsChangeListener {

    public CustomMultiSelectFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomMultiSelectFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }

    @Override
    protected void afterInitialize() {
        super.afterInitialize();
        // Fills the label and content from the current value before any dialog reply, so the row
        // shows the stored selection from the start.
        onCustomFieldOptionsChange(getCustomField(), getFieldValue());
        // A dialog the system recreated for this field reports to this row, built anew with it.
        MultiSelectCustomOptionDialogFragment dialog = (MultiSelectCustomOptionDialogFragment) getActivity().getSupportFragmentManager()
                .findFragmentByTag(MultiSelectCustomOptionDialogFragment.class.getName() + getKey());
        if (dialog != null) {
            dialog.setListener(this);
        }
    }

    @Override
    public void onRequiredFieldClick(View customFieldRow) {
        super.onRequiredFieldClick(customFieldRow);

        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The dialog is found by its class-name and field key tag, so only one instance per field
        // is ever added; a retained one is re-shown instead of stacking a second.
        MultiSelectCustomOptionDialogFragment customOptionDialogFragment = (MultiSelectCustomOptionDialogFragment) fm.findFragmentByTag(MultiSelectCustomOptionDialogFragment.class.getName() + getKey());

        if (customOptionDialogFragment == null) {
            // A new dialog gets this manager as its listener and the current list as its starting
            // selection. The tag is the same one the lookups use.
            customOptionDialogFragment = MultiSelectCustomOptionDialogFragment.newInstance(getCustomField(), this, getFieldValue());
            customOptionDialogFragment.show(ft, MultiSelectCustomOptionDialogFragment.class.getName() + getKey());
        } else {
            // Reuses the fragment's existing dialog, which keeps whatever selection it already
            // holds.
            customOptionDialogFragment.getDialog().show();
        }
    }

    @Override
    public void onCustomFieldOptionsChange(FieldDTO field, List<CustomFieldOptionDTO> updatedValue) {
        // Stores the chosen option objects themselves, not the display text, on the row view under
        // the required-field value tag.
        getView().setTag(R.string.required_field_value_tag, updatedValue);

        TextView label = (TextView) getView().findViewById(R.id.label);
        TextView content = (TextView) getView().findViewById(R.id.content);

        // For options A and B, the content is the text that ArrayUtils.join builds with the ", "
        // separator. updateRowSize then lays out the label and that text together.
        String values = ArrayUtils.join(updatedValue, ", ");
        updateRowSize(getView(), label, content, field.getName(), values);
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<CustomFieldOptionDTO> getFieldValue() {
        // The cast checks only that the value is a List; element types are not verified at
        // runtime.
        return (List<CustomFieldOptionDTO>) super.getFieldValue();
    }
}
