/*
 * Handles a field holding a date plus time through a date-time picker dialog. The path matches the
 * date-only manager. onDateTimeSet stores the Date in the row's value tag and shows it through
 * DateUtil.dateAndHhMMAMPM. afterInitialize seeds it with the starting value, and getFieldValue
 * turns a stored string into a Date on first read.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.filler.FillerHelper;
import com.elmevik.flyzuki.activities.fragments.DateTimePickerDialogFragment;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.utils.DateUtil;

import java.util.Date;

public class CustomDateTimeFieldManager extends CustomFieldManager<FieldDTO> implements DateTimePickerDialogFragment.OnDateTimeSetListener {

	/**
	 * Set only by the Fragment constructor. afterInitialize runs inside the superclass
	 * constructor, before this assignment, so mFragment is still null there.
	 */
	private Fragment mFragment;

	public CustomDateTimeFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
		mFragment = fragment;
		// A dialog the system recreated for this field reports to this row, built anew with it.
		DateTimePickerDialogFragment dialog = (DateTimePickerDialogFragment) fragment.getChildFragmentManager()
		        .findFragmentByTag(DateTimePickerDialogFragment.class.getName() + getKey());
		if (dialog != null) {
			dialog.setListener(this);
		}
	}

	public CustomDateTimeFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		onDateTimeSet(R.id.content, getFieldValue());
	}

	public void onRequiredFieldClick(View wrapperView) {
		FragmentManager fragmentManager;
		// Built with a Fragment, the dialog goes in that fragment's child fragment manager. Built
		// with an activity, it goes in the activity's manager.
		if (mFragment != null) {
			fragmentManager = mFragment.getChildFragmentManager();
		} else {
			fragmentManager = getActivity().getSupportFragmentManager();
		}
		FragmentTransaction ft = fragmentManager.beginTransaction();
		DateTimePickerDialogFragment fragment = (DateTimePickerDialogFragment) fragmentManager
		        .findFragmentByTag(DateTimePickerDialogFragment.class.getName() + getKey());
		if (fragment == null) {
			fragment = DateTimePickerDialogFragment.newInstance(R.id.value, getFieldValue(), this);
			fragment.show(ft, DateTimePickerDialogFragment.class.getName() + getKey());
		} else {
			// An existing dialog found by its class-name and field key tag is shown again instead
			// of a new one being added.
			fragment.getDialog().show();
		}
	}

	public void onDateTimeSet(int refId, Date date) {
		getView().setTag(R.string.required_field_value_tag, date);
		FillerHelper.fillTextView(getView(), R.id.content, DateUtil.dateAndHhMMAMPM(date));
	}

	public Date getFieldValue() {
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
