/*
 * Handles a cascading-select field by opening a dialog where an option is chosen, and showing the
 * chosen option in the row. This manager passes itself to the dialog as its listener. The dialog
 * reports the choice through onCustomFieldOptionsChange, which stores the option in the row's
 * value tag and redraws the row. afterInitialize runs the same callback once with the starting
 * value, so the first drawing goes through the same path.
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
import com.elmevik.flyzuki.activities.fragments.CascadeSelectCustomOptionDialogFragment;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

/**
 * Manager for the custom field of type "CASCADING_SELECT"
 */
public class CustomCascadingSelectFieldManager extends CustomFieldManager<FieldDTO> implements CascadeSelectCustomOptionDialogFragment.OnCustomFieldOptionsChangeListener {

	public CustomCascadingSelectFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomCascadingSelectFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		// getFieldValue casts the starting tag value to CustomFieldOptionDTO.
		// CustomFieldsManager.getValue produces that type when the stored value is a map.
		onCustomFieldOptionsChange(getCustomField(), getFieldValue());
		// A dialog the system recreated for this field reports to this row, built anew with it.
		CascadeSelectCustomOptionDialogFragment dialog = (CascadeSelectCustomOptionDialogFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(CascadeSelectCustomOptionDialogFragment.class.getName() + getKey());
		if (dialog != null) {
			dialog.setListener(this);
		}
	}

	/**
	 * Displays the select dialog fragment.
	 */
	public void onRequiredFieldClick(View wrapperView) {
		super.onRequiredFieldClick(wrapperView);
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

		FragmentTransaction ft = fragmentManager.beginTransaction();
		// The dialog is looked up by its class name and field key. If the row is clicked again
		// while a dialog already exists, that dialog is shown again instead of a second one being
		// added.
		CascadeSelectCustomOptionDialogFragment fragment = (CascadeSelectCustomOptionDialogFragment) fragmentManager
				.findFragmentByTag(CascadeSelectCustomOptionDialogFragment.class.getName() + getKey());

		if (fragment == null) {
			fragment = CascadeSelectCustomOptionDialogFragment.newInstance(getCustomField(),
					this, getFieldValue());
			fragment.show(ft, CascadeSelectCustomOptionDialogFragment.class.getName() + getKey());
		} else {
			fragment.getDialog().show();
		}
	}

	@Override
	public void onCustomFieldOptionsChange(FieldDTO field, CustomFieldOptionDTO option) {
		getView().setTag(R.string.required_field_value_tag, option);
		TextView labelTV = (TextView) getView().findViewById(R.id.label);
		TextView contentTV = (TextView) getView().findViewById(R.id.content);
		// The label text comes from the field name, and the value text from the option's toString
		// ("" for no option), so a long option moves to the big_content view.
		updateRowSize(getView(), labelTV, contentTV, field.getName(), option != null ? option.toString() : "");
	}

	public CustomFieldOptionDTO getFieldValue() {
		return (CustomFieldOptionDTO) super.getFieldValue();
	}
}
