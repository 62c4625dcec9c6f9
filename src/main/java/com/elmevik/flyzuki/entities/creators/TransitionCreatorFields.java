/*
 * Holds the assignee and resolution to set during a transition, plus any extra attributes kept in
 * BaseDTO's unknown-attribute map. isEmpty reports true only when all three are absent.
 */
package com.elmevik.flyzuki.entities.creators;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.ResolutionDTO;
import com.elmevik.flyzuki.entities.UserDTO;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.Map;

public class TransitionCreatorFields extends BaseDTO {

    @JsonView({Views.CreateTransitionView.class,
            Views.CreateTransitionWithFieldsView.class})
    private UserDTO assignee;

    @JsonView({Views.CreateTransitionView.class,
            Views.CreateTransitionWithFieldsView.class})
    private ResolutionDTO resolution;

    @JsonProperty("resolution")
    public ResolutionDTO getResolution() {
        return resolution;
    }

    public void setResolution(ResolutionDTO resolution) {
        this.resolution = resolution;
    }

    @JsonProperty("assignee")
    public UserDTO getAssignee() {
        return assignee;
    }

    public void setAssignee(UserDTO assignee) {
        this.assignee = assignee;
    }

    @JsonIgnore
    public Map<String, Object> attributes() {
        return unknownAttributes();
    }

    /**
     * Written under the transition views, like assignee and resolution.
     */
    @Override
    @JsonView({Views.CreateTransitionView.class,
            Views.CreateTransitionWithFieldsView.class})
    public Map<String, Object> unknownAttributes() {
        return super.unknownAttributes();
    }

    @JsonIgnore
    public boolean isEmpty() {
        // Starts from whether the extra-attribute map is empty; each later step can only keep true
        // or turn it false, never back to true.
        boolean isEmpty = attributes().isEmpty();

        if (isEmpty && resolution == null) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        // Example: no extra attributes, resolution null, assignee set: true before this check,
        // then false here.
        if (isEmpty && assignee == null) {
            isEmpty = true;
        } else {
            isEmpty = false;
        }

        return isEmpty;
    }
}
