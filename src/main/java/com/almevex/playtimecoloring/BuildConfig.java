package com.almevex.playtimecoloring;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.almevex.playtimecoloring";
  public static final String BUILD_TYPE = "release";
  public static final String APP_BUILD_TYPE = "";
  public static final String BASE_URL = "https://203.0.113.10:3050/";
  public static final int VERSION_CODE = 123;
  public static final String VERSION_NAME = "1.2.17";
}
