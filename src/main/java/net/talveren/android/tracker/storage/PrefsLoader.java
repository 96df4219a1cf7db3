/*
 * Runs inside PrefsStore's FutureTask to open the private preferences file "l_shared_prefs", which
 * is separate from the file TrackerSetup and SdkCore.getUserId read.
 */
package net.talveren.android.tracker.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;

/**
 * Loads the shared preferences used by the preference store.
 *
 */
final class PrefsLoader implements Callable<SharedPreferences> {
  final Context context;
  final PrefsStore store;

  PrefsLoader(PrefsStore store, Context context) {
    this.store = store;
    this.context = context;
  }

  @Override
  public final SharedPreferences call() {
    return context.getSharedPreferences("l_shared_prefs", Context.MODE_PRIVATE);
  }
}
