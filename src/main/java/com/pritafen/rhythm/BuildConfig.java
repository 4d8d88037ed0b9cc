package com.pritafen.rhythm;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pritafen.rhythm";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "0.5.33";
  public static final int VERSION_CODE = 184;
}
