package com.sbsoftphonesdk;

/**
 * Build flags of the SDK module, as a release build sets them: the API at the configured web URL,
 * TLS checked and pinned, keep-alive, SMS and messaging on.
 */
public final class BuildConfig {
  public static final int BUILD_NUMBER = 1;
  public static final boolean IS_PROD = true;
  public static final boolean USE_WEB_URL = true;
  public static final boolean ENABLE_SSL_PINNING = true;
  public static final boolean STRICT_SSL = true;
  public static final boolean VERIFY_SSL_CERTIFICATES = true;
  public static final boolean KEEP_ALIVE_SUPPORTED = true;
  public static final boolean SMS_ENABLED = true;
  public static final boolean MESSAGING_ENABLED = true;
}
