/*
 * Holds user routes under "/rest/api/latest/user"; ASSIGNABLE_SEARCH resolves to
 * "/rest/api/latest/user/assignable/search".
 */
package com.elmevik.flyzuki.services.routes;

/**
 * Routes related to Users
 */
public class JiraUsersRoutes {

    public static final String PATH = JiraBaseRoutes.PATH + "/user";
    public static final String ASSIGNABLE = PATH + "/assignable";
    public static final String ASSIGNABLE_MULTI_PROJECT_SEARCH = ASSIGNABLE + "/multiProjectSearch";
    public static final String ASSIGNABLE_SEARCH = ASSIGNABLE + "/search";

}
