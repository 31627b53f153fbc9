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
  /** Host of the legal documents (legal-html/{type}); the replacement in stubs/ serves them. */
  public static final String LEGAL_BASE_URL = "http://127.0.0.1:8765/";
  /** The currency rates feed (time_last_update_unix, rates per code); the replacement in stubs/ serves it. */
  public static final String RATES_URL = "http://127.0.0.1:8765/rates/latest/CNY";
}
