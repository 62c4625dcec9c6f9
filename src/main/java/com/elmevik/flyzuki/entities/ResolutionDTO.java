/*
 * Adds a name to the inherited id and self; two resolutions with the same id are equal, per
 * IdentifiedBaseDTO.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

/**
 * Jira resolution; requests that set it send only its id.
 */
public class ResolutionDTO extends IdentifiedBaseDTO {
    private String name;

    /**
     * Overrides only to attach the create and update views to the inherited id, returning it as
     * is.
     */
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
}
