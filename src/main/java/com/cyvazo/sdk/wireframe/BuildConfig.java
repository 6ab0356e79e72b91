package com.cyvazo.sdk.wireframe;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String LIBRARY_PACKAGE_NAME = "com.cyvazo.sdk.wireframe";
  public static final String BUILD_TYPE = "debug";
  public static final String VERSION_NAME = "2.1.0";
  public static final String VERSION_CODE = "1";
}
