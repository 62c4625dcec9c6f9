/*
 * Holds one entry of an issue's activity list: the DTO it came from, the text and action labels, a
 * user image URL, an icon id, a date and the activity type. The text fields start as empty strings
 * and the icon id starts as -1 until they are set.
 */
package com.elmevik.flyzuki.entities;

import java.util.Date;

public class IssueActivityDTO extends BaseDTO {

    /**
     * Typed as BaseDTO, so any DTO can be stored as the origin of the entry.
     */
    private BaseDTO source;
    /**
     * Starts as "" rather than null, so callers reading it before it is set get an empty string.
     * action starts the same way.
     */
    private String content = "";
    private String userImageUrl;
    private String action = "";
    /**
     * Stays -1 until setActionIconId assigns a value.
     */
    private int actionIconId = -1;
    private Date date;
    private IssueDTO.ActivityTypes activityType;

    //getters

    public String getContent() {
        return content;
    }

    public String getAction() {
        return action;
    }


    public String getUserImageUrl() {
        return userImageUrl;
    }

    public int getActionIconId() {
        return actionIconId;
    }

    public Date getDate() {
        return date;
    }

    public IssueDTO.ActivityTypes getActivityType() {
        return activityType;
    }

    //setters

    public void setContent(String content) {
        this.content = content;
    }


    public void setAction(String action) {
        this.action = action;
    }


    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public void setActionIconId(int actionIconId) {
        this.actionIconId = actionIconId;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setActivityType(IssueDTO.ActivityTypes activityType) {
        this.activityType = activityType;
    }

    public BaseDTO getSource() {
        return source;
    }

    public void setSource(BaseDTO source) {
        this.source = source;
    }
}
