package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes available for the Prynot plugin
 */
public class JiraPrynotRoutes {

    /**
     * Plugin routes use their own version "/1.0" instead of the core API's "/latest".
     */
    public static final String PATH = JiraBaseRoutes.API_TYPE + "/zuki" + JiraBaseRoutes.PRYNOT_VERSION;

}
