package net.talveren.android.tracker;

/**
 * What a network dispatcher reports back to the tracker.
 *
 */
public interface TrackerListener {
  /**
   * Called once a dispatch has finished, whether it succeeded or not.
   */
  void onInitialized();

  /**
   * Called with the ids of the events the server has accepted.
   * @param result the ids sent.
   */
  void onEventsFlushed(int[] result);
}
