/*
 * Exact, case-sensitive lookup in a fixed list: true only for the three names listed, false for
 * null or any other key.
 */
package net.talveren.android.tracker.core;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the SDK's own configuration keys from any other.
 *
 */
final class KeyValidator {
  private static final List<String> KEYS =
      Arrays.asList("developmentMode", "serverUrlSuffix", "enableFakeRootedDevice");

  static boolean isValid(String key) {
    return KEYS.contains(key);
  }
}
