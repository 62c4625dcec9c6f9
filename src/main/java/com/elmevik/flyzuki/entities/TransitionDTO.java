/*
 * Carries one transition: an id, a name, the status it leads to and the field metadata it uses.
 * Equality goes by id when the other object is a TransitionDTO and falls back to BaseDTO's equals
 * otherwise.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

public class TransitionDTO extends BaseDTO {
    /**
     * Only id is tagged for the create view; whether the untagged name, status and fields are
     * written under that view depends on the mapper's default view inclusion.
     */
    @JsonView(Views.CreateView.class)
    private String id;

    private String name;
    private StatusDTO status;
    private com.elmevik.flyzuki.entities.metadata.FieldsDTO fields;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The status is read and written under the JSON key "to", not "status".
     */
    @JsonProperty("to")
    public StatusDTO getStatus() {
        return status;
    }

    public void setStatus(StatusDTO status) {
        this.status = status;
    }

    public com.elmevik.flyzuki.entities.metadata.FieldsDTO getFields() {
        return fields;
    }

    public void setFields(com.elmevik.flyzuki.entities.metadata.FieldsDTO fields) {
        this.fields = fields;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TransitionDTO && o != null ? ((TransitionDTO) o).getId().equals(getId()) : super.equals(o);
    }
}
