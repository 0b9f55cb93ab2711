package com.solnevik.coolktx;

public final class BuildConfig {
 public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.solnevik.coolktx";
  public final static String BUILD_TYPE = "release";
}
