package com.fenvavan.demo;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jwr.audiolever";
  public static final String BUILD_TYPE = "release";
  public static final String LICENSE_KEY ="YOUR_LICENSE_KEY" ;
  public static final int VERSION_CODE = 4110;
  public static final String VERSION_NAME = "4.1.1";
}
