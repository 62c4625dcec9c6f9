/*
 * Handles a date-only field through a date picker dialog. onDateSet is the single place that
 * stores a Date in the row's value tag and shows it through DateUtil.onlyDate. The dialog calls it
 * after a pick, and afterInitialize calls it once with the starting value. getFieldValue turns a
 * stored string into a Date before returning it.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.filler.FillerHelper;
import com.elmevik.flyzuki.activities.fragments.DatePickerDialogFragment;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.utils.DateUtil;

import java.util.Date;

public class CustomDatePickerFieldManager extends CustomFieldManager<FieldDTO> implements DatePickerDialogFragment.OnDateSetListener {

	public CustomDatePickerFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomDatePickerFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

	public void onRequiredFieldClick(View wrapperView) {
		FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
		DatePickerDialogFragment fragment = (DatePickerDialogFragment) fragmentManager
				.findFragmentByTag(DatePickerDialogFragment.class.getName() + getKey());
		// An existing picker found by its class-name and field key tag is already added, so only
		// its dialog is shown again.
		if (fragment == null) {
			fragment = DatePickerDialogFragment.newInstance(R.id.value, this, getFieldValue());
			fragment.show(fragmentManager, DatePickerDialogFragment.class.getName() + getKey());
		} else {
			fragment.getDialog().show();
		}
	}

	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		onDateSet(R.id.content, getFieldValue());
		// A picker the system recreated for this field reports to this row, built anew with it.
		DatePickerDialogFragment dialog = (DatePickerDialogFragment) getActivity().getSupportFragmentManager()
				.findFragmentByTag(DatePickerDialogFragment.class.getName() + getKey());
		if (dialog != null) {
			dialog.setListener(this);
		}
	}

	@Override
	public void onDateSet(int refId, Date date) {
		getView().setTag(R.string.required_field_value_tag, date);
		FillerHelper.fillTextView(getView(), R.id.content, DateUtil.onlyDate(date));
	}

	public Date getFieldValue() {
		// A starting value from CustomFieldsManager arrives as a string. Here it is parsed with
		// DateUtil.parseDate and written back to the tag, so later calls find a Date and skip the
		// parsing.
		Object fieldValue = super.getFieldValue();
		if (fieldValue == null || fieldValue instanceof Date) {
			//Do nothing
		} else {
			//Parse the stored date string
			getView().setTag(R.string.required_field_value_tag, DateUtil.parseDate(super.getFieldValue().toString()));
		}
		return (Date) super.getFieldValue();
	}
}
