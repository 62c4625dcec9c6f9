/*
 * Maps the priority field's metadata: the required flag and, under the allowedValues key, the
 * priorities offered; IssueTypeDTO.getPriorities reads this list through
 * FieldsDTO.getPriorityField.
 */
package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.PriorityDTO;

import java.util.List;

/**
 * Metadata of the priority field, whose allowed values are the priorities to choose from.
 */
public class PriorityFieldDTO extends BaseDTO {
    private boolean required;
    private List<PriorityDTO> priorities;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * The rename on the getter also covers setPriorities, since Jackson joins both into one
     * property.
     */
    @JsonProperty("allowedValues")
    public List<PriorityDTO> getPriorities() {
        return priorities;
    }

    public void setPriorities(List<PriorityDTO> priorities) {
        this.priorities = priorities;
    }
}
