/*
 * Relays listener events to the tracker: initialization posts an SdkCoreTask onto the tracker's
 * core handler, and flush results go to its persistent event store; each step is skipped while
 * that field is null.
 */
package net.talveren.android.tracker;

/**
 * Tracker callbacks forwarding to the tracker.
 *
 */
final class TrackerCallbacks implements TrackerListener {
  final GreeServiceTracker tracker;

  TrackerCallbacks(GreeServiceTracker tracker) {
    this.tracker = tracker;
  }

  @Override
  public final void onInitialized() {
    if (tracker.mSdkCoreHandler != null) {
      tracker.mSdkCoreHandler.post(new SdkCoreTask(this));
    }
  }

  @Override
  public final void onEventsFlushed(int[] result) {
    if (tracker.mPersistEventStore != null) {
      tracker.mPersistEventStore.flush(result);
    }
  }
}
