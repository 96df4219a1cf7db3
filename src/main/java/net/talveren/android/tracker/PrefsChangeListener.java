/*
 * Watches a SharedPreferences file for writes to "userid" and forwards each non-empty value to the
 * tracker singleton. Other keys, removals (read back as "") and empty strings are ignored.
 */
package net.talveren.android.tracker;

import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * Passes a user ID written to the "Gree" preferences on to the tracker.
 *
 */
final class PrefsChangeListener implements SharedPreferences.OnSharedPreferenceChangeListener {
  @Override
  public final void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    if ("userid".equals(key)) {
      String userId = prefs.getString("userid", "");
      if (!TextUtils.isEmpty(userId)) {
        GreeServiceTracker.getInstance().setUserId(userId);
      }
    }
  }
}
