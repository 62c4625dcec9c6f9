package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes related to Search service
 */
public class JiraSearchRoutes {

    /**
     * Gives "/rest/api/latest/search".
     */
    public static final String PATH = JiraBaseRoutes.PATH + "/search";

}
