package com.dorlavex.main;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorlavex.omnitrans";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "omnitrans";
  public static final int VERSION_CODE = 18101608;
  public static final String VERSION_NAME = "18101608_omnitrans";
}
