package com.elmevik.flyzuki.activities.notifications;

import com.elmevik.flyzuki.entities.BaseDTO;

/**
 * Push payload of an issue event: the issue key and the message to show.
 */
public class IssueNotificationDTO extends BaseDTO {

    private String key;

    private String message;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
