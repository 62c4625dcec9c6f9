/*
 * Maps the MULTI_CHECKBOXES custom type to the same behaviour as CustomMultiSelectFieldManager.
 * Nothing is overridden, and the Fragment constructor passes only the fragment's activity up to
 * its parent.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elmevik.flyzuki.entities.metadata.FieldDTO;

public class CustomMultiCheckboxesFieldManager extends CustomMultiSelectFieldManager {

	public CustomMultiCheckboxesFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomMultiCheckboxesFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

}
