// Stand-in for Play services' GooglePlayServicesUtil: a device capability stand-in that always answers available.
package com.google.android.gms.common;

import android.content.Context;

/**
 * Play services availability check.
 */
public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
