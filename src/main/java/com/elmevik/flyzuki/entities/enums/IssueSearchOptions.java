/*
 * Seven plain constants; they carry no fields, values or methods.
 */
package com.elmevik.flyzuki.entities.enums;

public enum IssueSearchOptions {
    ASSIGNED_TO_USER,
    RESOLVED,
    REPORTED,
    DATE,
    PRIORITY,
    ALL,
    WATCHED,
}
