package com.solnofen.dddispatch;

public final class BuildConfig {
    public static final Boolean debug = false;
    public static final Boolean impersonate = BuildConfig.debug;
    public static final Boolean skipfcm = BuildConfig.impersonate;

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String APPLICATION_ID = "com.solnofen.dddispatch";
    public static final String VERSION_NAME = "1.77";
    public static final int VERSION_CODE = 63;


    public static final String ServerUrl = "https://app.example/";
}
