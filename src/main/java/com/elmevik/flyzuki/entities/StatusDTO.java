package com.elmevik.flyzuki.entities;

/**
 * Issue status; the app compares statuses by id (see ProjectStatus).
 */
public class StatusDTO extends IdentifiedBaseDTO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
