package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes related to Roles inside a Project
 */
public class JiraProjectsRoutes {

    /**
     * A relative suffix meant to be added to a project route.
     */
    public static final String RELATIVE_ROLE_PATH = "/role";
}
