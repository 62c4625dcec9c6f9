// Stand-in for Play services' ConnectionResult: the result code of the availability check.
package com.google.android.gms.common;

/**
 * Result codes of GooglePlayServicesUtil.
 */
public class ConnectionResult {

    public static final int SUCCESS = 0;
}
