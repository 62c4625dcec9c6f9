package com.elmevik.flyzuki;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String APPLICATION_ID = "com.elmevik.flyzuki_prynot";
    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "prynot";
    public final static int VERSION_CODE = 1000003;
    public final static String VERSION_NAME = "1.0.3";
}
