/*
 * Carries a device registration: token, domain URL, user name and badge count, with a device type
 * fixed to "android". Under CreateView, only deviceToken, domainUrl and deviceType carry the view
 * annotation.
 */
package com.elmevik.flyzuki.entities;

import com.fasterxml.jackson.annotation.JsonView;
import com.elmevik.flyzuki.entities.views.Views;

public class PrynotDeviceDTO extends BaseDTO {

    @JsonView(Views.CreateView.class)
    private String deviceToken;

    private String userName;

    @JsonView(Views.CreateView.class)
    private String domainUrl;

    @JsonView(Views.CreateView.class)
    private final String deviceType = "android";

    /**
     * Stored as a String, not a number.
     */
    private String badgeCount;

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public String getBadgeCount() {
        return badgeCount;
    }

    public void setBadgeCount(String badgeCount) {
        this.badgeCount = badgeCount;
    }


    public String getDeviceType() {
        return deviceType;
    }
}
