/*
 * Defines relative REST paths built by string concatenation. For example, PATH is
 * "/rest/api/latest" and MY_PERMISSIONS is "/rest/api/latest/mypermissions".
 */
package com.elmevik.flyzuki.services.routes;

/**
 * Routes available for the Jira service.
 *
 */
public class JiraBaseRoutes {

    public static final String API_TYPE = "/rest";
    public static final String VERSION = "/latest";
    /**
     * Used only by the plugin routes, giving them a version segment separate from the general API.
     */
    public static final String PRYNOT_VERSION = "/1.0";

    public static final String PATH = API_TYPE + "/api" + VERSION;

    /**
     * Resolves to "/rest/auth/1/session", outside the versioned api PATH.
     */
    public static final String SESSION = API_TYPE + "/auth" + "/1" +
            "/session";

    public static final String MY_PERMISSIONS = PATH + "/mypermissions";
    public static final String SERVER_INFO = PATH + "/serverInfo";
    public static final String PROJECT = PATH + "/project";
    public static final String ISSUETYPE = PATH + "/issuetype";
    public static final String STATUS = PATH + "/status";
    public static final String PRIORITY = PATH + "/priority";
    public static final String RESOLUTION = PATH + "/resolution";

}
