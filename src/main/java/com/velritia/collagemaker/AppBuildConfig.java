/*
 * Holds fixed build settings as compile-time constants: debug flag, application id, build type,
 * flavor, version code and name, two boolean flags and installer package.
 */
package com.velritia.collagemaker;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.velritia.instoryeditor";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.1.4";
  public static final boolean FLAG_ENABLED = true;
  public static final boolean FLAG_DISABLED = false;
  public static final String INSTALLER_PACKAGE = "com.android.vending";
}
