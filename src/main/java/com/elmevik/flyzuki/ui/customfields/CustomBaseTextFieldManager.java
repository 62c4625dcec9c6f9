/*
 * Lets the user type a field's value straight into the row, for any text-like manager such as text
 * and float. A click hides the read-only value views and shows an EditText seeded from the row's
 * value tag. Each keystroke runs the typed text through parseValue and stores the result in that
 * tag. Losing focus hides the EditText again and redraws the row from the tag. Subclasses change
 * only how text becomes a stored value.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.ui.utils.KeyboardUtils;

/**
 * Base class for custom fields that allow to input some kind of text. I.e. {@link CustomTextFieldManager} and {@link CustomFloatFieldManager}
 */
public abstract class CustomBaseTextFieldManager<T extends FieldDTO> extends CustomFieldManager<T> {

	public CustomBaseTextFieldManager(Fragment fragment, String key, T field, Object currentValue, ViewGroup wrapper) {
		super(fragment.getActivity(), key, field, currentValue, wrapper);
	}

	public CustomBaseTextFieldManager(FragmentActivity activity, String key, T field, Object currentValue, ViewGroup wrapper) {
		super(activity, key, field, currentValue, wrapper);
	}

	@Override
	public void onRequiredFieldClick(final View wrapperView) {
		super.onRequiredFieldClick(wrapperView);
		// Both read-only views are hidden, because updateRowSize may have shown either one,
		// depending on how long the value was.
		wrapperView.findViewById(R.id.content).setVisibility(View.GONE);
		wrapperView.findViewById(R.id.big_content).setVisibility(View.GONE);
		final EditText valueTV = (EditText) wrapperView.findViewById(R.id.value);
		valueTV.setVisibility(View.VISIBLE);
		// A new row always holds at least "", but this also keeps the toString call below from
		// failing if the tag is null.
		if (wrapperView.getTag(R.string.required_field_value_tag) == null) {
			wrapperView.setTag(R.string.required_field_value_tag, "");
		}

		valueTV.setText(wrapperView.getTag(R.string.required_field_value_tag).toString());
		// The EditText's own plain tag holds the watcher added on the previous click. Removing it
		// first leaves only one watcher writing the tag, however many times the row is clicked.
		if (valueTV.getTag() instanceof TextWatcher) {
			valueTV.removeTextChangedListener((TextWatcher) valueTV.getTag());//Needed to avoid concurrent listeners in the view
		}
		TextWatcher addWatcher = new TextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				// The parsed value replaces the tag on every edit, so getFieldValue always returns
				// what is currently typed.
				wrapperView.setTag(R.string.required_field_value_tag, parseValue(s.toString()));
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
		};
		valueTV.addTextChangedListener(addWatcher);
		valueTV.setTag(addWatcher);

		valueTV.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					onRequiredFieldUnfocused(wrapperView);
				} else {
					KeyboardUtils.show(getActivity());
				}
			}
		});
		// Requesting focus fires the listener above with hasFocus true, which opens the keyboard.
		valueTV.requestFocus();
	}

	private void onRequiredFieldUnfocused(View v) {
		EditText valueTV = (EditText) v.findViewById(R.id.value);
		valueTV.setVisibility(View.GONE);
		TextView contentTV = (TextView) v.findViewById(R.id.content);
		TextView tv = (TextView) v.findViewById(R.id.label);
		// The row is measured again with the stored value's text, so a long entry moves to the
		// big_content view.
		updateRowSize(v, tv, contentTV, tv.getText().toString(), v.getTag(R.string.required_field_value_tag).toString());
		KeyboardUtils.hide(getActivity(), valueTV.getWindowToken());
	}

	/**
	 * Method that should be overriden in order to parse the written String in the EditText.
	 */
	protected Object parseValue(String value) {
		// The text is stored unchanged by default. CustomFloatFieldManager overrides this to store
		// a Double.
		return value;
	}
}
