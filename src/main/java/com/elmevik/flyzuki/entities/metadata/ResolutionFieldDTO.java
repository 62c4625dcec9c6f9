/*
 * Maps the resolution field's metadata: whether a resolution must be given and, under the
 * allowedValues key, the resolutions offered; both stay false and null when the keys are absent.
 */
package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ResolutionDTO;

import java.util.List;

/**
 * Metadata of the resolution field, whose allowed values are the resolutions to choose from.
 */
public class ResolutionFieldDTO extends BaseDTO {
    private boolean required;
    private List<ResolutionDTO> resolutions;

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Renaming the getter also renames setResolutions, because Jackson treats the pair as one
     * property.
     */
    @JsonProperty("allowedValues")
    public List<ResolutionDTO> getResolutions() {
        return resolutions;
    }

    public void setResolutions(List<ResolutionDTO> resolutions) {
        this.resolutions = resolutions;
    }
}
