/*
 * A row that only shows its starting value. Nothing is overridden, so clicking it does nothing,
 * and its value stays in the tag as given. CustomFieldsManager's type mapping does not list this
 * class.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.elmevik.flyzuki.entities.metadata.FieldDTO;

/**
 * Not in use at the moment
 */
public class CustomLabelsFieldManager extends CustomFieldManager<FieldDTO> {

	public CustomLabelsFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomLabelsFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}
}
