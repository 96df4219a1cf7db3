/*
 * SQLite-backed EventStore with two tables. The events table has autoincrement ids, which let
 * flush delete exactly the rows a batch sent. The session table holds at most one row, id 1, with
 * the last session's start and end times. Each call writes or reads at once through
 * SQLiteOpenHelper. Rows stored after a loadAll are not in that batch and stay for a later one.
 */
package net.talveren.android.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

import net.talveren.android.tracker.common.SystemChecks;

/**
 * Event store kept in SQLite, so unsent events survive a restart.
 *
 */
final class PersistentEventStore extends SQLiteOpenHelper implements EventStore {
  private static final String DB_NAME = "gree_tracker.db";
  private static final int DB_VERSION = 1;

  /**
   * A session started within this many milliseconds of the last one's end continues it.
   */
  static final long SESSION_INTERVAL = 30 * 1000L;

  PersistentEventStore(Context context) {
    super(context, DB_NAME, null, DB_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row, so an id sent in one batch
    // never names a later event.
    db.execSQL("CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + " timestamp INTEGER, type TEXT, data TEXT)");
    // Only row 1 is ever written, by saveSession.
    db.execSQL("CREATE TABLE session (id INTEGER PRIMARY KEY, start_time INTEGER, end_time INTEGER)");
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

  @Override
  public void store(long timestamp, String type, Map data) {
    // The map is wrapped as a JSONObject, so its values are stored as JSON text like those of the
    // other overload.
    store(timestamp, type, new JSONObject(data));
  }

  @Override
  public void store(long timestamp, String type, JSONObject data) {
    ContentValues values = new ContentValues();
    values.put("timestamp", timestamp);
    values.put("type", type);
    // Stored as JSON text and parsed back into an object when the batch body is built.
    values.put("data", data.toString());
    getWritableDatabase().insert("events", null, values);
  }

  @Override
  public int count() {
    // queryNumEntries returns a long, which the cast narrows to int.
    return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
  }

  @Override
  public StoredEvent[] loadAll() {
    // Ordering by autoincrement id gives insertion order, so a batch lists events oldest first.
    Cursor c = getReadableDatabase().query("events", new String[] {"id", "timestamp", "type", "data"},
        null, null, null, null, "id");
    try {
      // The array is sized from the cursor count before reading; an empty table gives an empty
      // array, not null.
      StoredEvent[] events = new StoredEvent[c.getCount()];
      for (int i = 0; c.moveToNext(); i++) {
        events[i] = new StoredEvent(c.getInt(0), c.getLong(1), c.getString(2), c.getString(3));
      }
      return events;
    } finally {
      c.close();
    }
  }

  @Override
  public void flush(int[] ids) {
    SQLiteDatabase db = getWritableDatabase();
    // One delete per id; an id with no row deletes nothing, so flushing the same ids twice has no
    // further effect.
    for (int id : ids) {
      db.delete("events", "id = ?", new String[] {String.valueOf(id)});
    }
  }

  @Override
  public void saveSession(long startTime, long endTime) {
    ContentValues values = new ContentValues();
    values.put("id", 1);
    values.put("start_time", startTime);
    values.put("end_time", endTime);
    // replace deletes any existing row with id 1 and inserts the new one, so only the latest
    // session's times are kept.
    getWritableDatabase().replace("session", null, values);
  }

  @Override
  public boolean checkInterval(TreeMap<String, Long> out) {
    Cursor c = getReadableDatabase().query("session", new String[] {"start_time", "end_time"},
        null, null, null, null, null);
    try {
      // An empty table means no session was ever saved, which counts as enough interval.
      if (!c.moveToFirst()) {
        return true;
      }
      long start = c.getLong(0);
      long end = c.getLong(1);
      long now = SystemChecks.getTimestamp();
      // An end after now, or a start of 0 or less, is treated as invalid: false with nothing put
      // in out. For example, end = now + 10 000 gives false and out stays empty.
      if (end > now || start <= 0) {
        return false;
      }
      // The boundary is inclusive: an end exactly 30 000 ms ago gives true, while an end 10 000 ms
      // ago gives false and puts the old start into out, which the tracker then resumes.
      if (now - end >= SESSION_INTERVAL) {
        return true;
      }
      out.put("start_time", start);
      return false;
    } finally {
      c.close();
    }
  }
}
