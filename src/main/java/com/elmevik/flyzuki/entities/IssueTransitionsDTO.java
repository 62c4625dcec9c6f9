/*
 * Carries one transitions list; the field has no initial value, so getTransitions gives null until
 * something sets it.
 */
package com.elmevik.flyzuki.entities;

import java.util.List;

/**
 * The transitions an issue can take now.
 */
public class IssueTransitionsDTO extends BaseDTO {
    private List<TransitionDTO> transitions;

    public List<TransitionDTO> getTransitions() {
        return transitions;
    }

    public void setTransitions(List<TransitionDTO> transitions) {
        this.transitions = transitions;
    }
}
