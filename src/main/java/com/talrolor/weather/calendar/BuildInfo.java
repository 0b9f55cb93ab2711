/*
 * Fixed release build metadata for the app package: debug off, version code and version name.
 */
package com.talrolor.weather.calendar;

/**
 * 构建信息
 */
public final class BuildInfo {
    public static final boolean DEBUG = false;
public static final String PACKAGE_NAME = "com.talrolor.weather.calendar";
public static final String BUILD_TYPE = "release";
public static final int VERSION_CODE = 10000012;
public static final String VERSION_NAME = "1.0.0";
}
