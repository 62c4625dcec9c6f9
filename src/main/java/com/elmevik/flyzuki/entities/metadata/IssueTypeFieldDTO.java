package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.IssueTypeDTO;

import java.util.List;

/**
 * Metadata of the issue type field, whose allowed values are the issue types to choose from.
 */
public class IssueTypeFieldDTO extends BaseDTO {
    private boolean required;
    private List<IssueTypeDTO> issueTypes;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    @JsonProperty("allowedValues")
    public List<IssueTypeDTO> getIssueTypes() {
        return issueTypes;
    }

    public void setIssueTypes(List<IssueTypeDTO> issueTypes) {
        this.issueTypes = issueTypes;
    }
}
