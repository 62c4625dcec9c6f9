package com.elmevik.flyzuki.entities;

import java.util.HashMap;
import java.util.Map;

/**
 * Body of an issue edit: {"fields":{field id: new value}}.
 */
public class IssueUpdatedFieldsDTO extends BaseDTO {
    private Map<String, Object> fields = new HashMap<String, Object>();

    public Map<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, Object> fields) {
        this.fields = fields;
    }
}
