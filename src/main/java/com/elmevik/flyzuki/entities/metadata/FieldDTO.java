package com.elmevik.flyzuki.entities.metadata;

import com.elmevik.flyzuki.entities.BaseDTO;

import java.util.List;

/**
 * Metadata of one field (createmeta, editmeta, transition fields): its name, whether it is
 * required, its schema and, for option fields, the allowed options.
 */
public class FieldDTO extends BaseDTO {
    private boolean required;
    private String name;
    private FieldSchemaDTO schema;
    private List<CustomFieldOptionDTO> allowedValues;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldSchemaDTO getSchema() {
        return schema;
    }

    public void setSchema(FieldSchemaDTO schema) {
        this.schema = schema;
    }

    public List<CustomFieldOptionDTO> getAllowedValues() {
        return allowedValues;
    }

    public void setAllowedValues(List<CustomFieldOptionDTO> allowedValues) {
        this.allowedValues = allowedValues;
    }
}
