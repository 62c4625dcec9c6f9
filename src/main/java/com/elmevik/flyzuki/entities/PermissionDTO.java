/*
 * Holds one permission flag read from JSON.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * One entry of the user's permissions.
 */
public class PermissionDTO extends BaseDTO {

    /**
     * Annotated on the field because there is no setter and havePermission() is not a bean getter
     * name.
     */
    @JsonProperty("havePermission")
    private boolean havePermission;

    public boolean havePermission() {
        return havePermission;
    }
}
