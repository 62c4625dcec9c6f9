/*
 * Builds the body for performing a transition: the transition itself, an update map from field
 * name to a list of entries, and a fields object. The JSON view picks what is written: CreateView
 * writes only transition, CreateTransitionView adds update, and CreateTransitionWithFieldsView
 * adds fields as well.
 */
package com.elmevik.flyzuki.entities.creators;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.BaseDTO;
import com.elmevik.flyzuki.entities.TransitionDTO;
import com.elmevik.flyzuki.entities.views.Views;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransitionCreator extends BaseDTO {

    @JsonView({Views.CreateTransitionView.class,
            Views.CreateView.class,
            Views.CreateTransitionWithFieldsView.class})
    private TransitionDTO transition;

    @JsonView({Views.CreateTransitionView.class,
            Views.CreateTransitionWithFieldsView.class})
    private HashMap<String, List<BaseDTO>> update;

    @JsonView(Views.CreateTransitionWithFieldsView.class)
    private TransitionCreatorFields fields = new TransitionCreatorFields();

    public TransitionDTO getTransition() {
        return transition;
    }

    public void setTransition(TransitionDTO transition) {
        this.transition = transition;
    }

    public HashMap<String, List<BaseDTO>> getUpdate() {
        return update;
    }

    public void setUpdate(HashMap<String, List<BaseDTO>> update) {
        this.update = update;
    }

    @JsonIgnore
    public HashMap<String, List<BaseDTO>> getAndInitializeUpdate() {
        // Creates the map on first use; update stays null until this or setUpdate is called.
        if (update == null) {
            update = new HashMap<String, List<BaseDTO>>();
        }

        return getUpdate();
    }

    @JsonIgnore
    public List<BaseDTO> getAndInitializeUpdateField(String field) {
        // Goes through getAndInitializeUpdate, so the map exists before get and put.
        List<BaseDTO> fieldData = getAndInitializeUpdate().get(field);

        if (fieldData == null) {
            fieldData = new ArrayList<BaseDTO>();

            // Stores the new list before returning it, so entries the caller adds land in the map;
            // a second call for the same field returns that same list.
            getUpdate().put(field, fieldData);
        }

        return fieldData;
    }

    public TransitionCreatorFields getFields() {
        return fields;
    }

    public void setFields(TransitionCreatorFields fields) {
        this.fields = fields;
    }
}
