package com.elmevik.flyzuki.entities;

/**
 * Project role; the roles of a project arrive as name and URL only, without an id.
 */
public class ProjectRoleDTO extends IdentifiedBaseDTO {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
