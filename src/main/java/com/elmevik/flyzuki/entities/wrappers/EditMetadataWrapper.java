/*
 * Wraps the fields block of edit metadata, and skips unknown JSON properties instead of failing
 * the read.
 */
package com.elmevik.flyzuki.entities.wrappers;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.metadata.FieldsDTO;

@JsonIgnoreProperties(ignoreUnknown = true)
public class EditMetadataWrapper extends BaseDTO {
	/**
	 * Starts as an empty FieldsDTO, so getFields returns null only after setFields(null).
	 */
	private FieldsDTO fields = new FieldsDTO();

	public FieldsDTO getFields() {
		return fields;
	}

	public void setFields(FieldsDTO fields) {
		this.fields = fields;
	}
}
