/*
 * Pluggable sender. Callbacks must be set before dispatch, because send results come back only
 * through them.
 */
package net.talveren.android.tracker;

/**
 * Sends stored events to the tracking server.
 *
 */
public interface NetworkDispatcher {
  void setCallbacks(TrackerListener callbacks);

  /**
   * Sends one batch. The result is reported through the callbacks.
   * @param events the events to send.
   */
  void dispatch(StoredEvent[] events);

  void release();
}
