/*
 * Radio-button custom field row with no behavior of its own: it inherits the option dialog,
 * toggle-off and value handling of CustomSelectFieldManager, and both constructors hand it the
 * activity.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CustomRadioButtonsFieldManager extends CustomSelectFieldManager {
    public CustomRadioButtonsFieldManager(Fragment fragment, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(fragment.getActivity(), id, field, defaultValue, customFieldContainer);
    }

    public CustomRadioButtonsFieldManager(FragmentActivity activity, String id, FieldDTO field, Object defaultValue, ViewGroup customFieldContainer) {
        super(activity, id, field, defaultValue, customFieldContainer);
    }
}
