package com.elmevik.flyzuki.services.routes;

/**
 * <p/>
 * Routes related to PrynotDevices requests
 */
public class JiraPrynotDevicesRoutes {

    /**
     * Gives "/rest/zuki/1.0/devices".
     */
    public static final String PATH = JiraPrynotRoutes.PATH + "/devices";
    public static final String CLEAR_BADGE = PATH + "/clear_badge";


}
