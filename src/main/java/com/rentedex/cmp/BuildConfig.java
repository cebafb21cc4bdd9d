package com.rentedex.cmp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zjzong.cmp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "armv7";
  public static final int VERSION_CODE = 37;
  public static final String VERSION_NAME = "4.1.4.1";
}
