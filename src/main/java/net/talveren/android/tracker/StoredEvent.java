/*
 * Immutable copy of one events row: database id, timestamp, type name and JSON data text. The id
 * is what flush takes back after a send.
 */
package net.talveren.android.tracker;

/**
 * One event kept in the event store.
 *
 */
public final class StoredEvent {
  public final int id;
  public final long timestamp;
  public final String type;
  /** JSON text. */
  public final String data;

  public StoredEvent(int id, long timestamp, String type, String data) {
    this.id = id;
    this.timestamp = timestamp;
    this.type = type;
    this.data = data;
  }
}
