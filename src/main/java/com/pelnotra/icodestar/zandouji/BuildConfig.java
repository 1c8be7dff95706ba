package com.pelnotra.icodestar.zandouji;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.pelnotra.icodestar.zandouji";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ppzhushou";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "4.5";
}
