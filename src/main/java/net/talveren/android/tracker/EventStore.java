/*
 * Contract between the tracker and its storage. Events go in with a timestamp, type and data, come
 * back from loadAll as StoredEvent arrays with ids, and are deleted by those ids once the server
 * accepts them. It also keeps the last session's times for checkInterval.
 */
package net.talveren.android.tracker;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Store of the events waiting to be sent, and of the last session's times.
 *
 */
interface EventStore {
  void store(long timestamp, String type, Map data);

  void store(long timestamp, String type, JSONObject data);

  int count();

  StoredEvent[] loadAll();

  /**
   * Deletes the events with these ids.
   * @param ids the ids sent.
   */
  void flush(int[] ids);

  void saveSession(long startTime, long endTime);

  /**
   * True when no session ended before, or the last one ended at least the session interval ago.
   * When it ended sooner, puts its "start_time" into out and returns false. Returns false with
   * nothing put when the stored times make no sense.
   */
  boolean checkInterval(TreeMap<String, Long> out);
}
