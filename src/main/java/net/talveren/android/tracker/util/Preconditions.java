/*
 * Two null checks that differ only in the exception thrown: requireNotNull throws
 * IllegalArgumentException, checkNotNull throws NullPointerException.
 */
package net.talveren.android.tracker.util;

/**
 * Argument checks.
 *
 */
public final class Preconditions {
  public static void requireNotNull(Object value, String message) {
    if (value == null) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void checkNotNull(Object value, String message) {
    if (value == null) {
      throw new NullPointerException(message);
    }
  }
}
