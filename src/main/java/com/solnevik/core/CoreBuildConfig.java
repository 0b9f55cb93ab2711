/*
 * Holds fixed build constants for this module: a release build with DEBUG off.
 */
package com.solnevik.core;

public final class CoreBuildConfig {
 public final static boolean DEBUG = false;
  public final static String APPLICATION_ID = "com.solnevik.core";
  public final static String BUILD_TYPE = "release";
}
