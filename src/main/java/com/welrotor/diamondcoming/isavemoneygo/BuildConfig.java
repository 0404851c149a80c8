package com.welrotor.diamondcoming.isavemoneygo;

/**
 * Build constants. FLAVOR is not "play": that flavour marks every user premium without a licence
 * check.
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.welrotor.diamondcoming.isavemoneygo";
    public static final String BUILD_TYPE = "debug";
    public static final String FLAVOR = "free";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "6.6.2";
}
