package com.elmevik.flyzuki.entities.issue;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.elmevik.flyzuki.entities.BaseDTO;

/**
 * The watches of an issue; isWatching tells whether the logged-in user watches it.
 */
public class WatchesDTO extends BaseDTO {
    private boolean isWatching;

    @JsonProperty("isWatching")
    public boolean isWatching() {
        return isWatching;
    }

    public void setIsWatching(boolean isWatching) {
        this.isWatching = isWatching;
    }
}
