/*
 * Collects the two parts of an error body: errorMessages as a list of plain strings, and errors as
 * a map from field to its message.
 */
package com.elmevik.flyzuki.entities.errors;

import com.elmevik.flyzuki.entities.BaseDTO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Jira error body: general messages plus messages by field. Both start empty, never null.
 */
public class ErrorWrapperDTO extends BaseDTO {
    private List<String> errorMessages = new ArrayList<String>();
    /**
     * A HashMap keeps no order, so iterating it lists field messages in no fixed order.
     */
    private Map<String, String> errors = new HashMap<String, String>();

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    public void setErrorMessages(List<String> errorMessages) {
        this.errorMessages = errorMessages;
    }

    public Map<String, String> getErrors() {
        return errors;
    }

    public void setErrors(Map<String, String> errors) {
        this.errors = errors;
    }
}
