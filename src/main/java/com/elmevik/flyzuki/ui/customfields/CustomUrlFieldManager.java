/*
 * URL custom field: it takes the row that the base text manager builds and sets its value EditText
 * to text input with the URI variation, so the soft keyboard can offer URL-oriented keys. No
 * validation or length cap is added here.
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

public class CustomUrlFieldManager extends CustomBaseTextFieldManager<FieldDTO> {
    public CustomUrlFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomUrlFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }

    @Override
    public View createCustomFieldRow(LayoutInflater li, ViewGroup parent, String label, Object defaultValue, String id) {
        View customFieldRow = super.createCustomFieldRow(li, parent, label, defaultValue, id);
        EditText editText = (EditText) customFieldRow.findViewById(R.id.value);
        // setInputType replaces any input type that the base row set rather than adding to it.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);

        return customFieldRow;
    }
}
