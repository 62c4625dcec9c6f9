/*
 * User-picker custom field row with no behavior of its own: it uses CustomFieldManager's handling
 * for FieldDTO unchanged, and the Fragment constructor passes the fragment's activity to it.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CustomUserPickerFieldManager extends CustomFieldManager<FieldDTO> {
    public CustomUserPickerFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomUserPickerFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }
}
