package com.elmevik.flyzuki.services.routes;

/**
 * Fills the %s of a route with its arguments.
 */
public class Routes {

    public static String getWithArguments(String route, Object... arguments) {
        return String.format(route, arguments);
    }
}
