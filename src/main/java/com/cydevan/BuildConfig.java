package com.cydevan;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cydevan";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.0.1.0";
  public static final int VERSION_CODE = 1010;
  public static final String OAK = "YOUR_OAK_KEY";
  public static final String UTSVersion = "45464236374534";
}
