package com.selrodex.app;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.selrodex.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String OAK = "YOUR_OAK";
    public static final String UTSVersion = "42423537363935";
    public static final int VERSION_CODE = 222;
    public static final String VERSION_NAME = "1.2.2";
}
