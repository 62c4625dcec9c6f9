package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes related to filters and saved filters
 */
public class JiraFiltersRoutes {

    /**
     * Gives "/rest/api/latest/filter".
     */
    public static final String PATH = JiraBaseRoutes.PATH + "/filter";
    public static final String FAVOURITE = PATH + "/favourite";
}
