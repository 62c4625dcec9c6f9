package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.metadata.FieldsDTO;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.List;

/**
 * Issue type; requests send only its id. In the create metadata it also carries the field
 * metadata of the type, which must then hold the priority field.
 */
public class IssueTypeDTO extends IdentifiedBaseDTO {
    private String name;
    private FieldsDTO fields;

    @Override
    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    public String getId() {
        return super.getId();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public FieldsDTO getFields() {
        return fields;
    }

    public void setFields(FieldsDTO fields) {
        this.fields = fields;
    }

    /**
     * The priorities allowed for this type, from its field metadata.
     */
    @JsonIgnore
    public List<PriorityDTO> getPriorities() {
        return getFields().getPriorityField().getPriorities();
    }
}
