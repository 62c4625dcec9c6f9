/*
 * Builds one row for each custom field in a field map and later collects all their values into a
 * map keyed by field key. initialize looks up each field's custom schema type in a type-to-class
 * mapping. It converts the matching current value with getValue and creates the manager by
 * reflection, passing the Fragment constructor when a fragment was given and the activity
 * constructor otherwise. Each manager adds its own row to the container named
 * required_fields_wrapper, so rows appear in the order the field map is iterated.
 * retrieveRequiredFieldsValues asks every manager built this way for its value.
 */
package com.elmevik.flyzuki.ui.customfields;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

import com.fasterxml.jackson.core.type.TypeReference;
import com.elmevik.flyzuki.R;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.metadata.CustomFieldOptionDTO;
import com.elmevik.flyzuki.entities.metadata.FieldDTO;
import com.elmevik.flyzuki.entities.metadata.FieldSchemaDTO;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class that handles a set of custom fields.
 */
public class CustomFieldsManager {

	private Map<String, FieldDTO> mCustomFields;
	private List<CustomFieldManager> mCustomFieldManagers = new ArrayList<>();

	private FragmentActivity mActivity;
	private Fragment mFragment;
	public static final String VALUE_KEY = "value";
	/**
	 * Maps each supported custom type to its manager class. A field whose type has no entry here
	 * gets no row.
	 */
	private Map<FieldSchemaDTO.CustomTypes, Class<? extends CustomFieldManager>> mCustomTypesManagerMapping = new HashMap<>();

	public CustomFieldsManager(FragmentActivity activity, Fragment fragment, Map<String, FieldDTO> fields, Map<String, Object> currentValues) {
		mFragment = fragment;
		mActivity = activity;
		initialize(fields, currentValues);
	}

	public CustomFieldsManager(Fragment fragment, Map<String, FieldDTO> fields, Map<String, Object> currentValues) {
		this(fragment.getActivity(), fragment, fields, currentValues);
	}

	public CustomFieldsManager(FragmentActivity activity, Map<String, FieldDTO> fields, Map<String, Object> currentValues) {
		this(activity, null, fields, currentValues);
	}

	private void setUpMapping() {
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.TEXT_FIELD, CustomTextFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.TEXT_AREA, CustomTextAreaFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.CASCADING_SELECT, CustomCascadingSelectFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.DATE_PICKER, CustomDatePickerFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.DATE_TIME, CustomDateTimeFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.FLOAT, CustomFloatFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.MULTI_CHECKBOXES, CustomMultiCheckboxesFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.MULTI_SELECT, CustomMultiSelectFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.RADIO_BUTTONS, CustomRadioButtonsFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.SELECT, CustomSelectFieldManager.class);
		mCustomTypesManagerMapping.put(FieldSchemaDTO.CustomTypes.URL, CustomUrlFieldManager.class);
	}

	private void initialize(Map<String, FieldDTO> fields, Map<String, Object> currentValues) {
		this.mCustomFields = fields;
		setUpMapping();
		// The container has to be in the activity's layout already, because the managers add their
		// rows to it.
		ViewGroup customFieldsWrapper = (ViewGroup) mActivity.findViewById(R.id.required_fields_wrapper);
		for (Map.Entry<String, FieldDTO> entry : fields.entrySet()) {
			//Just handle the custom type fields at this moment
			if (entry.getValue().getSchema().isJiraCustom() && mCustomTypesManagerMapping.containsKey(entry.getValue().getSchema().getCustom())) {
				Class<? extends CustomFieldManager> clazz = mCustomTypesManagerMapping.get(entry.getValue().getSchema().getCustom());
				Object value = getValue(currentValues.get(entry.getKey()));
				try {
					if (mFragment != null) {
						// getConstructor needs exact parameter types. The field's runtime class is
						// used as the third type, so the manager class has to declare a public
						// constructor taking that exact class.
						Constructor<? extends CustomFieldManager> c = clazz
								.getConstructor(Fragment.class, String.class, entry.getValue().getClass(), Object.class, ViewGroup.class);
						mCustomFieldManagers.add(c.newInstance(mFragment, entry.getKey(), entry.getValue(), value, customFieldsWrapper));
					} else {
						Constructor<? extends CustomFieldManager> c = clazz
								.getConstructor(FragmentActivity.class, String.class, entry.getValue().getClass(), Object.class, ViewGroup.class);
						mCustomFieldManagers.add(c.newInstance(mActivity, entry.getKey(), entry.getValue(), value, customFieldsWrapper));
					}
				} catch (Exception e) {
					// A reflection failure, or an exception thrown by the manager's constructor,
					// is printed. That field is left out, and the other fields are still
					// processed.
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A map becomes one CustomFieldOptionDTO and a list becomes a list of them, both through the
	 * Jackson mapper from BaseDTO. Anything else becomes its string form, and null stays null. For
	 * example, 3.5 becomes "3.5", which the float and date managers parse back later.
	 */
	public Object getValue(Object object) {
		Object value = null;
		if (object != null) {
			if (object instanceof Map) {
				value = BaseDTO.createMapper().convertValue(object, CustomFieldOptionDTO.class);
			} else if (object instanceof List) {
				value = BaseDTO.createMapper().convertValue(object, new TypeReference<List<CustomFieldOptionDTO>>() {

				});
			} else {
				value = object.toString();
			}
		}
		return value;
	}


	public HashMap<String, Object> retrieveRequiredFieldsValues() {
		HashMap<String, Object> fields = new HashMap<>();
		for (CustomFieldManager fieldManager : mCustomFieldManagers) {
			// getFieldValue is called on the subclass, so date managers return a Date and the
			// float manager returns whatever its tag holds. Duplicate keys cannot occur, because
			// the keys come from the field map.
			fields.put(fieldManager.getKey(), fieldManager.getFieldValue());
		}
		return fields;
	}


}
