/*
 * Handles a number field. The row's EditText accepts decimal input, and the stored value is a
 * Double whenever the text parses. afterInitialize converts the starting string once, and the
 * parseValue override converts every later edit made through the base text manager.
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

/**
 * Manager for the custom field of type "Float"
 */
public class CustomFloatFieldManager extends CustomBaseTextFieldManager<FieldDTO> {

	public CustomFloatFieldManager(Fragment fragment, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomFloatFieldManager(FragmentActivity activity, String key, FieldDTO field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

	@Override
	protected void afterInitialize() {
		super.afterInitialize();
		if (getFieldValue() != null) {
			// For example, "2.50" is stored as the Double 2.5. A starting value of "" or "abc"
			// fails to parse and stays a string.
			getView().setTag(R.string.required_field_value_tag, parseValue(getFieldValue().toString()));
		}
	}

	/**
	 * Sets a decimal number input type on the value field.
	 */
	public View createCustomFieldRow(LayoutInflater li, ViewGroup customFieldsWrapper, String label, Object value, String fieldName) {
		// This runs from the base constructor, before afterInitialize, so the input type is set
		// before the row can be clicked.
		View v = super.createCustomFieldRow(li, customFieldsWrapper, label, value, fieldName);
		EditText editText = (EditText) v.findViewById(R.id.value);
		editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		return v;
	}

	/**
	 * @return <code>value</code> parsed to Double format, or unchanged if it is not a number
	 */
	protected Object parseValue(String value) {
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			// Text that is not a number, such as "" or "1.2.3", is kept as a string rather than
			// rejected.
			return value;
		}
	}
}
