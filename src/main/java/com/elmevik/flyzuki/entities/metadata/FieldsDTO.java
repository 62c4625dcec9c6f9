/*
 * Holds the metadata of a set of fields: priority, issuetype and resolution get their own typed
 * properties, summary, assignee, description, attachment and project are plain FieldDTO
 * properties, and every other key goes into the attributes map through the typed any-setter. The
 * any-getter writes that map's entries back as top-level keys. isEmpty walks the map and then each
 * named field and returns true only when none of them is required.
 */
package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.elmevik.flyzuki.entities.BaseDTO;

import java.util.HashMap;
import java.util.Map;

public class FieldsDTO extends BaseDTO {
    /**
     * Keyed by the JSON field name; Jackson fills it only with keys that match no named property.
     */
    private Map<String, FieldDTO> attributes = new HashMap<String, FieldDTO>();

    @JsonAnyGetter
    public Map<String, FieldDTO> attributes() {
        return attributes;
    }

    @JsonAnySetter
    public void set(String name, FieldDTO value) {
        // A repeated name replaces the earlier entry.
        attributes.put(name, value);
    }

    /**
     * Made public so callers here can read BaseDTO's leftover attributes. BaseDTO's any-getter and
     * any-setter are switched off here: Jackson allows only one of each, and the typed ones above
     * take every unnamed field.
     */
    @Override
    @JsonAnyGetter(enabled = false)
    public Map<String, Object> unknownAttributes() {
        return super.unknownAttributes();
    }

    @Override
    @JsonAnySetter(enabled = false)
    public void set(String name, Object value) {
        // Called directly it still stores into BaseDTO's map; only Jackson stops routing data
        // here.
        super.set(name, value);
    }

    private PriorityFieldDTO priorityField;
    private IssueTypeFieldDTO issueTypeField;
    private ResolutionFieldDTO resolutionField;
    private FieldDTO summary;
    private FieldDTO assignee;
    private FieldDTO description;
    private FieldDTO attachment;
    private FieldDTO project;

    /**
     * Read and written under the JSON key "priority"; issuetype and resolution below are mapped
     * the same way.
     */
    @JsonProperty("priority")
    public PriorityFieldDTO getPriorityField() {
        return priorityField;
    }

    public void setPriorityField(PriorityFieldDTO priorityField) {
        this.priorityField = priorityField;
    }

    @JsonProperty("issuetype")
    public IssueTypeFieldDTO getIssueTypeField() {
        return issueTypeField;
    }

    public void setIssueTypeField(IssueTypeFieldDTO issueTypeField) {
        this.issueTypeField = issueTypeField;
    }

    @JsonProperty("resolution")
    public ResolutionFieldDTO getResolutionField() {
        return resolutionField;
    }

    public void setResolutionField(ResolutionFieldDTO resolutionField) {
        this.resolutionField = resolutionField;
    }

    public Map<String, FieldDTO> getAttributes() {
        return attributes;
    }

    public void setAttributes(Map<String, FieldDTO> attributes) {
        this.attributes = attributes;
    }

    public FieldDTO getSummary() {
        return summary;
    }

    public void setSummary(FieldDTO summary) {
        this.summary = summary;
    }

    public FieldDTO getAssignee() {
        return assignee;
    }

    public void setAssignee(FieldDTO assignee) {
        this.assignee = assignee;
    }

    public FieldDTO getDescription() {
        return description;
    }

    public void setDescription(FieldDTO description) {
        this.description = description;
    }

    public FieldDTO getAttachment() {
        return attachment;
    }

    public void setAttachment(FieldDTO attachment) {
        this.attachment = attachment;
    }

    public FieldDTO getProject() {
        return project;
    }

    public void setProject(FieldDTO project) {
        this.project = project;
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Only a required attribute makes the result false; the loop returns early when it meets
        // one.
        boolean isEmpty = true;

        if (!attributes.isEmpty()) {
            // Checks the map first, so a required entry there returns false before any named field
            // is looked at.
            for (Map.Entry<String, FieldDTO> fieldEntry : attributes.entrySet()) {
                if (fieldEntry.getValue().isRequired()) {
                    return false;
                }
            }
        }

        // From here isEmpty can only stay true or turn false: each step keeps true only when its
        // field is null or not required.
        if (isEmpty && (priorityField == null || !priorityField.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (issueTypeField == null || !issueTypeField.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (resolutionField == null || !resolutionField.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        // Example: summary required and all else null or optional: true through resolution, false
        // here, and false through project.
        if (isEmpty && (summary == null || !summary.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (assignee == null || !assignee.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (description == null || !description.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (attachment == null || !attachment.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        if (isEmpty && (project == null || !project.isRequired())) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        // True also when every field is null, since a null field counts as not required.
        return isEmpty;
    }
}
