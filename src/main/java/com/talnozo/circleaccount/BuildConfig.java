package com.talnozo.circleaccount;

/**
 * Build-time constants.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.talnozo.circleaccount";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0";
  /** The app's REST server; the replacement in stubs/ listens here. */
  public static final String API_BASE_URL = "http://127.0.0.1:8765/";
}
