/*
 * Holds the app's custom C2D_MESSAGE permission name as a string constant.
 */
package com.elmevik.flyzuki;

public final class Manifest {
  public static final class permission {
    public final static String C2D_MESSAGE = "com.elmevik.flyzuki_prynot.permission.C2D_MESSAGE";
  }
}
