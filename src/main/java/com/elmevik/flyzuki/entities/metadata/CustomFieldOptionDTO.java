/*
 * Holds one option value that may nest: a list of children for options below it and a single child
 * for one chosen sub-option. Only id and child are tagged for the create and update views;
 * valueAndChild renders the pair as text.
 */
package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.IdentifiedBaseDTO;
import com.elmevik.flyzuki.entities.utils.ToString;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.List;

public class CustomFieldOptionDTO extends IdentifiedBaseDTO {
    private List<CustomFieldOptionDTO> children;
    private CustomFieldOptionDTO child;
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public List<CustomFieldOptionDTO> getChildren() {
        return children;
    }

    public void setChildren(List<CustomFieldOptionDTO> children) {
        this.children = children;
    }

    public boolean isParent() {
        // False for both a null and an empty children list.
        return getChildren() != null && !getChildren().isEmpty();
    }

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    public CustomFieldOptionDTO getChild() {
        return child;
    }

    public void setChild(CustomFieldOptionDTO child) {
        this.child = child;
    }

    @ToString
    public String valueAndChild() {
        // Example: value "A" with child value "B" gives "A -> B"; with no child, just "A".
        return getChild() == null ? getValue() : getValue() + " -> " + getChild().getValue();
    }

    @Override
    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    public String getId() {
        return super.getId();
    }
}
