/*
 * Holds the tracking server URL in one volatile field: configure writes it and every post reads
 * it, so a change is seen by the sending thread without locking.
 */
package net.talveren.android.tracker.util;

/**
 * Where the tracking server is.
 *
 */
public final class ConfigStore {
  private static final String DEFAULT_URL_SUFFIX = "tracker.talveren.net/v1/events";

  private static volatile String url = "https://" + DEFAULT_URL_SUFFIX;

  /**
   * @param developmentMode "true" selects http, any other value https.
   * @param serverUrlSuffix host, port and path; null or empty selects the production server.
   */
  public static void configure(String developmentMode, String serverUrlSuffix) {
    String scheme = "true".equals(developmentMode) ? "http://" : "https://";
    String suffix = (serverUrlSuffix == null || serverUrlSuffix.length() == 0)
        ? DEFAULT_URL_SUFFIX : serverUrlSuffix;
    url = scheme + suffix;
  }

  public static String getUrl() {
    return url;
  }
}
