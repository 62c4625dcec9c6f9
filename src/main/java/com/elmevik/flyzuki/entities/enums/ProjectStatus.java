/*
 * Two constants whose toString gives a numeric string rather than the name: CLOSED gives "6",
 * RESOLVED gives "5".
 */
package com.elmevik.flyzuki.entities.enums;

public enum ProjectStatus {
    CLOSED,
    RESOLVED;

    @Override
    public String toString() {
        String value = null;
        switch (this) {
            case CLOSED:
                value = "6";
                break;
            case RESOLVED:
                value = "5";
                break;
            default:
                break;
        }
        return value;
    }
}
