/*
 * Multi-line text custom field: it takes the row that the base text manager builds, switches its
 * value EditText to multi-line text input at least two lines tall, and returns the value as a
 * String.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CustomTextAreaFieldManager extends CustomBaseTextFieldManager<FieldDTO> {

    public CustomTextAreaFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomTextAreaFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }

    @Override
    public View createCustomFieldRow(LayoutInflater li, ViewGroup parent, String label, Object defaultValue, String id) {
        View customFieldRow = super.createCustomFieldRow(li, parent, label, defaultValue, id);
        EditText editText = (EditText) customFieldRow.findViewById(R.id.value);
        // Replaces the input type that the base row set rather than adding to it; the multi-line
        // flag lets the entered text span several lines.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText.setMinLines(2);

        return customFieldRow;
    }

    @Override
    public String getFieldValue() {
        // Fails with a ClassCastException if the base value is neither a String nor null.
        return (String) super.getFieldValue();
    }
}
