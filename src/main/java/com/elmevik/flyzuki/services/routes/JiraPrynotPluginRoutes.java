package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes related to PrynotPlugin requests
 */
public class JiraPrynotPluginRoutes {

    /**
     * Gives "/rest/zuki/1.0/plugin".
     */
    public static final String PATH = JiraPrynotRoutes.PATH + "/plugin";
    public static final String CHECK = PATH + "/check";
}
