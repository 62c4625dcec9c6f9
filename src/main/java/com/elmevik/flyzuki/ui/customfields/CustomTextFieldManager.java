/*
 * Single-line text custom field: it reuses the base text row, sets plain text input on its value
 * EditText and caps the entry at 254 characters.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

import java.util.Arrays;

public class CustomTextFieldManager extends CustomBaseTextFieldManager<FieldDTO> {

    public CustomTextFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomTextFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }

    @Override
    public View createCustomFieldRow(LayoutInflater li, ViewGroup parent, String label, Object defaultValue, String id) {
        View customFieldRow = super.createCustomFieldRow(li, parent, label, defaultValue, id);
        EditText editText = (EditText) customFieldRow.findViewById(R.id.value);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        InputFilter[] filters;

        // Filters already on the EditText are kept: the array is copied one slot longer and the
        // cap goes in the new last slot. With one existing filter, the copy has length 2 and index
        // 1 gets the length filter. With no filter array, a one-element array holds the cap.
        if (editText.getFilters() != null) {
            filters = Arrays.copyOf(editText.getFilters(), editText.getFilters().length + 1);
        } else {
            filters = new InputFilter[1];
        }

        filters[filters.length - 1] = new InputFilter.LengthFilter(254);
        editText.setFilters(filters);
        return customFieldRow;
    }
}
