/*
 * Pairs a kind from the Types enum with the role or group name it applies to; both fields are in
 * the create and update views, so a request body carries type and value.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

/**
 * Who may see a comment or worklog: a project role or a group, named by value.
 */
public class VisibilityDTO extends BaseDTO {

    public enum Types {
        ROLE("role"), GROUP("group");

        private String type;

        Types(String type) {
            this.type = type;
        }

        /**
         * Makes each constant serialize as its lower-case string, so ROLE is written as "role" and
         * GROUP as "group".
         */
        @JsonValue
        public String value() {
            return type;
        }
    }

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private Types type;

    @JsonView({Views.CreateView.class, Views.UpdateView.class})
    private String value;

    public VisibilityDTO() {
    }

    public VisibilityDTO(Types type, String value) {
        this.type = type;
        this.value = value;
    }

    public Types getType() {
        return type;
    }

    public void setType(Types type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
