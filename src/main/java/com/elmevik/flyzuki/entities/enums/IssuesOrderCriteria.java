/*
 * Two bare constants, DATE and PRIORITY, with no other members.
 */
package com.elmevik.flyzuki.entities.enums;

public enum IssuesOrderCriteria {
    DATE,
    PRIORITY,
}
