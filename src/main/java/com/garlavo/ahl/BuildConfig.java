package com.garlavo.ahl;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.garlavo.echl";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "echl";
  public static final int VERSION_CODE = 33;
  public static final String VERSION_NAME = "9.0311";
}
