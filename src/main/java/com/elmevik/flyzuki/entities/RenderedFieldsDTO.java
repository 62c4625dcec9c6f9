package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Map;

/**
 * The rendered (HTML) field values of an issue, keyed by field id.
 */
public class RenderedFieldsDTO extends BaseDTO {

    @JsonIgnore
    public Map<String, Object> attributes() {
        return unknownAttributes();
    }
}
