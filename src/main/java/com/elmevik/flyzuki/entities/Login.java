/*
 * Holds a user's credentials, token and server host. setHost splits a raw host string into a port
 * chosen by its scheme prefix and a bare host name; getHostWithVerb puts the scheme back.
 */
package com.elmevik.flyzuki.entities;

import org.apache.commons.lang.StringUtils;

public class Login {

    public static final int HTTPS_PORT = 443;
    public static final int HTTP_PORT = 80;

    /**
     * Scheme prefixes that setPortFromHost and normalizeHost match against and getHostWithVerb
     * prepends.
     */
    private String HTTPS = "https://", HTTP = "http://";

    private String token;
    private String userName;
    private String password;
    private int port;

    private String host;

    public Login(String userName, String password, String token, String host) {

        setUserName(userName);
        setPassword(password);
        setToken(token);
        setHost(host);
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getPort() {
        return port;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        // The port must be read before normalizeHost strips the scheme prefix. A host given with
        // the https prefix and a trailing slash yields port 443 and the bare name. A host with no
        // scheme gets port 80, so getHostWithVerb then prefixes http. A null host throws
        // NullPointerException.
        setPortFromHost(host);
        this.host = normalizeHost(host);
    }

    public String getHostWithVerb() {
        return (port == HTTPS_PORT ? HTTPS : HTTP) + getHost();
    }

    private void setPortFromHost(String host) {
        if (host.startsWith(HTTPS)) {
            port = HTTPS_PORT;
        } else {
            port = HTTP_PORT;
        }
    }

    private String normalizeHost(String host) {
        // Removes only one trailing slash, and does so before the scheme prefixes are stripped.
        if (host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        // indexOf finds the prefix anywhere in the string, and everything up to and including it
        // is dropped.
        int index = host.indexOf(HTTPS);
        if (index != -1) {
            host = host.substring(index + HTTPS.length(), host.length());
        }
        index = host.indexOf(HTTP);
        if (index != -1) {
            host = host.substring(index + HTTP.length(), host.length());
        }
        return host;
    }

    public boolean hasLoginData() {
        // The token is not required here, only host, user name and password.
        return StringUtils.isNotBlank(host)
            && StringUtils.isNotBlank(userName)
            && StringUtils.isNotBlank(password);
    }
}
