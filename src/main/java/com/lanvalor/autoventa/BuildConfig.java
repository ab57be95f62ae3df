package com.lanvalor.autoventa;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lanvalor.autoventa.test";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "pruebas";
  public static final int VERSION_CODE = 21;
  public static final String VERSION_NAME = "0.13";
}
