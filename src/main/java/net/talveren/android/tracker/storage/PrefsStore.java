package net.talveren.android.tracker.storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * General preference store. Uses apply() of SharedPreferences.Editor when it is available,
 * otherwise commit().
 *
 */
public class PrefsStore {
  private SharedPreferences prefs = null;
  private boolean applyAvailable = false;

  /**
   * Public constructor.
   * @param context the Context
   */
  public PrefsStore(Context context) {
    // run() executes the loader synchronously on this thread, and get() then returns its result.
    // If loading fails, prefs stays null.
    FutureTask<SharedPreferences> future = new FutureTask<SharedPreferences>(new PrefsLoader(
        this, context));
    try {
      future.run();
      prefs = future.get();
    } catch (InterruptedException e) {
    } catch (ExecutionException e) {
    }

    // Check the availability of apply() by the reflection.
    try {
      SharedPreferences.Editor.class.getMethod("apply");
      applyAvailable = true;
    } catch (NoSuchMethodException e) {
      applyAvailable = false;
    }
  }

  private void commit(SharedPreferences.Editor editor) {
    if (applyAvailable) {
      editor.apply();
    } else {
      // Otherwise, use the synchronous commit().
      editor.commit();
    }
  }

  /**
   * Get the String value by key.
   * @param key the key.
   * @return the returned value.
   */
  public final String getString(String key) {
    // Returns "" when prefs failed to load but null for a missing key, so callers must handle
    // both.
    return (prefs == null) ? "" : prefs.getString(key, null);
  }

  /**
   * Get all keys stored in store.
   * @return the map.
   */
  public final Map<String, ?> getAll() {
    // Returns null rather than an empty map when prefs failed to load.
    return (prefs == null) ? null : prefs.getAll();
  }

  /**
   * Put a long value by key.
   * 
   * @param key the key.
   * @param value the value.
   */
  public final void putLong(String key, long value) {
    // Requires prefs to have loaded.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putLong(key, value);
    commit(editor);
  }

  /**
   * Put a String value by key.
   * 
   * @param key the key.
   * @param value the value.
   */
  public final void putString(String key, String value) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString(key, value);
    commit(editor);
  }

  /**
   * Put all String keys into store.
   * @param params the values to put.
   */
  @SuppressWarnings("unchecked")
  public final void putAll(Map<String, String> params) {
    // All entries go into one editor and are written by a single commit.
    SharedPreferences.Editor editor = prefs.edit();
    for (Map.Entry<String, String> item : params.entrySet()) {
      editor.putString(item.getKey(), item.getValue());
    }
    commit(editor);
  }
  
  /**
   * Get a String value with defaults by key.
   * @param key the key.
   * @param defValue the default value.
   * @return the returned value.
   */
  public final String getStringOrDefault(String key, String defValue) {
    // Returns "" when prefs failed to load, whatever defValue is.
    return (prefs == null) ? "" : prefs.getString(key, defValue);
  }

  /**
   * Remove a key.
   * @param key the key.
   */
  public final void remove(String key) {
    if (prefs != null){
      SharedPreferences.Editor editor = prefs.edit();
      editor.remove(key);
      commit(editor);
    }
  }
}
