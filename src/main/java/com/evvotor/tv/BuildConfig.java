package com.evvotor.tv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evvotor.tv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 204;
  public static final String VERSION_NAME = "2.2";
  // Fields from build type: release
  public static final String SERVER_ADDRESS = "api.streaming.example";
  public static final boolean SEND_STATISTICS = true;
  public static final boolean GA_STATISTICS_IS_DRY_RUN = false;
  public static final boolean IS_LOG_ENABLED = false;
}
