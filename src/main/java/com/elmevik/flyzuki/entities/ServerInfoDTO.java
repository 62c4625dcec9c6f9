/*
 * Holds two strings of the server description, the base URL and the version; both stay null until
 * deserialized or set.
 */
package com.elmevik.flyzuki.entities;

/**
 * Jira server description (serverInfo).
 */
public class ServerInfoDTO extends BaseDTO {
    private String baseUrl;
    private String version;

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
