/*
 * Seven bare constants with no fields or methods of their own.
 */
package com.elmevik.flyzuki.entities.enums;

public enum IssuesByProjectOptions {
    ASSIGNED_TO_ME,
    ALL,
    DATE,
    PRIORITY,
    WATCHING,
    BY_RECENT,
    NONE,
}
