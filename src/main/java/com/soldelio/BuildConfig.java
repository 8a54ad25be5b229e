package com.soldelio;

/**
 * Build constants of the release build. The base URLs are loopback defaults, used when the
 * settings soldelio.api.url and soldelio.uber.url are not given.
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String API_URL = "http://127.0.0.1:8089/";
  public static final String UBER_API_URL = "http://127.0.0.1:8089/";

  private BuildConfig() {}
}
