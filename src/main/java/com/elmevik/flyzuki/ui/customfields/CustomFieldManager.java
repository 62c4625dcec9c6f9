/*
 * Base for the per-type managers. Each manager builds one row for one field, adds it to a
 * container, and keeps that field's value in the row's value tag. The constructor inflates and
 * fills the row, wires clicks to onRequiredFieldClick, and then calls afterInitialize. Because of
 * that, subclass overrides of createCustomFieldRow and afterInitialize run before the subclass's
 * own fields are set. updateRowSize picks between a one-line content view and the big_content
 * view, depending on whether the label and value fit in the window width. getFieldValue reads the
 * tag back for CustomFieldsManager.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.activities.filler.FillerHelper;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;

/**
 * Base class for the custom field managers. Each included custom field type should have its own manager extending this class.
 */
public abstract class CustomFieldManager<T extends FieldDTO> {

	private FragmentActivity mActivity;
	private T mCustomField;
	/**
	 * The row view. Its value tag is the only store of the field's current value; subclasses and
	 * dialogs write it, and getFieldValue reads it.
	 */
	private View mView;
	private String mKey;

	public CustomFieldManager(Fragment fragment, String key, T field, Object currentValue, ViewGroup wrapper) {
		this(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomFieldManager(FragmentActivity activity, String key, T field, Object currentValue, ViewGroup wrapper) {
		this.mActivity = activity;
		mKey = key;
		initialize(key, field, currentValue, wrapper);
	}

	private void initialize(String key, T field, Object currentValue, ViewGroup wrapper) {
		this.mCustomField = field;
		String label = field.getName();
		if (currentValue == null) {
			// A missing value becomes "", so the toString calls in createCustomFieldRow never see
			// null. Its tag goes back to null below, since "" is no option, number or date.
			currentValue = "";
		}

		this.mView = createCustomFieldRow(mActivity.getLayoutInflater(), wrapper, label, currentValue, key);
		if ("".equals(currentValue)) {
			this.mView.setTag(R.string.required_field_value_tag, null);
		}
		this.mView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onRequiredFieldClick(v);
			}
		});
		// Runs last, after mView exists, so subclasses can read getView and getFieldValue there.
		afterInitialize();
	}

	protected void afterInitialize() {

	}

	/**
	 * Override this method to do anything you want when a user clicks the field.
	 *
	 * @param wrapperView View of the clicked field
	 */
	public void onRequiredFieldClick(final View wrapperView) {
	}

	/**
	 * Creates the row containing the field.
	 *
	 * @param li                   LayoutInflater instance
	 * @param customFieldsWrapper  The wrapper to which add the row
	 * @param label                The label of the field
	 * @param value                The value of the field
	 * @param fieldName            The name of the field
	 * @return                     The row containing the field
	 */
	public View createCustomFieldRow(LayoutInflater li, ViewGroup customFieldsWrapper, String label, Object value, String fieldName) {
		View v = li.inflate(R.layout.layout_create_issue_required_field, customFieldsWrapper, false);
		// The name tag holds the field key, and the value tag holds the starting value.
		v.setTag(R.string.required_field_name_tag, fieldName);
		v.setTag(R.string.required_field_value_tag, value);
		TextView tv = FillerHelper.fillTextView(v, R.id.label, label);
		TextView contentTV = FillerHelper.fillTextView(v, R.id.content, value.toString());
		if (!this.mCustomField.isRequired()) {
			v.findViewById(R.id.required).setVisibility(View.GONE);
		} else {
			v.findViewById(R.id.required).setVisibility(View.VISIBLE);
		}
		// Runs before the row is attached, so the decor view's width may still be 0. updateRowSize
		// handles that case.
		updateRowSize(v, tv, contentTV, label, value.toString());
		customFieldsWrapper.addView(v);
		return v;
	}

	/**
	 * Updates the row displaying a field in case of the field content does not fit in the screen.
	 *
	 * @param wrapperView View of the field
	 * @param labelTV     The label TextView of the field
	 * @param contentTV   The TextView displaying the field value
	 * @param label       The field label content
	 * @param value       The field value content
	 * @return            The TextView that now displays the value
	 */
	public TextView updateRowSize(View wrapperView, TextView labelTV, TextView contentTV, String label, String value) {
		// The two texts are measured in pixels, each with its own view's paint. For example, a 300
		// px label and a 500 px value give 800, which is more than a 720 px window, so the value
		// moves to big_content.
		float width = labelTV.getPaint().measureText(label);
		width = width + contentTV.getPaint().measureText(value);
		int screenWidth = mActivity.getWindow().getDecorView().getWidth();
		// A width of 0 means the window has not been laid out yet, so the display's pixel width is
		// used instead.
		if (screenWidth == 0) {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			screenWidth = displaymetrics.widthPixels;
		}
		if (width > screenWidth) {
			contentTV.setVisibility(View.GONE);
			contentTV = FillerHelper.fillTextView(wrapperView, R.id.big_content, value);
			contentTV.setVisibility(View.VISIBLE);
		} else {
			contentTV.setVisibility(View.VISIBLE);
			contentTV.setText(value);
		}
		wrapperView.invalidate();
		// Returns whichever view now shows the value, either content or big_content.
		return contentTV;
	}

	public Object getFieldValue() {
		return this.mView.getTag(R.string.required_field_value_tag);
	}

	public T getCustomField() {
		return mCustomField;
	}

	public FragmentActivity getActivity() {
		return mActivity;
	}

	public View getView() {
		return mView;
	}

	public String getKey() {
		return mKey;
	}

}
