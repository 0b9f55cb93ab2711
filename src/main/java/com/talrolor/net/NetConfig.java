/*
 * Fixed build flags for this network module: debug off, release build type and its package name.
 */
package com.talrolor.net;

public final class NetConfig {
    public static final boolean DEBUG = Boolean.parseBoolean( "false");
    public static final String LIBRARY_PACKAGE_NAME = "com.talrolor.net";
    public static final String BUILD_TYPE = "release";
}
