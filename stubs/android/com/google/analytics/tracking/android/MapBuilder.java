// Stand-in for Google Analytics v3's MapBuilder: builds the parameter map of one hit (app view, event or exception).
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Collects a hit's parameters, keyed by measurement protocol names ("&t" hit type, "&cd" screen name, ...).
 */
public class MapBuilder {

    private final Map<String, String> mParams = new HashMap<String, String>();

    public static MapBuilder createAppView() {
        return new MapBuilder().set("&t", "appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action).set("&el", label)
                .set("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder().set("&t", "exception").set("&exd", description)
                .set("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    /**
     * Sets a parameter; a null value removes it.
     */
    public MapBuilder set(String name, String value) {
        if (name != null) {
            if (value == null) {
                mParams.remove(name);
            } else {
                mParams.put(name, value);
            }
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(mParams);
    }
}
