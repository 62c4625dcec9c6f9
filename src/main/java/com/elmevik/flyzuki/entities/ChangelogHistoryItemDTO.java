/*
 * Holds one field change inside a changelog entry: the field name, its type, and the raw and
 * display values before and after. Setting the field name also resolves it against
 * ChangelogEvents, so getFieldEvent gives the matching constant, or null for fields that are not
 * tracked.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class ChangelogHistoryItemDTO extends BaseDTO {

    private String field;
    private String fieldType;
    private String from;
    private String fromString;
    private String to;
    private String toString;
    private ChangelogEvents fieldEvent;

    public ChangelogHistoryItemDTO() {

    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        // findByName calls equals on the argument, so a null field throws a NullPointerException
        // here. Example: "status" resolves to STATUS, while "labels" resolves to null.
        this.fieldEvent = ChangelogEvents.findByName(field);
        this.field = field;
    }

    /**
     * The JSON key is lowercase "fieldtype", unlike the Java property name.
     */
    @JsonProperty("fieldtype")
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getFromString() {
        return fromString;
    }

    public void setFromString(String fromString) {
        this.fromString = fromString;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getToString() {
        return toString;
    }

    public void setToString(String toString) {
        this.toString = toString;
    }

    public ChangelogEvents getFieldEvent() {
        return fieldEvent;
    }

    /**
     * Sets the enum directly, apart from field, so the two can end up disagreeing.
     */
    public void setFieldEvent(ChangelogEvents fieldEvent) {
        this.fieldEvent = fieldEvent;
    }

    /**
     *
     * @return true if the item's field is one of the events listed in ChangelogEvents
     */
    public boolean isEventItem() {
        // Builds a new name list on each call. The match is case-sensitive, and a null field gives
        // false.
        return ChangelogEvents.eventNames().contains(field);
    }
    /**
     * Enum used to identify the relevant items in the changelog list of a Issue.
     */
    public enum ChangelogEvents {
        /**
         * Each constant's string is the field name as it appears in a changelog item. findByName
         * and eventNames compare against these strings.
         */
        STATUS("status"), ISSUE_TYPE("issuetype"), PRIORITY("priority"), SUMMARY("summary"),
        DESCRIPTION("description"), ASSIGNEE("assignee");

        private String eventName;

        ChangelogEvents(String eventName) {
            this.eventName = eventName;
        }

        public String eventName() {
            return eventName;
        }

        /**
         * Gets a List of Strings containing the names of all the events set in this enum
         * @return List of Strings with event names
         */
        public static List<String> eventNames() {
            List<String> names = new ArrayList<>();
            for (ChangelogEvents event : values()) {
                names.add(event.eventName());
            }
            return names;
        }

        /**
         * Returns the first constant whose name equals the argument, or null if none does. The
         * loop stops as soon as it finds a match.
         */
        public static ChangelogEvents findByName(String eventName) {
            ChangelogEvents event = null;
            ChangelogEvents[] events = values();
            for (int index = 0; index < events.length && event == null; index++) {
                if (eventName.equals(events[index].eventName())) {
                    event = events[index];
                }
            }
            return event;
        }
    }

    public enum FieldTypes {
        /**
         * The strings "jira" and "custom" are the wire forms of the two field types.
         */
        JIRA("jira"), CUSTOM("custom");

        private String fieldName;

        FieldTypes(String fieldName) {
            this.fieldName = fieldName;
        }

        public String fieldName() {
            return fieldName;
        }
    }
}
