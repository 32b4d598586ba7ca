package com.zalvetec.sgonline;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.zalvetec.sgonline";
    public static final String API_BASE = "https://api.example/api2/index.php/api/";
    public static final String SPARE_BASES = "";

    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 15;
    public static final String VERSION_NAME = "1.13";
}
