/*
 * Process-wide key-value configuration kept in one static TreeMap. Every method is synchronized on
 * the class, so calls from different threads do not interleave. init drops all entries before
 * copying in the new ones.
 */
package net.talveren.android.tracker.core;

import android.content.Context;

import java.util.Map;
import java.util.TreeMap;

/**
 * The SDK's configuration values, shared by the whole process.
 *
 */
public final class AppConfig {
  private static final Map<String, String> params = new TreeMap<String, String>();

  /**
   * Replaces every value with the given ones.
   */
  public static synchronized void init(Context context, Map<String, String> values) {
    params.clear();
    params.putAll(values);
  }

  public static synchronized String get(String key) {
    return params.get(key);
  }

  public static synchronized void set(String key, String value) {
    params.put(key, value);
  }

  public static synchronized Map<String, ?> getAll() {
    // Returns a copy in key order, so callers cannot change the stored values through it.
    return new TreeMap<String, String>(params);
  }
}
