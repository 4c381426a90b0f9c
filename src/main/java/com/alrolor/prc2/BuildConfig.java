package com.alrolor.prc2;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.alrolor.prc2";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "0.09.011";
  public static final boolean isRobot = true;
  public static final boolean isResAbout = false;
  public static final boolean isPersonNullTest = false;
}
