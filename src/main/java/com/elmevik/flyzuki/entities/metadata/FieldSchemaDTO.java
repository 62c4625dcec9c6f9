/*
 * Describes a field's schema as read from JSON: the type, items and custom keys arrive as raw
 * strings, and typed getters turn them into enum constants on first call. Parsing quotes the raw
 * string into a JSON string literal and lets the mapper from createMapper match it against each
 * constant's @JsonValue. The typed setters write both the enum and its raw string, so the two stay
 * in step when set that way. isJiraCustom builds on getCustom and the cached list of all custom
 * types.
 */
package com.elmevik.flyzuki.entities.metadata;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.elmevik.flyzuki.entities.BaseDTO;

import java.util.Arrays;
import java.util.List;

public class FieldSchemaDTO extends BaseDTO {

    public enum FieldTypes {
        STRING("string"),
        ARRAY("array");

        private String type;

        FieldTypes(String type) {
            this.type = type;
        }

        /**
         * Jackson uses this string both to write the constant and to match it when reading, which
         * the lazy getters below rely on.
         */
        @JsonValue
        public String value() {
            return type;
        }
    }

    public enum CustomTypes {
        URL("com.atlassian.jira.plugin.system.customfieldtypes:url"),
        SELECT("com.atlassian.jira.plugin.system.customfieldtypes:select", true),
        MULTI_SELECT("com.atlassian.jira.plugin.system.customfieldtypes:multiselect", true),
        CASCADING_SELECT("com.atlassian.jira.plugin.system.customfieldtypes:cascadingselect", true),
        RADIO_BUTTONS("com.atlassian.jira.plugin.system.customfieldtypes:radiobuttons", true),
        FLOAT("com.atlassian.jira.plugin.system.customfieldtypes:float"),
        DATE_TIME("com.atlassian.jira.plugin.system.customfieldtypes:datetime"),
        DATE_PICKER("com.atlassian.jira.plugin.system.customfieldtypes:datepicker"),
        MULTI_CHECKBOXES("com.atlassian.jira.plugin.system.customfieldtypes:multicheckboxes", true),
        TEXT_FIELD("com.atlassian.jira.plugin.system.customfieldtypes:textfield"),
        TEXT_AREA("com.atlassian.jira.plugin.system.customfieldtypes:textarea");

        /**
         * Built once on the first valuesList call and reused after.
         */
        private static List<CustomTypes> valuesList;

        private String type;
        private boolean hasCustomFieldOptions;

        CustomTypes(String type) {
            // Six constants use this constructor and so report no field options; the five given
            // true report them.
            this(type, false);
        }

        CustomTypes(String type, boolean hasCustomFieldOptions) {
            this.type = type;
            this.hasCustomFieldOptions = hasCustomFieldOptions;
        }

        public static List<CustomTypes> valuesList() {
            if (valuesList == null) {
                // Arrays.asList gives a fixed-size list, so adding or removing through it throws.
                valuesList = Arrays.asList(values());
            }

            return valuesList;
        }

        @JsonValue
        public String value() {
            return type;
        }

        public boolean hasCustomFieldOptions() {
            return hasCustomFieldOptions;
        }
    }

    public static String addQuotes(String value) {
        // Example: string becomes "string" with the quote characters included, a JSON string
        // literal the mapper can read.
        return "\"" + value + "\"";
    }

    private String rawType;
    private String system;
    private String rawItems;
    private String rawCustom;
    private long customId;
    private FieldTypes type;
    private CustomTypes custom;
    private FieldTypes items;

    @JsonProperty("type")
    public String getRawType() {
        return rawType;
    }

    public void setRawType(String rawType) {
        this.rawType = rawType;
    }

    public String getSystem() {
        return system;
    }

    public void setSystem(String system) {
        this.system = system;
    }

    @JsonProperty("items")
    public String getRawItems() {
        return rawItems;
    }

    public void setRawItems(String rawItems) {
        this.rawItems = rawItems;
    }

    @JsonProperty("custom")
    public String getRawCustom() {
        return rawCustom;
    }

    public void setRawCustom(String rawCustom) {
        this.rawCustom = rawCustom;
    }

    public long getCustomId() {
        return customId;
    }

    public void setCustomId(long customId) {
        this.customId = customId;
    }

    public FieldTypes getType() {
        if (type == null) {
            try {
                // Example: rawType "array" is quoted and read as FieldTypes.ARRAY. If readValue
                // throws, the trace is printed and null returned; type stays null, so the next
                // call parses again.
                type = createMapper().readValue(addQuotes(rawType), FieldTypes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return type;
    }

    @JsonIgnore
    public void setType(FieldTypes type) {
        this.type = type;

        if (type != null) {
            // Keeps rawType in step: ARRAY sets "array", null clears both.
            rawType = type.value();
        } else {
            rawType = null;
        }
    }

    public CustomTypes getCustom() {
        if (custom == null) {
            try {
                // Same parse as getType, matched against the CustomTypes values; on failure null
                // is returned and a later call retries.
                custom = createMapper().readValue(addQuotes(rawCustom), CustomTypes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return custom;
    }

    @JsonIgnore
    public void setCustom(CustomTypes custom) {
        this.custom = custom;

        if (custom != null) {
            rawCustom = custom.value();
        } else {
            rawCustom = null;
        }
    }

    public FieldTypes getItems() {
        if (items == null) {
            try {
                items = createMapper().readValue(addQuotes(rawItems), FieldTypes.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return items;
    }

    @JsonIgnore
    public void setItems(FieldTypes items) {
        this.items = items;

        if (items != null) {
            // Same pairing as setType: ARRAY sets rawItems to "array", null clears both.
            rawItems = items.value();
        } else {
            rawItems = null;
        }
    }

    public boolean isJiraCustom() {
        // True only with no system value and a custom value that parses to a constant; an
        // unparsable one gives null, which indexOf reports as -1. A non-null system skips the
        // parse.
        return system == null && CustomTypes.valuesList().indexOf(getCustom()) != -1;
    }
}
