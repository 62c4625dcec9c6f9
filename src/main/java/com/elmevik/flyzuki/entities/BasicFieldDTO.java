package com.elmevik.flyzuki.entities;

/**
 * A reference to a field value by id only, as in {"id":"2"}.
 */
public class BasicFieldDTO extends BaseDTO {
    private String id;

    public BasicFieldDTO(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
