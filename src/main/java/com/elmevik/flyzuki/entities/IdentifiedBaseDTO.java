package com.elmevik.flyzuki.entities;

/**
 * Entity the server identifies by id and links through its self URL. Two entities of the same
 * class are equal when they carry the same id; without an id only the object itself is equal.
 */
public class IdentifiedBaseDTO extends BaseDTO {
    private String id;
    private String self;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSelf() {
        return self;
    }

    public void setSelf(String self) {
        this.self = self;
    }

    @Override
    public boolean equals(Object o) {
        return o == this || (o != null && o.getClass() == getClass() && getId() != null
            && getId().equals(((IdentifiedBaseDTO) o).getId()));
    }

    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : super.hashCode();
    }
}
